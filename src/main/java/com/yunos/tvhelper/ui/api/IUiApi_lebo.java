/*
 * Contract for a bundle that opens its page from an activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApi_lebo {
    String bundle = "com.yunos.tvhelper.ui.lebo.UiLeboBu";
    void open(final Activity activity);
}
