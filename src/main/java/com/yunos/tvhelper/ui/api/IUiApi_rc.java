/*
 * Contract for a bundle that opens either the remote-control group or the joystick group.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApi_rc {
    String bundle = "com.yunos.tvhelper.ui.rc.UiRcBu";

    void openRcGroup(Activity activity);
    void openJoystickGroup(Activity activity);
}
