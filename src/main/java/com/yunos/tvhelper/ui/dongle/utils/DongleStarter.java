/*
 * Entry points from the dongle pairing flow into trunk screens through UiApiBu. It opens video
 * control, or the QR code screen in one of two modes marked by an Intent extra.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.content.Intent;

import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class DongleStarter {

    public static void openVideoControl(BaseActivity activity, boolean guideVideoPged) {
        // Sent before control opens, whichever branch follows.
        activity.sendBroadcast(new Intent("motou.pair.close.action"));
        // When true, passes the guide video id from the motou config and the source "pair";
        // otherwise empty values.
        if (guideVideoPged) {
            UiApiBu.trunk().openControl(activity, SupportApiBu.api().orange().motou().guideVid, "", "pair");
        } else {
            UiApiBu.trunk().openControl(activity, "", "");
        }
    }

    public static void openQrcode(BaseActivity activity) {
        Intent intent = new Intent();
        intent.putExtra("pair", true);
        UiApiBu.trunk().openQrcode(activity, intent);
    }

    /**
     * Opens the same QR screen as openQrcode, but flagged with "dongle_info" instead of "pair" and
     * with a callback for the result.
     */
    public static void openQrcodeForDongleInfo(BaseActivity activity, IUiApi_trunk.QrCodeCallback callback) {
        Intent intent = new Intent();
        intent.putExtra("dongle_info", true);
        UiApiBu.trunk().openQrcode(activity, intent, callback);
    }

}
