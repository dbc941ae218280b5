/*
 * Contract for the dongle UI bundle, found by the name in bundle. It opens dongle pages from a
 * BaseActivity, builds a rename intent and reports dongle connection state.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;
import android.content.Intent;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public interface IUiApi_dongle {
    String bundle = "com.yunos.tvhelper.ui.dongle.UiDongleBu";

    /**
     * These constants are the values callers pass as src to openDongleEntry.
     */
    int SRC_UNKNOWN = 0;
    int SRC_LAUNCHER = 1;
    int SRC_VIDEO = 2;
    int SRC_SETTING = 3;

    void openDongleEntry(final BaseActivity activity, int src);
    void openDongleSetting(final BaseActivity activity);
    void openHomePairActivity(final BaseActivity activity);
    void openNewDeviceEntry(final BaseActivity activity);
    void openEnvSelectorActivity(Activity activity, String from);
    Intent getRenameEntryIntent(final BaseActivity activity, final String source);
    boolean isDongleConnect(final BaseActivity activity);
    boolean openRC(final BaseActivity activity);
}
