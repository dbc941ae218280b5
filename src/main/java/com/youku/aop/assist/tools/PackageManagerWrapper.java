/*
 * Stands in for PackageManager.getInstalledPackages. It prints the call's name and returns a new,
 * empty, mutable ArrayList, ignoring both the manager and the flags, so callers always see no
 * installed packages.
 */
package com.youku.aop.assist.tools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageManagerWrapper {
    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        System.out.println("android.content.pm.PackageManager.getInstalledPackages");
        GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        return new ArrayList<>();
    }
}
