/*
 * Stand-in for the maker's shake SDK (com.taobao.android.shake.api.ShakeSensor): feeds the
 * accelerometer to the tree's ShakeAlgorithmService and calls back once per detected shake.
 */
package com.taobao.android.shake.api;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.taobao.android.shake.helper.ShakeAlgorithmService;

public class ShakeSensor implements SensorEventListener {
    private static ShakeSensor mInst;
    private final ShakeAlgorithmService mAlgorithm = new ShakeAlgorithmService();
    private SensorManager mSensorMgr;
    private OnShakeCallback mCallback;
    private Config mConfig;

    public interface OnShakeCallback {
        void onShake();
    }

    public static class Config {
        public int shakeNeedTimes = 1;
    }

    public static synchronized ShakeSensor shareInstance() {
        if (null == mInst) {
            mInst = new ShakeSensor();
        }
        return mInst;
    }

    public void registerService(Context ctx, OnShakeCallback callback, Config config) {
        mSensorMgr = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        mCallback = callback;
        mConfig = config;
    }

    public void requestDetection() {
        if (null != mSensorMgr) {
            mAlgorithm.reset();
            mSensorMgr.registerListener(this, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterService() {
        if (null != mSensorMgr) {
            mSensorMgr.unregisterListener(this);
        }
        mSensorMgr = null;
        mCallback = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (null != mCallback && mAlgorithm.isShake(event.values, mConfig.shakeNeedTimes)) {
            mCallback.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
