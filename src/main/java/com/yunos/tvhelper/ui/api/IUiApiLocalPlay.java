/*
 * Contract for a bundle that opens local playback from an activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApiLocalPlay {
    String bundle = "com.taobao.motou.ui.localplay.UiLocalPlayBu";

    void open(Activity activity);
}
