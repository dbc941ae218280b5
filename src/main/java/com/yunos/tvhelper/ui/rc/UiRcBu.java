package com.yunos.tvhelper.ui.rc;

import android.app.Activity;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_rc;

/**
 * Bundle for the remote control of the current device (the now-bar's remote when the device is
 * no dongle).
 */
class UiRcBu extends LegoBundle implements IUiApi_rc {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * This bundle has nothing to start or stop.
     */
    @Override
    protected void onBundleCreate() {
    }

    @Override
    protected void onBundleDestroy() {
    }

    @Override
    public void openRcGroup(Activity activity) {
        RcActivity.open(activity);
    }

    @Override
    public void openJoystickGroup(Activity activity) {
        // The joystick entry opens the same remote screen as openRcGroup.
        RcActivity.open(activity);
    }
}
