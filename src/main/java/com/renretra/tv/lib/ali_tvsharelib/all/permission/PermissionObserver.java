/*
 * Holds one instance, made by createInst and dropped by freeInstIf. createInst on a live instance
 * fails a soft assertion, and unless crashing is allowed the instance is replaced. freeInstIf only
 * drops the reference.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.permission;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * Process-wide singleton for the share library's runtime-permission state.
 */
public class PermissionObserver {
    private static PermissionObserver mInst;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new PermissionObserver();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            mInst = null;
        }
    }

    private PermissionObserver() {
        LogEx.i(tag(), "hit");
    }

    private String tag() {
        return LogEx.tag(this);
    }
}
