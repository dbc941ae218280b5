/*
 * Holds an app package name that AdvInfo.getPackageName reads.
 */
package com.youku.playerservice.ad;

public class AppInfo {

    public String PKGNAME;

    @Override
    public String toString() {
        return "AppInfo:{" + "pkg=" + PKGNAME + "}";
    }
}
