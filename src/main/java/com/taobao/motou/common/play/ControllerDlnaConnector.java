/*
 * Finds a chosen DLNA device and reports through ConnectCallback whether it is present.
 * startConnectDevice stores the target and starts a loop on a main-thread handler; every PERIOD ms
 * the loop asks the device bridge to search and looks up the target. Device added, updated and
 * removed events from the bridge also trigger lookups. Success is reported only from those events,
 * while failure comes from the loop on its second pass or from a removal event. stop clears the
 * target and the callback and ends both the loop and the event subscription; onPause and onResume
 * only halt and restart the loop.
 */
package com.taobao.motou.common.play;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * function: dlna连接工具类.
 **/
public class ControllerDlnaConnector implements IDeviceObserver {
    private static final String TAG = "ControllerDlnaConnector";
    /**
     * Delay in milliseconds between loop passes.
     */
    private static final int PERIOD = 4000;//4s轮询一次
    private static ControllerDlnaConnector sInstance = new ControllerDlnaConnector();
    private LocalDevPublic.LocalDevice targetDevice;
    private boolean isDetect;
    private long retryTime;
    private ConnectCallback connectCallBack;
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private Runnable mSearchRunnable = new Runnable() {
        @Override
        public void run() {

            // These three checks let a pass that was already queued end quietly after stop, which
            // sets isDetect false, retryTime to -1 and targetDevice to null.
            if (isStop()) {
                LogEx.i(TAG, "task : stop");
                return;
            }

            if (retryTime < 0) {
                LogEx.i(TAG, "task : retryTime < 0");
                return;
            }

            if (targetDevice == null) {
                //可能调用清除了
                LogEx.i(TAG, "task : targetDevice null");
                return;
            }
            // Counts passes since startConnectDevice reset it to 0; onResume does not reset it.
            retryTime++;
            //优先查找设备IP
            if(!TextUtils.isEmpty(targetDevice.ip)) {
                // An IP search is sent whenever an IP is known, but traverseDevice still matches
                // by uuid when one is present.
                DevBridgeManager.getInstance().getDeviceBridge().searchDlnaByIp(targetDevice.ip);
            }
            DeviceClient resultDev = traverseDevice();
            if (resultDev == null) {
                // Fires failure only on the second pass without a match; later misses report
                // nothing because the count keeps rising. The first pass runs at once, so with
                // PERIOD 4000 the failure arrives about 4 s after start.
                if(retryTime == 2){
                    triggerCallback(false, null);
                }
                DevBridgeManager.getInstance().getDeviceBridge().search();
                LogEx.i(TAG, "task : search retryTime:"+retryTime);
            } else {
                LogEx.i(TAG, "task : loop retryTime:"+retryTime);
            }
            // Reschedules itself even after a match, so searching continues until stop or onPause.
            mUIHandler.postDelayed(this, PERIOD);
        }
    };

    private ControllerDlnaConnector() {
    }

    public static ControllerDlnaConnector getInstance() {
        return sInstance;
    }

    /**
     * 开始连接设备。当活动可见时，开发者可主动调用
     *
     * @param device 调用onResume()，如有尝试连接设备，自动重新开始.
     *               调用onPause()，则取消尝试连接.
     */
    public void startConnectDevice(LocalDevPublic.LocalDevice device, ConnectCallback callback) {
        // Stored before validation, so even a rejected device replaces the callback of an earlier
        // attempt.
        connectCallBack = callback;
        if (device == null || (TextUtils.isEmpty(device.uuid) && TextUtils.isEmpty(device.ip))) {
            LogEx.w(TAG, "startConnectDev device null or uuid and ip  or deviceName empty!");
            return;
        }

        LogEx.i(TAG, "startConnectDev device uuid:" + device.uuid + " ip:"+device.ip + " deviceName:" + device.deviceName);
        //reset param
        retryTime = 0;
        isDetect = true;
        targetDevice = device;

        // Clears any pending pass so that only one loop is queued on this handler.
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.post(mSearchRunnable);
        mDeviceBridge.registerDeviceObserver(this);
    }

    @Override
    public void onAdded(DeviceClient newDevice) {
        LogEx.i(TAG, "onAdded");
        // Any bridge change prompts a fresh lookup of the target; a miss is ignored here because
        // the loop reports failure.
        DeviceClient resultDev = traverseDevice();
        if (resultDev != null) {
            triggerCallback(true, resultDev);
        }
    }

    @Override
    public void onUpdate(DeviceClient updateDevice) {
        LogEx.i(TAG, "onUpdate");
        DeviceClient resultDev = traverseDevice();
        if (resultDev != null) {
            triggerCallback(true, resultDev);
        }
    }

    @Override
    public void onRemove(DeviceClient removeDevice) {
        LogEx.i(TAG, "onRemove");
        DeviceClient resultDev = traverseDevice();
        if (resultDev != null) {
            triggerCallback(true, resultDev);
        } else {
            // Reports failure when the target is no longer found after a removal, whichever device
            // was the one removed.
            triggerCallback(false, null);
        }
    }

    /**
     * Looks up the target by uuid if set, otherwise by IP; returns null when there is no target or
     * no match.
     */
    private DeviceClient traverseDevice() {
        DeviceClient resultDev = null;
        if (targetDevice == null) {
            LogEx.i(TAG, "traverseDevice targetDevice null");
            return resultDev;
        }
        //优先使用uuid查找
        if (!TextUtils.isEmpty(targetDevice.uuid)) {
            resultDev = mDeviceBridge.getDeviceByUuid(targetDevice.uuid);
        } else if(!TextUtils.isEmpty(targetDevice.ip)){
            resultDev = mDeviceBridge.getDeviceByIP(targetDevice.ip);
        }

        // Every successful lookup, from the loop or from an event, binds the match again through
        // LocalDevApiBu.
        if(resultDev != null) {
            //若有新的设备替换, 绑定到当前设备
            LocalDevApiBu.api().bindDevice(null, resultDev);
        }
        return resultDev;
    }


    private void triggerCallback(boolean isConnectSuc, DeviceClient devClient) {
        if (connectCallBack != null) {
            if (isConnectSuc) {
                connectCallBack.onConnectSucceed(targetDevice, devClient);
            } else {
                connectCallBack.onConnectFail(targetDevice);
            }
        }
    }

    /**
     * 停止主动查找dlna设备
     */
    public void stop() {
        // Undoes everything startConnectDevice set; retryTime -1 is a second guard that makes a
        // pass already in flight return early.
        isDetect = false;
        connectCallBack = null;
        mUIHandler.removeCallbacksAndMessages(null);
        mDeviceBridge.unregisterDeviceObserver(this);
        retryTime = -1;
        targetDevice = null;
    }

    private boolean isStop() {
        return !isDetect;
    }

    public void onResume() {
        // Restarts the loop at once while an attempt is active; retryTime keeps its count, so a
        // loop already past 2 will not report failure again.
        if (isDetect) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler.post(mSearchRunnable);
        }
    }

    public void onPause() {
        if (isDetect) {
            // Only the loop halts; the observer stays registered, so events can still fire
            // callbacks while paused.
            mUIHandler.removeCallbacksAndMessages(null);
        }
    }

    public interface ConnectCallback {
        /**
         * 连接设备成功
         *
         * @param device 设备基本信息
         */
        void onConnectSucceed(LocalDevPublic.LocalDevice device, DeviceClient deviceClient);


        /**
         * 连接设备失败
         *
         * @param device 设备基本信息
         */
        void onConnectFail(LocalDevPublic.LocalDevice device);
    }
}
