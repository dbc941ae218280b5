/*
 * Waits for the device at a given IP to appear in the device bridge, then makes it the current
 * device, binds it under the given name and reports success. selectDevice arms two main-looper
 * tasks: a search that repeats every PERIOD ms and checks the bridge right after each search, and
 * a timeout that reports failure. Device-bridge add and update events rerun the same check.
 * Whichever outcome comes first calls stop, which cancels both tasks, unregisters the observer and
 * clears the target, so later events and task runs are ignored.
 */
package com.yunos.tvhelper.ui.dongle.pair;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class DLNADetector implements IDeviceObserver {
    private static final String TAG = "DLNADetect";
    /**
     * Single shared instance; the private constructor means all callers drive the same detection
     * state.
     */
    private static DLNADetector sInstance = new DLNADetector();
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * retryTime counts the searches issued; stop sets both values to -1, which makes a leftover
     * search run exit.
     */
    private int retryTime, maxRetryTime;
    private String targetIp;
    private String targetDeviceName;
    private static final int PERIOD = 5500;
    private long startTime;
    private boolean isDetect;
    private DetectCallback detectCallback;
    /**
     * While true, device checks do nothing, so a detection can only end through the timeout, with
     * a failure.
     */
    public static boolean MOCK_FAIL;

    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports before stop because stop clears detectCallback and targetIp.
            triggerCallback(false, null);
            stop();
        }
    };

    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStop()) {
                LogEx.i(TAG, "task : stop");
                return;
            }
            if (retryTime < 0) {
                LogEx.i(TAG, "task : retryTime < 0");
                return;
            }
            // With maxTime 30000, maxRetryTime is 30000 / 5500 = 5, so searches run at 0, 5.5, 11,
            // 16.5 and 22 seconds, and the run at 27.5 s returns here before the 30 s timeout.
            if (retryTime >= maxRetryTime) {
                LogEx.i(TAG, "task : retryTime >= MAX_RETRY");
                return;
            }
            if (TextUtils.isEmpty(targetIp)) {
                LogEx.i(TAG, "task : targetIp null");
                return;
            }

            mDeviceBridge.search();
            if (retryTime == 0) {
                LogEx.i(TAG, "task : search start");
            } else {
                LogEx.i(TAG, "task : search retryTime:" + retryTime);
            }
            retryTime++;
            // Checks the bridge at once, in case the device is already known, instead of waiting
            // for the next period.
            onDevsChanged();
            mUIHandler.postDelayed(this, PERIOD);
        }
    };

    private DLNADetector() {
    }

    public interface DetectCallback {
        void onDetectFail(String targetIp);

        void onDetectSucceed(String targetIp, DeviceClient detectDev);
    }

    public static DLNADetector getInstance() {
        return sInstance;
    }

    public void selectDevice(String ip, String deviceName) {
        // Uses a 30 second limit and no callback, so the only results are the device binding and
        // the log.
        selectDevice(ip, deviceName, 30000, null);
    }

    public void selectDevice(String ip, String deviceName, int maxTime, DetectCallback callback) {
        LogEx.i(TAG, "selectDevice ip:" + ip);
        isDetect = true;
        this.detectCallback = callback;
        targetIp = ip;
        targetDeviceName = deviceName;
        // Cancels pending search and timeout tasks from an earlier detection so they cannot act on
        // the new target.
        mUIHandler.removeCallbacksAndMessages(null);
        retryTime = 0;
        // Integer division: a maxTime below PERIOD gives 0, so the search task returns without
        // searching and only device events and the timeout can end the detection.
        maxRetryTime = maxTime / PERIOD;
        mUIHandler.post(mSearchRunnable);
        mUIHandler.postDelayed(mTimeoutRunnable, maxTime);
        mDeviceBridge.registerDeviceObserver(this);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onAdded(DeviceClient pDevice) {
        LogEx.i(TAG, "onAdded");
        onDevsChanged();
    }

    /**
     * Removals are ignored; a device that disappears does not end the detection.
     */
    @Override
    public void onRemove(DeviceClient pDevice) {

    }

    @Override
    public void onUpdate(DeviceClient pDevice) {
        LogEx.i(TAG, "onUpdate");
        onDevsChanged();
    }

    private void onDevsChanged() {
        if (isStop()) {
            LogEx.i(TAG, "onDevsChanged stop");
            return;
        }
        if (MOCK_FAIL) {
            LogEx.i(TAG, "onDevsChanged MOCK_FAIL");
            return;
        }
        if (TextUtils.isEmpty(targetIp)) {
            LogEx.i(TAG, "onDevsChanged targetIp null");
            return;
        }

        final DeviceClient device = mDeviceBridge.getDeviceByIP(targetIp);
        if (device != null) {
            LocalDevApiBu.api().setCurrentDevice(device);
            LocalDevApiBu.api().bindDevice(targetDeviceName, device);
            // Called before stop for the same reason as in the timeout task: stop clears the
            // callback and the target IP.
            triggerCallback(true, device);
            LogEx.i(TAG, "onDevsChanged succeed, find " + device.getFriendlyName() + " time:" + (startTime == 0 ? "unknown" : (System.currentTimeMillis() - startTime)));
            stop();
        } else {
            LogEx.i(TAG, "onDevsChanged not find");
        }
    }

    private void triggerCallback(boolean succeed, DeviceClient detectDev) {
        if (detectCallback != null) {
            if (succeed) {
                detectCallback.onDetectSucceed(targetIp, detectDev);
            } else {
                detectCallback.onDetectFail(targetIp);
            }
        }
    }

    public void stop() {
        LogEx.i(TAG, "stop");
        isDetect = false;
        detectCallback = null;
        mDeviceBridge.unregisterDeviceObserver(this);
        mUIHandler.removeCallbacksAndMessages(null);
        retryTime = -1;
        maxRetryTime = -1;
        targetIp = null;
        startTime = 0;
    }

    private boolean isStop() {
        return !isDetect;
    }
}
