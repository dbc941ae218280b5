/*
 * Contract for a bundle that opens the screenshot page from an activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApi_screenshot {
    String bundle = "com.yunos.tvhelper.ui.screenshot.UiScreenshotBu";

    void open(final Activity activity);
}
