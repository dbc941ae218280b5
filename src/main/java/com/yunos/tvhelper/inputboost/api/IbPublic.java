/*
 * Declares the shared input-boost vocabulary: numeric constants, enums that carry protocol values,
 * and the listener, observer, remote-control and sensor interfaces that the business bundle
 * implements and callers use.
 */
package com.yunos.tvhelper.inputboost.api;

import android.hardware.SensorEventListener;
import android.view.KeyEvent;

import java.util.List;

public class IbPublic {
    // for ib(input boost) up|down|move interface
    public static final int IB_TOUCH_SCALE = 10000;
    public static final int IB_MAX_HAT = 100;

    /**
     * Each action carries its value in mIbVal: down 0, move 1, up 2.
     */
    public enum IbTouchAction {
        ACTION_DOWN(0),
        ACTION_MOVE(1),
        ACTION_UP(2);

        private IbTouchAction(int val) {
            mIbVal = val;
        }

        public int mIbVal;
    }

    public enum IbMode {
        DEFAULT(32),
        MOTIONPAD(0),
        JOYSTICK(1);

        private IbMode(int val) {
            mVal = val;
        }

        public int mVal;
    }

    /**
     * Each key pairs an input-boost code in mIbVal with an Android KeyEvent code in mAndroidVal
     * and a flag in mNeedCheckIbVer; the four arrows leave the flag false, while ENTER through
     * VOLUP set it true.
     */
    public enum IbKey {
        UP(103, KeyEvent.KEYCODE_DPAD_UP, false),
        DOWN(108, KeyEvent.KEYCODE_DPAD_DOWN, false),
        LEFT(105, KeyEvent.KEYCODE_DPAD_LEFT, false),
        RIGHT(106, KeyEvent.KEYCODE_DPAD_RIGHT, false),
        ENTER(28, KeyEvent.KEYCODE_DPAD_CENTER, true),
        ESC(1, KeyEvent.KEYCODE_BACK, true),
        MENU(139, KeyEvent.KEYCODE_MENU, true),
        HOME(172, KeyEvent.KEYCODE_HOME, true),
        POWER(116, KeyEvent.KEYCODE_POWER, true),
        VOLDOWN(114, KeyEvent.KEYCODE_VOLUME_DOWN, true),
        VOLUP(115, KeyEvent.KEYCODE_VOLUME_UP, true),
        /**
         * These keys use the one-argument constructor, so mAndroidVal is 0 and the flag is false.
         */
        A(306), B(305), X(307), Y(304), LT(310), LB(308), RT(311), RB(309), START(312), SELECT(296), MAGIC(
                193);

        private IbKey(int ibVal) {
            this(ibVal, 0, false);
        }

        private IbKey(int ibVal, int androidVal, boolean needCheckIbVer) {
            mIbVal = ibVal;
            mAndroidVal = androidVal;
            mNeedCheckIbVer = needCheckIbVer;
        }

        public int mIbVal;
        public int mAndroidVal;
        public boolean mNeedCheckIbVer;
    }

    /**
     * Callbacks for when input boost becomes available or unavailable, registered through
     * IIbObserver.
     */
    public static interface IIbAvailListener {
        public void onIbAvailable();

        public void onIbUnavailable();
    }

    public static interface IIbObserver {
        public boolean isAvailable();

        public int getIbVersion();

        public void registerAvailListener(IIbAvailListener listener);

        public void unregisterAvailListener(IIbAvailListener listener);
    }

    public static interface IIbListener {
        public void onClientApp(String appType);
    }

    public static interface IIB {
        public void registerIbListeners(IIbListener listener);

        public void unregisterIbListeners(IIbListener listener);

        public void changeMode(IbMode mode);
    }

    /**
     * A standard SensorEventListener that is also told when sensor delivery starts and stops.
     */
    public static interface IIbSensorListener extends SensorEventListener {
        public void onSensorStart();

        public void onSensorStopIf();
    }

    /**
     * One touch point with a public, mutable id, coordinates and action; a list of these is passed
     * to sendMultitouchEventIf.
     */
    public static class IbTouchEvt {
        public int id;
        public int x;
        public int y;
        public IbTouchAction mAct;
    }

    /**
     * Remote-control operations for clicks, keys, mouse moves and presses, multitouch lists and
     * stick positions, each returning a boolean to the caller.
     */
    public static interface IIbRc {
        public boolean supportClickEvent();

        public boolean sendClickEventIf(IbKey key);

        public boolean sendKeyEventIf(IbKey key, boolean keyDown);

        public boolean sendMouseMoveIf(int offsetX, int offsetY);

        public boolean sendMouseDownIf();

        public boolean sendMouseUpIf();

        public boolean sendMultitouchEventIf(List<IbTouchEvt> touchEvts);

        public boolean sendStickEventIf(boolean isLeftStick, int scaleX,
                int scaleY);
    }

    /**
     * enable takes the listener to feed and a boolean named gSensorIf; haveGSensor and
     * haveGyroSensor report which sensors exist.
     */
    public static interface IIbSensor {
        public boolean haveGSensor();

        public boolean haveGyroSensor();

        public void enable(IIbSensorListener listener, boolean gSensorIf);

        public void disableIf();
    }
}
