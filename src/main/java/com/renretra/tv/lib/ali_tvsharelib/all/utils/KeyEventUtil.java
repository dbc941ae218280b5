/*
 * Helpers for classifying and describing Android key events on a D-pad driven UI. They turn key
 * codes into readable strings, test for press, release, confirm, back and arrow keys, and map
 * arrow keys to view focus directions. KeyTracking remembers one key code between calls. A handler
 * can start tracking on a key down and later check whether an event carries the same code.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

public class KeyEventUtil {

    /**
     * Bit flags for descKeyEvent that can be OR-ed together; for example, 3 requests both the
     * action and the repeat count.
     */
    public static final int   KEYEVTDESC_KEYACTION = 0x00000001;
    public static final int   KEYEVEDESC_KEYREPEAT = 0x00000002;

    @TargetApi(12)
    public static String keyCodeStr(final int keyCode) {

        // KeyEvent.keyCodeToString exists only from API 12, so older systems get the plain number,
        // such as "23" instead of "KEYCODE_DPAD_CENTER".
        if (Build.VERSION.SDK_INT >= 12) {
            return KeyEvent.keyCodeToString(keyCode);
        }
        else {
            return String.valueOf(keyCode);
        }
    }

    public static String keyCodeStr(final KeyEvent keyEvent) {

        return keyCodeStr(keyEvent.getKeyCode());
    }

    public static boolean isKeyDown(final KeyEvent keyEvent) {

        return KeyEvent.ACTION_DOWN == keyEvent.getAction();
    }

    public static boolean isFirstKeyDown(final KeyEvent keyEvent) {

        // A held key sends repeated ACTION_DOWN events with a rising repeat count, and only the
        // first has count 0.
        return
                KeyEvent.ACTION_DOWN == keyEvent.getAction() &&
                0 == keyEvent.getRepeatCount();
    }

    public static boolean isKeyUp(final KeyEvent keyEvent) {

        return KeyEvent.ACTION_UP == keyEvent.getAction();
    }

    public static boolean isConfirmKey(final KeyEvent keyEvent) {

        int keyCode = keyEvent.getKeyCode();
        return KeyEvent.KEYCODE_DPAD_CENTER == keyCode ||
               KeyEvent.KEYCODE_ENTER       == keyCode ||
               KeyEvent.KEYCODE_NUMPAD_ENTER == keyCode;
    }

    public static boolean isArrowKey(final KeyEvent keyEvent) {

        boolean ret = false;

        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                ret = true;
                break;
        }

        return ret;
    }

    public static boolean isBackKey(final KeyEvent keyEvent) {

        final int keyCode = keyEvent.getKeyCode();

        // Gamepad B buttons and Escape are treated the same as Back.
        return KeyEvent.KEYCODE_BACK       == keyCode ||
               KeyEvent.KEYCODE_BUTTON_B   == keyCode ||
               KeyEvent.KEYCODE_ESCAPE     == keyCode;
    }

    /**
     * Returns a View.FOCUS_* constant for the four D-pad keys. For any other key it asserts and
     * returns -1, so callers should check isArrowKey first.
     */
    public static int arrowKeyToFocusDirection(final KeyEvent keyEvent) {

        int ret = -1;

        if (KeyEvent.KEYCODE_DPAD_UP == keyEvent.getKeyCode()) {

            ret = View.FOCUS_UP;
        }
        else if (KeyEvent.KEYCODE_DPAD_DOWN == keyEvent.getKeyCode()) {

            ret = View.FOCUS_DOWN;
        }
        else if (KeyEvent.KEYCODE_DPAD_LEFT == keyEvent.getKeyCode()) {

            ret = View.FOCUS_LEFT;
        }
        else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyEvent.getKeyCode()) {

            ret = View.FOCUS_RIGHT;
        }
        else {

            AssertEx.logic(false);
        }

        return ret;
    }

    public static String descKeyEvent(final KeyEvent keyEvent, final int descDetails) {

        String ret = keyCodeStr(keyEvent);

        do {
            // With descDetails 3, an Enter press on API 12 or later reads "KEYCODE_ENTER~act
            // 0~repeat 0".
            if (KEYEVTDESC_KEYACTION == (descDetails & KEYEVTDESC_KEYACTION)) {
                ret += ("~act " + keyEvent.getAction());
            }

            if (KEYEVEDESC_KEYREPEAT == (descDetails & KEYEVEDESC_KEYREPEAT)) {
                ret += ("~repeat " + keyEvent.getRepeatCount());
            }

        } while(false);

        return ret;
    }

    public static class KeyTracking {

        /**
         * 0 means nothing is tracked. KEYCODE_UNKNOWN is also 0, so tracking that key looks the
         * same as a reset.
         */
        private int     mTrackingKeyCode = 0;

        public void startTracking(final KeyEvent keyEvent) {

            mTrackingKeyCode = keyEvent.getKeyCode();

            return;
        }

        public boolean isReset() {

            return 0 == mTrackingKeyCode;
        }

        public boolean isTracking(final KeyEvent keyEvent) {

            return keyEvent.getKeyCode() == mTrackingKeyCode;
        }

        public String getTrackingKeyCodeStr() {

            return KeyEventUtil.keyCodeStr(mTrackingKeyCode);
        }

        public void reset() {

            mTrackingKeyCode = 0;

            return;
        }
    }
}
