package com.renretra.tv.lib.ali_tvsharelib.jni;

/**
 * Log sink of LogEx.LogWriter.NATIVE. No native library ships with the app, so the sink writes
 * nothing.
 */
public class NativeLog {
    /**
     * Has no body, so any level, tag or message, null included, is accepted and dropped.
     */
    public static void native_log(int lvl, String tag, String msg) {
    }
}
