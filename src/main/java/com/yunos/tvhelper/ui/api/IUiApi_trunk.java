/*
 * Contract for the trunk bundle, which opens general pages: settings, about, miracast, an external
 * browser, push messages, search, QR scanning, device lists and device control. Callers reach it
 * through UiApiBu.trunk().
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;
import android.content.Intent;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

public interface IUiApi_trunk {
    String bundle = "com.yunos.tvhelper.ui.trunk.UiTrunkBu";

    /**
     * Kinds of content a search can cover; openSearch takes any mix of them.
     */
    enum SearchTarget {
        VIDEO,
        GAME,
        APP
    }

    /**
     * Receives the decoded scan text when openQrcode is given a callback.
     */
    interface QrCodeCallback {
        void onResult(final String result);
    }

    void openSetting(Activity activity);
    void openAbout(Activity activity);
    void openMiracast(final Activity activity, final String url);
    void openExtBrowser(final Activity activity, final String url);
    void openPushmsg(final Activity activity);
    /**
     * Targets are varargs, so a caller may pass several targets, one target, or none.
     */
    void openSearch(final Activity activity, final SearchTarget ... targets);
    void openQrcode(final Activity activity, final Intent intent);
    void openQrcode(final Activity activity, final Intent intent, final QrCodeCallback callback);
    void openDeviceList(final Activity activity);
    void openDevpicker(final Activity activity);
    /**
     * There are two control overloads: this one needs a permission-aware activity, and the other
     * takes a BaseActivity plus an extra code.
     */
    void openControl(final BasePermissionActivity activity, final String ip, final String uuid);
    void openControl(final BaseActivity activity, final String ip, final String uuid, final String code);
    void setIdcdiagGuideAlreadyShow();
}
