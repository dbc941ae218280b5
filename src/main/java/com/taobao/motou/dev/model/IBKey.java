package com.taobao.motou.dev.model;

import android.view.KeyEvent;

/**
 * Remote-control keys: the input-boost code and the Android key code of each (the same values as
 * IbPublic.IbKey, which CompatUtils maps them to).
 */
public enum IBKey {
    UP(103, KeyEvent.KEYCODE_DPAD_UP),
    DOWN(108, KeyEvent.KEYCODE_DPAD_DOWN),
    LEFT(105, KeyEvent.KEYCODE_DPAD_LEFT),
    RIGHT(106, KeyEvent.KEYCODE_DPAD_RIGHT),
    ENTER(28, KeyEvent.KEYCODE_DPAD_CENTER),
    ESC(1, KeyEvent.KEYCODE_BACK),
    MENU(139, KeyEvent.KEYCODE_MENU),
    HOME(172, KeyEvent.KEYCODE_HOME),
    POWER(116, KeyEvent.KEYCODE_POWER),
    VOLDOWN(114, KeyEvent.KEYCODE_VOLUME_DOWN),
    VOLUP(115, KeyEvent.KEYCODE_VOLUME_UP),
    /**
     * Gamepad buttons have no Android key code here, and 0 marks that.
     */
    A(306, 0), B(305, 0), X(307, 0), Y(304, 0), LT(310, 0), LB(308, 0), RT(311, 0), RB(309, 0),
    START(312, 0), SELECT(296, 0), MAGIC(193, 0);

    IBKey(int ibVal, int androidVal) {
        mIbVal = ibVal;
        mAndroidVal = androidVal;
    }

    /**
     * mIbVal goes to the device. mAndroidVal is 0 when no Android key matches.
     */
    public final int mIbVal;
    public final int mAndroidVal;
}
