/*
 * Streams the device's accelerometer and gyroscope readings to the IB input channel as integer
 * sensor commands, sending each sensor type at most once every 50 ms. Start-up is a chain of
 * listeners: enable registers an IDC comm listener, onEstablished registers an IB availability
 * listener, and onIbAvailable registers the sensor listeners and resets the per-type send times.
 * onIbUnavailable unregisters the sensors, and onDisconnected drops the availability listener. The
 * callbacks share the enabled flag, the orientation flag, the optional caller listener and the
 * send-time table. A single instance is kept in a static field by createInst, getInst and
 * freeInstIf.
 */
package com.yunos.tvhelper.inputboost.biz.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.inputboost.api.IbApiBu;
import com.yunos.tvhelper.inputboost.api.IbPublic;
import com.yunos.tvhelper.inputboost.biz.main.IB;

public class IbSensor implements IbPublic.IIbSensor {

    /**
     * Minimum milliseconds between two sends of the same sensor type, which caps each type at 20
     * sends per second.
     */
    private final static int MIN_SEND_INTERVAL = 50; // 1000 / 20 = 50;

    /**
     * The singleton: set by createInst or lazily by getInst, and cleared by freeInstIf.
     */
    private static IbSensor mInst = null;
    private SensorManager mSensorMgr;
    private Sensor mGSensor;
    private Sensor mGyroSensor;
    /**
     * Set by enable and cleared by disableIf; onIbAvailable and onSensorChanged return early while
     * it is false.
     */
    private boolean mIsEnabled;
    /**
     * When false, the accelerometer x and y values are swapped before sending; disableIf resets it
     * to true.
     */
    private boolean mIsPortrait;
    private IbPublic.IIbSensorListener mIbSensorListener;
    /**
     * Last send time in epoch milliseconds for each sensor type, keyed by TYPE_ACCELEROMETER and
     * TYPE_GYROSCOPE. Both keys are put to 0 whenever availability changes, so the next reading of
     * each type passes the interval check at once.
     */
    private SparseArray<Long> mSendTimeArr = new SparseArray<Long>(2);

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Asserts that no instance exists yet, so a second call without freeInstIf in between fails
     * the assertion.
     */
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new IbSensor();
    }

    /**
     * Clears the static field before releasing the instance's references, so a later getInst
     * builds a fresh instance.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            final IbSensor inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static IbSensor getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    /**
     * getDefaultSensor returns null when the device has no such sensor, and every later use of
     * either sensor checks for null.
     */
    private IbSensor() {
        mSensorMgr = (SensorManager) LegoApp.ctx().getSystemService(Context.SENSOR_SERVICE);
        mGSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mGyroSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        LogEx.i(tag(), "have g sensor: " + (null != mGSensor)
                + ", have gyro: " + (null != mGyroSensor));
    }

    /**
     * Only drops the sensor and manager references.
     */
    private void closeObj() {
        mGyroSensor = null;
        mGSensor = null;
        mSensorMgr = null;
    }

    /**
     * Asserts that the instance is not already enabled. The listener may be null. Sensors are only
     * registered later, once onEstablished and then onIbAvailable have fired.
     */
    @Override
    public void enable(
            @Nullable final IbPublic.IIbSensorListener listener,
            final boolean isPortraitScrOrientation) {
        LogEx.i(tag(), "hit");

        AssertEx.logic("duplicated enabled", !mIsEnabled);
        mIsEnabled = true;
        mIbSensorListener = listener;
        mIsPortrait = isPortraitScrOrientation;

        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    /**
     * Does nothing when not enabled, so repeated calls have no effect after the first.
     */
    @Override
    public void disableIf() {
        if (!mIsEnabled) {
            return;
        }

        LogEx.i(tag(), "hit");
        mIsEnabled = false;
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        mIsPortrait = true;
        mIbSensorListener = null;
    }

    @Override
    public boolean haveGSensor() {
        return null != mGSensor;
    }

    @Override
    public boolean haveGyroSensor() {
        return null != mGyroSensor;
    }

    /**
     * Ties the IB availability listener to the lifetime of the IDC connection.
     */
    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {

        @Override
        public void onEstablished() {
            IbApiBu.api().observer().registerAvailListener(mIbAvailListener);
        }

        @Override
        public void onDisconnected() {
            IbApiBu.api().observer().unregisterAvailListener(mIbAvailListener);
        }
    };

    private IbPublic.IIbAvailListener mIbAvailListener = new IbPublic.IIbAvailListener() {

        @Override
        public void onIbAvailable() {
            // An availability event that arrives after disableIf registers no sensors and does not
            // notify the caller's listener.
            if (!mIsEnabled) {
                return;
            }

            if (null != mIbSensorListener) {
                mIbSensorListener.onSensorStart();
            }

            // we need avail to send
            if (null != mGSensor) {
                // SENSOR_DELAY_GAME can deliver readings faster than 50 ms apart, so willSend
                // drops the extra readings.
                mSensorMgr.registerListener(
                        mSensorEvtListener,
                        mGSensor,
                        SensorManager.SENSOR_DELAY_GAME);
            }

            if (null != mGyroSensor) {
                mSensorMgr.registerListener(
                        mSensorEvtListener,
                        mGyroSensor,
                        SensorManager.SENSOR_DELAY_GAME);
            }

            // Timestamps must exist before the first reading, because willSend asserts that the
            // key is present.
            mSendTimeArr.put(Sensor.TYPE_ACCELEROMETER, 0L);
            mSendTimeArr.put(Sensor.TYPE_GYROSCOPE, 0L);
        }

        @Override
        public void onIbUnavailable() {
            // Does not check the enabled flag, so sensors registered earlier are unregistered even
            // after disableIf.
            if (null != mGSensor) {
                mSensorMgr.unregisterListener(mSensorEvtListener, mGSensor);
            }

            if (null != mGyroSensor) {
                mSensorMgr.unregisterListener(mSensorEvtListener, mGyroSensor);
            }

            mSendTimeArr.put(Sensor.TYPE_ACCELEROMETER, 0L);
            mSendTimeArr.put(Sensor.TYPE_GYROSCOPE, 0L);

            if (null != mIbSensorListener) {
                mIbSensorListener.onSensorStopIf();
            }
        }
    };

    private SensorEventListener mSensorEvtListener = new SensorEventListener() {
        // Scales accelerometer values in m/s² to integers. With values 1.5, 9.8 and 0.2, the data
        // sent is 3000, -19600 and 200.
        private final static float COVERT_A = 1000f;
        // Converts gyroscope rad/s to degrees per second times 5. A value of 0.1 gives 28.647888,
        // which the int cast truncates to 28.
        private final static float COVERT_GYRO = 286.47888f; // (180 / PI) * 5

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings are dropped while disabled or while IB reports it is unavailable.
            if (!mIsEnabled || !IbApiBu.api().isIbAvailable()) {
                return;
            }

            int sendCmdType = 0;
            int cmdData1 = 0, cmdData2 = 0, cmdData3 = 0;

            boolean have2Send = false;
            int sensorType = event.sensor.getType();
            if (Sensor.TYPE_ACCELEROMETER == sensorType) {
                if (willSend(sensorType)) {
                    have2Send = true;
                    // The command type sent for accelerometer readings. The int casts truncate
                    // toward zero.
                    sendCmdType = 257;
                    cmdData1 = (int) (2 * COVERT_A * event.values[0]);
                    cmdData2 = (int) (-2 * COVERT_A * event.values[1]);
                    cmdData3 = (int) (1 * COVERT_A * event.values[2]);

                    // In landscape the first two values trade places. For example, 3000 and -19600
                    // are sent as -19600 and 3000.
                    if (mIsPortrait) {
                        IB.getInst().sendSensorCmd(sendCmdType, cmdData1, cmdData2, cmdData3);
                    } else {
                        IB.getInst().sendSensorCmd(sendCmdType, cmdData2, cmdData1, cmdData3);
                    }
                }
            } else if (Sensor.TYPE_GYROSCOPE == sensorType) {
                if (willSend(sensorType)) {
                    have2Send = true;
                    // The command type sent for gyroscope readings. These values are not swapped
                    // by orientation.
                    sendCmdType = 260;
                    cmdData1 = (int) (COVERT_GYRO * event.values[0]);
                    cmdData2 = (int) (COVERT_GYRO * event.values[1]);
                    cmdData3 = (int) (COVERT_GYRO * event.values[2]);

                    IB.getInst().sendSensorCmd(sendCmdType, cmdData1, cmdData2, cmdData3);
                }
            }

            // The caller's listener only sees readings that were actually sent, so readings
            // throttled out by willSend never reach it.
            if (have2Send) {
                if (null != mIbSensorListener) {
                    mIbSensorListener.onSensorChanged(event);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (null != mIbSensorListener) {
                mIbSensorListener.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    /**
     * Returns true and stores the current time when at least 50 ms have passed since the last send
     * of this type. With a last send at 1000, a reading at 1040 gives a gap of 40, so it returns
     * false and keeps 1000. A reading at 1050 returns true and stores 1050. If the clock moves
     * backwards the gap is negative, so nothing is sent until it reaches 50 again.
     */
    private boolean willSend(int type) {
        boolean ret = false;

        AssertEx.logic(mSendTimeArr.indexOfKey(type) >= 0);
        final long last = mSendTimeArr.get(type);
        final long campare = System.currentTimeMillis();

        if (campare - last >= MIN_SEND_INTERVAL) {
            ret = true;
        }

        if (ret) {
            mSendTimeArr.put(type, campare);
        }

        return ret;
    }
}
