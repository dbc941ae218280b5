/*
 * Returns the PackageManager's installed-package list with flags 0, or null when the context or
 * its package manager is null.
 */
package com.youku.phone.deviceinfo;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * get installed app list
 */
public class AppListUtil {

    public static List<PackageInfo> getInstalledPackages(final Context context) {
        if (context == null || context.getPackageManager() == null) {
            return null;
        }
        return context.getPackageManager().getInstalledPackages(0);
    }

}
