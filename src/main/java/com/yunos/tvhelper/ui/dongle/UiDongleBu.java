/*
 * Exposes the dongle screens through IUiApi_dongle, and each open method starts one activity
 * through that activity's static helper, passing the caller's activity and any source or origin
 * value. isDongleConnect asks LocalDevApiBu for the current device. openRC uses isDongleConnect as
 * a gate and opens the dongle remote control only when it returns true. The PortalWifiChecker
 * singleton is started in onBundleCreate and stopped in onBundleDestroy, so it runs only between
 * those two callbacks.
 */
package com.yunos.tvhelper.ui.dongle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_dongle;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairActivity;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairEntryActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleEnvActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleRemoteControlActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleRenameActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleSettingActivity;
import com.yunos.tvhelper.ui.dongle.portal.PortalWifiChecker;

/**
 * Bundle for the dongle UI: pairing, setup and settings screens. Its lifecycle starts and stops
 * the captive-portal watcher that the pairing steps wait on.
 */
class UiDongleBu extends LegoBundle implements IUiApi_dongle {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Matched by stop() in onBundleDestroy. Nothing here guards against starting the watcher
        // twice.
        PortalWifiChecker.getInstance().start();
    }

    @Override
    protected void onBundleDestroy() {
        PortalWifiChecker.getInstance().stop();
    }

    @Override
    public void openDongleEntry(BaseActivity activity, int src) {
        DonglePairEntryActivity.open(activity, src);
    }

    @Override
    public void openDongleSetting(BaseActivity activity) {
        DongleSettingActivity.open(activity);
    }

    @Override
    public void openHomePairActivity(BaseActivity activity) {
        DonglePairActivity.openHome(activity);
    }

    @Override
    public void openNewDeviceEntry(BaseActivity activity) {
        // Opens the same entry screen as openDongleEntry, with SRC_UNKNOWN as the source because
        // this path has none.
        DonglePairEntryActivity.open(activity, SRC_UNKNOWN);
    }

    @Override
    public void openEnvSelectorActivity(Activity activity, String from) {
        DongleEnvActivity.open(activity, from);
    }

    @Override
    public Intent getRenameEntryIntent(BaseActivity activity, String source) {
        // The rename screen reads the current name from the extra "name". The caller starts the
        // returned intent itself.
        return new Intent(activity, DongleRenameActivity.class).putExtra("name", source);
    }

    /**
     * A dongle is a MoTou device with a "V" model version (the devices the single-way bridge
     * serves).
     */
    @Override
    public boolean isDongleConnect(BaseActivity activity) {
        DeviceClient client = LocalDevApiBu.api().getCurrentDevice();
        // No current device, or a device that is not MoTou, counts as no dongle.
        if (client == null || !client.isMoTou()) {
            return false;
        }
        String version = client.getModelVersion();
        // A null or empty version gives false. For example, "V2.1" gives true and "A2.1" gives
        // false.
        return !TextUtils.isEmpty(version) && version.startsWith("V");
    }

    @Override
    public boolean openRC(BaseActivity activity) {
        // Returning false tells the caller that no screen was opened.
        if (!isDongleConnect(activity)) {
            return false;
        }
        LogEx.i(tag(), "open dongle rc");
        DongleRemoteControlActivity.open(activity);
        return true;
    }
}
