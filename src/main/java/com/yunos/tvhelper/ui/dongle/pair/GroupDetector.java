/*
 * Looks for a device by name through the probe API and reports the first match that has an IP, on
 * the main thread. startDetect clears any earlier run, starts the probe and posts a timeout that
 * fails the detection; probe results arrive through onSucceed and onFail. isStart gates both
 * result handlers and the timeout, and triggerCallback reads mCallback only when its posted task
 * runs, so clearTask and stop also drop reports that are still queued.
 */
package com.yunos.tvhelper.ui.dongle.pair;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.probe.api.ProbeApiBu;
import com.taobao.motou.probe.api.ProbePublic.Device;
import com.taobao.motou.probe.api.ProbePublic.IProbeResultListener;

import java.util.List;

public class GroupDetector implements IProbeResultListener {
    static final String TAG = "GroupDetector";
    /**
     * Single shared instance, so a new startDetect replaces the state of the previous one.
     */
    private static GroupDetector sInstance = new GroupDetector();
    private DetectCallback mCallback;
    private String mTargetDev;
    private boolean isStart;
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    public static interface DetectCallback {
        void detectSucceed(Device targetDevice);
        void detectFail();
    }

    /**
     * Reports failure only while a detection is active; it resets isStart and stops the probe, so
     * later probe results are ignored.
     */
    private Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!isStart) {
                return;
            }
            isStart = false;
            ProbeApiBu.api().stopDetect();
            triggerCallback(null, false);
            Log.i(TAG, "detect fail, timeout");
        }
    };

    public static GroupDetector getInstance() {
        return sInstance;
    }

    private GroupDetector() {
    }

    public boolean startDetect(String targetDev, int detectTime, DetectCallback callback) {
        // Clears before validating, so a call with an empty name still cancels the previous
        // detection's timeout and callback.
        clearTask();

        if (TextUtils.isEmpty(targetDev)) {
            Log.w(TAG, "startDetect mac null");
            return false;
        }
        isStart = true;
        mCallback = callback;
        mTargetDev = targetDev;

        Log.i(TAG, "startDetect : " + targetDev);

        mUiHandler.postDelayed(mTimeoutTask, detectTime);
        // detectTime drives both the probe and the local timeout task.
        ProbeApiBu.api().startDetect(targetDev, detectTime, 500, false, this);
        return true;
    }

    @Override
    public void onSucceed(List<Device> devices) {
        if (!isStart) {
            return;
        }
        Device targetDevice = null;
        if (devices != null && !devices.isEmpty()) {
            for (Device device : devices) {
                // A device matches only with a non-empty IP and a name equal to the target; the
                // first match wins, so of two entries named like the target, the one listed first
                // is reported.
                if (device != null && !TextUtils.isEmpty(device.ip)
                        && !TextUtils.isEmpty(device.deviceName) && device.deviceName.equals(mTargetDev)) {
                    targetDevice = device;
                    break;
                }
            }
        }
        if (targetDevice != null && !TextUtils.isEmpty(targetDevice.ip)) {
            Log.i(TAG, "onSucceed:" + targetDevice.ip + " resultName:" + targetDevice.deviceName);
            triggerCallback(targetDevice, true);
        } else {
            // An empty or unmatched result reports failure but leaves isStart set, so a later
            // result or the timeout can still report.
            triggerCallback(null, false);
            Log.i(TAG, "onSucceed targetDevice null");
        }
    }

    @Override
    public void onFail() {
        Log.i(TAG, "onFail");
        if (!isStart) {
            return;
        }
        triggerCallback(null, false);
    }

    private void triggerCallback(final Device device, final boolean succeed) {
        // Posted to the main looper so callbacks run on the UI thread whichever thread delivers
        // the probe result.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    if (succeed) {
                        mCallback.detectSucceed(device);
                    } else {
                        mCallback.detectFail();
                    }
                }
            }
        });
    }

    private void clearTask() {
        Log.i(TAG, "clearTask");
        // Removes the pending timeout and any reports not yet delivered.
        mUiHandler.removeCallbacksAndMessages(null);
        mCallback = null;
        isStart = false;
    }

    public void stop() {
        Log.i(TAG, "stop");
        clearTask();
        // clearTask leaves the probe running; stop also ends it.
        ProbeApiBu.api().stopDetect();
    }
}
