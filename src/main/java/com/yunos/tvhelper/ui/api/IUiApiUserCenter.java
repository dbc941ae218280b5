/*
 * Contract for a bundle that opens the user center from an activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApiUserCenter {
    String bundle = "com.taobao.motou.UiUserCenterBu";
    void open(final Activity activity);
}
