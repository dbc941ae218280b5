/*
 * Looks up installed package info through the Application's PackageManager.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

public class PkgUtil {
    /**
     * Null when the package is not installed.
     */
    @Nullable
    public static PackageInfo getPkgInfo(String pkg) {
        AssertEx.logic(StrUtil.isValidStr(pkg));
        try {
            // Flags 0 ask for basic info only. An unknown name is logged and turned into null.
            return SharelibCtx.ctx().getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogEx.w("", "package not found: " + pkg);
            return null;
        }
    }
}
