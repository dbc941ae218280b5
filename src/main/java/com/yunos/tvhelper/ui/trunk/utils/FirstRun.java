/*
 * Records that the app has already run by storing false under the is_first_run key, in the
 * preferences editor returned by SpMgr's newVersionSpEditor().
 */
package com.yunos.tvhelper.ui.trunk.utils;

import android.content.SharedPreferences;

import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class FirstRun {
    // ===========================================================
    // Definition
    // ===========================================================
    private static final String SP_KEY_ISFIRSTRUN = "is_first_run";

    // ===========================================================
    // Methods
    // ===========================================================
    public static void setNotFirstRun() {
        SharedPreferences.Editor spEditor = SpMgr.getInst().newVersionSpEditor();
        spEditor.putBoolean(SP_KEY_ISFIRSTRUN, false);
        // commit writes synchronously, so the flag is persisted by the time this method returns.
        spEditor.commit();
    }
}
