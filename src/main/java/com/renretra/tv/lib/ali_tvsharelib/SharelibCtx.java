package com.renretra.tv.lib.ali_tvsharelib;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;

/**
 * Process-wide application context for the share library; set once by the Application.
 */
public class SharelibCtx {
    private static Application mCtx;

    /**
     * Must run before ctx(), which PkgUtil, ProcUtil, SharedPrefUtil, PermissionUtil and WifiApMgr
     * all use.
     */
    public static void setCtx(Application ctx) {
        AssertEx.logic(null != ctx);
        mCtx = ctx;
    }

    /**
     * The Application itself, so callers may cast it.
     */
    public static Context ctx() {
        // When unset, this logs and returns null unless crashing is allowed.
        AssertEx.logic("setCtx not called", null != mCtx);
        return mCtx;
    }

    public static ConnectivityManager connMgr() {
        return (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
