/*
 * Contract for a bundle that opens the game store, either its main page or the detail page of one
 * app chosen by appId.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApi_gamestore {
    String bundle = "com.yunos.tvhelper.ui.gamestore.UiGamestoreBu";

    void open(final Activity activity);
    void openDetail(final Activity activity, final String appId);
}
