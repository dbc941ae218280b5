/*
 * Tracks whether the idcdiag guide should still be shown, as one boolean key in the preferences
 * from SpMgr's versionSp(). The key is read by needShowGuide and cleared by setGuideAlreadyShow.
 */
package com.yunos.tvhelper.ui.trunk.utils;

import android.content.SharedPreferences;

import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class IdcdiagGuideHelper {
    // ===========================================================
    // Definition
    // ===========================================================
    private static final String SP_KEY_SHOW_IDCDIAG_GUIDE = "show_idcdiag_guide";

    // ===========================================================
    // Methods
    // ===========================================================
    public static boolean needShowGuide() {
        // Defaults to true, so the guide stays due until setGuideAlreadyShow has stored false.
        return SpMgr.getInst()
                .getBoolean(SpMgr.getInst().versionSp(), SP_KEY_SHOW_IDCDIAG_GUIDE, true);
    }

    public static void setGuideAlreadyShow() {
        SharedPreferences.Editor spEditor = SpMgr.getInst().newVersionSpEditor();
        spEditor.putBoolean(SP_KEY_SHOW_IDCDIAG_GUIDE, false);
        // commit persists the value synchronously before returning.
        spEditor.commit();
    }
}
