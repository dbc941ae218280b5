/*
 * Tracks whether one target device, identified by UUID or else by IP, is discoverable, and reports
 * connect and disconnect transitions to a single listener. poll sets the target and starts a
 * main-thread search loop that looks the device up every PERIOD milliseconds and asks DevmgrBiz to
 * try an IDC connection each round. Device add, update and remove events restart the loop at once.
 * The client found by the latest search is kept as the current client, which DevBridgeManager
 * reads to pick a bridge.
 */
package com.taobao.motou.dev.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.dev.devmgr.DevmgrBiz;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DeviceClient;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

class DeviceConnector implements IDeviceObserver {

    private final static String TAG = "DeviceConnector";
    /**
     * Milliseconds between searches, so without any observer event a lost or newly visible device
     * is noticed within about five seconds.
     */
    private final static int PERIOD = 5000;

    private DeviceKey mTargetDevice;
    /**
     * Last reported state; the listener is notified only when a search result flips it.
     */
    private boolean mIsConnected;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private DeviceClient mCurrentClient;

    public interface OnDeviceListener {
        void onConnect(DeviceKey targetDevice, DeviceClient client);

        void onDisconnect(DeviceKey targetDevice);
    }

    private OnDeviceListener mDeviceListener;

    private final static DeviceConnector sInstance = new DeviceConnector();

    public static DeviceConnector getInstance() {
        return sInstance;
    }

    private DeviceConnector() {

    }

    /**
     * The new listener gets the current state immediately: onConnect if the flag is set and a
     * fresh lookup still finds the device, otherwise onDisconnect, whose key is null when nothing
     * has been polled. Only one listener is held; this replaces any earlier one.
     */
    public void registenerListener(OnDeviceListener listener) {
        if (listener == null) {
            LogEx.w(TAG, "registenerListener listener is null.");
            return;
        }

        if(mIsConnected){
            DeviceClient targetClient = null;
            if (!TextUtils.isEmpty(mTargetDevice.getUUID())) {
                targetClient = DevBridgeManager.getInstance().getDeviceBridge().getDeviceByUuid(mTargetDevice.getUUID());
            } else if (!TextUtils.isEmpty(mTargetDevice.getIP())) {
                targetClient = DevBridgeManager.getInstance().getDeviceBridge().getDeviceByIP(mTargetDevice.getIP());
            }
            if(targetClient != null){
                listener.onConnect(mTargetDevice,targetClient);
            }else{
                listener.onDisconnect(mTargetDevice);
            }
        }else{
            listener.onDisconnect(mTargetDevice);
        }
        mDeviceListener = listener;

    }

    public void unregisterListener() {
        mDeviceListener = null;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void poll(DeviceKey targetDevice) {
        if (targetDevice == null || (TextUtils.isEmpty(targetDevice.getUUID()) && TextUtils.isEmpty(targetDevice.getIP()))) {
            Log.w(TAG, "poll device null or uuid and ip  or deviceName empty!");
            return;
        }
        // A key equal to the running target leaves the existing loop untouched.
        if (mTargetDevice != null && targetDevice.equals(mTargetDevice)) {//已经启动
            Log.i(TAG, "poll already started device deviceName:" + targetDevice.getName());
            return;
        }
        Log.i(TAG, "poll device uuid:" + targetDevice.getUUID() + " ip:" + targetDevice.getIP() + " deviceName:" + targetDevice.getName());

        mTargetDevice = targetDevice;
        // A kept client whose UUID differs from the new target is discarded; otherwise an
        // immediate lookup refreshes it, so bridge selection can use the new device before the
        // first loop tick.
        if (mCurrentClient != null && !TextUtils.equals(mCurrentClient.getDeviceUuid(), mTargetDevice.getUUID())) {
            mCurrentClient = null;
        } else {
            mCurrentClient = searchDevices();
        }

        // Reset so that the first search after retargeting reports onConnect when the device is
        // found, even if the previous target was connected.
        mIsConnected = false;
        // Clearing all pending tasks before posting keeps one search chain; without it each poll
        // or device event would start another repeating chain.
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.post(mSearchRunnable);

        DevBridgeManager.getInstance().getDeviceBridge().registerDeviceObserver(this);
    }

    @Override
    public void onAdded(DeviceClient unit) {
        // Any device change forces an immediate search instead of waiting for the next tick; the
        // changed unit itself is not inspected.
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.post(mSearchRunnable);
    }

    @Override
    public void onUpdate(DeviceClient unit) {
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.post(mSearchRunnable);

    }

    @Override
    public void onRemove(DeviceClient unit) {
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.post(mSearchRunnable);
    }

    public void stop() {
        mDeviceListener = null;
        mUIHandler.removeCallbacksAndMessages(null);
        DevBridgeManager.getInstance().getDeviceBridge().unregisterDeviceObserver(this);
    }

    public DeviceClient getCurrentClient() {
        return mCurrentClient;
    }

    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTargetDevice == null) {
                Log.i(TAG, "task : targetDevice null");
                return;
            }
            // Example: previously connected, and the device vanishes; the search returns null, the
            // flag flips to false, and the listener gets onDisconnect once, not on every later
            // tick.
            DeviceClient targetClient = searchDevices();
            mCurrentClient = targetClient;
            boolean isConnectNow = (targetClient != null) ? true : false;
            if (mIsConnected != isConnectNow) {
                mIsConnected = isConnectNow;
                notifyConnectStatus(mIsConnected, targetClient);
            }
            // Rescheduling itself keeps the loop running until stop or the next
            // removeCallbacksAndMessages.
            mUIHandler.postDelayed(mSearchRunnable, PERIOD);

            DevmgrBiz.getInstance().tryIdcConnect();
        }
    };

    private DeviceClient searchDevices() {
        if (mTargetDevice == null) {
            Log.i(TAG, "searchDevices targetDevice null");
            return null;
        }
        DeviceClient targetClient = null;
        // UUID takes precedence when both are set; the IP is used only when the UUID is empty.
        if (!TextUtils.isEmpty(mTargetDevice.getUUID())) {
            targetClient = DevBridgeManager.getInstance().getDeviceBridge().getDeviceByUuid(mTargetDevice.getUUID());
        } else if (!TextUtils.isEmpty(mTargetDevice.getIP())) {
            targetClient = DevBridgeManager.getInstance().getDeviceBridge().getDeviceByIP(mTargetDevice.getIP());
        }
        return targetClient;
    }

    private void notifyConnectStatus(boolean isConnect, DeviceClient client) {
        if (isConnect) {//断开->连接
            if (mDeviceListener != null) {
                mDeviceListener.onConnect(mTargetDevice, client);
            }
        } else {//连接->断开
            if (mDeviceListener != null) {
                mDeviceListener.onDisconnect(mTargetDevice);
            }
        }
    }

}
