/*
 * Path lookups keyed by a bury path and an edition number. Every method ignores its arguments and
 * returns the empty string, never null.
 */
package com.youku.aop.assist.tools;

public class PluginDirHelper {
    public static String getSourceFile(String buryPath, int edition) {
        return "";
    }

    public static String getTempSourceFile(String buryPath, int edition) {
        return "";
    }

    public static String getTempDalvikCacheDir(String buryPath, int edition) {
        return "";
    }

    public static String getOatFileName(String filePath) {
        return "";
    }
}
