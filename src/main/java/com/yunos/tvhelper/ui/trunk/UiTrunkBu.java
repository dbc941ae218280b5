/*
 * A Lego bundle that implements the trunk UI API. Its bundle lifecycle creates the QR-code
 * processor manager singleton on create and frees it on destroy. Most API methods simply open the
 * matching activity from the caller. Several casts assume the caller is a BaseActivity; passing
 * any other Activity throws ClassCastException. openExtBrowser hands a URL to an outside app and
 * shows a toast if the launch fails.
 */
package com.yunos.tvhelper.ui.trunk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.taobao.motou.common.activity.DeviceSelectorActivity;
import com.taobao.motou.common.activity.MiracastActivity;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PushmsgActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SettingActivity;
import com.yunos.tvhelper.ui.trunk.control.DeviceControlActivity;
import com.yunos.tvhelper.ui.trunk.qrcode.ToolsCaptureActivity;
import com.yunos.tvhelper.ui.trunk.qrcode_processor.QrcodeProcessorMgr;
import com.yunos.tvhelper.ui.trunk.utils.IdcdiagGuideHelper;

class UiTrunkBu extends LegoBundle implements IUiApi_trunk {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {

        // Paired with freeInstIf in onBundleDestroy, so the manager lives exactly as long as the
        // bundle.
        QrcodeProcessorMgr.createInst();
    }

    @Override
    protected void onBundleDestroy() {

        QrcodeProcessorMgr.freeInstIf();
    }

    @Override
    protected void onBundleStart() {

        super.onBundleStart();
    }

    @Override
    protected void onBundleStop() {

        super.onBundleStop();
    }

    @Override
    public void openQrcode(Activity from, Intent intent) {

        ToolsCaptureActivity.open((BaseActivity) from, intent);
    }

    @Override
    public void openQrcode(Activity from, Intent intent, QrCodeCallback callback) {

        ToolsCaptureActivity.open((BaseActivity) from, intent, callback);
    }

    @Override
    public void openSearch(Activity from, SearchTarget... target) {
    }

    @Override
    public void openPushmsg(Activity from) {

        PushmsgActivity.open((BaseActivity) from);
    }

    @Override
    public void openSetting(Activity from) {

        SettingActivity.open((BaseActivity) from);
    }

    @Override
    public void openAbout(Activity from) {

        AboutActivity.open((BaseActivity) from);
    }

    @Override
    public void openMiracast(Activity from, String deviceId) {

        MiracastActivity.open(from, deviceId);
    }

    @Override
    public void openDevpicker(Activity from) {
    }

    @Override
    public void openDeviceList(Activity from) {
        DeviceSelectorActivity.open(from);
    }

    @Override
    public void setIdcdiagGuideAlreadyShow() {

        IdcdiagGuideHelper.setGuideAlreadyShow();
    }

    @Override
    public void openControl(BasePermissionActivity from, String devId, String devType) {
        // This overload passes a null ext to the shared DeviceControlActivity.open.
        DeviceControlActivity.open(from, devId, devType, null);
    }

    @Override
    public void openControl(BaseActivity from, String devId, String devType, String ext) {

        DeviceControlActivity.open(from, devId, devType, ext);
    }

    @Override
    public void openExtBrowser(Activity context, String url) {

        AssertEx.logic(context != null);
        // Both the context and the URL are asserted before use; Uri.parse below would need a
        // non-null url.
        AssertEx.logic(StrUtil.isValidStr(url));

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))//
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception e) {

            LogEx.e(tag(), "open url failed: " + e.toString());

            // 如果连浏览器都没有，只能这样提示了
            Toast.makeText(LegoApp.ctx(), R.string.open_ext_browser_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
