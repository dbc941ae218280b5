/*
 * Checks a runtime permission against the Application from SharelibCtx, so setCtx must have run
 * first.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.permission;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

public class PermissionUtil {
    public static boolean isGranted(String permission) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(SharelibCtx.ctx(), permission);
    }
}
