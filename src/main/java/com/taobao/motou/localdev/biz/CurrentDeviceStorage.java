/*
 * Keeps the currently selected device in memory and saves it as JSON in a persistent shared
 * preference, so getCurrentDevice can restore it after a restart. Selection, rename and
 * device-bridge observer events replace or change the in-memory device, notify the registered
 * change listeners on the caller's thread, and queue a save on SingleThread. Every queued save and
 * the system-info update run under dataLock, so two background writes never overlap. The
 * constructor registers this object as a device observer and as a system-info callback; start
 * registers the callback again and asks for system info, and stop unregisters only the callback.
 */
package com.taobao.motou.localdev.biz;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.taobao.motou.SingleThread;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CurrentDeviceStorage implements IDeviceObserver{
    private final String TAG = "CurrentDeviceStorage";
    private final String SP_KEY_CURRENT_DEVICE = "current_device_json";
    private final String KEY_DEVICE = "device";
    private final String KEY_SETTING = "settings";
    private DeviceClient mCurrentDevice;

    /**
     * A private lock object for the background work; only the SingleThread tasks take it, never
     * the public methods.
     */
    private final Object dataLock = new byte[0];
    /**
     * Listeners receive onChange when a new device is selected and onUpdate with a change type;
     * register skips a listener that is already present.
     */
    private List<LocalDevPublic.DevChangeListener> mDevChangeListeners = new ArrayList<LocalDevPublic.DevChangeListener>();

    private static class SingletonHolder {
        private static final CurrentDeviceStorage INSTANCE = new CurrentDeviceStorage();
    }

    private CurrentDeviceStorage() {
        DevBridgeManager.getInstance().getDeviceBridge().registerDeviceObserver(this);
        DevBridgeManager.getInstance().getDeviceBridge().registerSystemInfoCallback(systemInfoCallback);
    }

    public static CurrentDeviceStorage getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置当前选择的设备
     */
    public void setCurrentDevice(DeviceClient device) {
        // A null device is ignored, so this method never clears the selection; clearCurrentDevice
        // does that.
        if (device != null) {
            // Selecting the device that is already current (same UUID) fires no listener, saves
            // nothing and requests no system info.
            if (mCurrentDevice != null && TextUtils.equals(mCurrentDevice.getDeviceUuid(), device.getDeviceUuid())) {
                LogEx.w(TAG, "select current device,ignore.");
                return;
            }
            mCurrentDevice = device;
            triggerDevChangeListener(new LocalDevPublic.LocalDevice(mCurrentDevice));
            runOnThread(new AddTask(device));
            // The system-info reply comes back through systemInfoCallback, which copies the
            // settings into the new device and saves it again.
            DevBridgeManager.getInstance().getDeviceBridge().getSysInfo();
        }
    }

    /**
     * 解绑：清除当前设备和保存的数据
     */
    public void clearCurrentDevice() {
        mCurrentDevice = null;
        // Uses apply, so the entry is removed asynchronously; saveToLocal writes with commit
        // because it already runs on the worker thread.
        SpMgr.getInst().foreverSp().edit().remove(SP_KEY_CURRENT_DEVICE).apply();
    }

    public void start() {
        getDevicebride().registerSystemInfoCallback(systemInfoCallback);
        getDevicebride().getSysInfo();
    }

    public void stop() {
        getDevicebride().unregisterSystemInfoCallback(systemInfoCallback);
    }

    private DevInfocallback systemInfoCallback = new DevInfocallback() {
        @Override
        public void onGetSystemInfo(final DevSystemInfo devSystemInfo) {
            if (devSystemInfo == null) {
                return;
            }
            runOnThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (dataLock) {
                        // Saves only when the raw message differs from the stored settings, so
                        // repeated identical replies cause no write; with no current device the
                        // reply is dropped.
                        if (mCurrentDevice != null && !TextUtils.equals(mCurrentDevice.getSystemInfo(), devSystemInfo.getOriMsg())) {
                            mCurrentDevice.setSystemInfo(devSystemInfo.getOriMsg());
                            saveToLocal(mCurrentDevice);
                        }
                    }
                }
            });
        }
    };

    public void registerDevChangeListener(LocalDevPublic.DevChangeListener mDevChangeListener) {
        if (!mDevChangeListeners.contains(mDevChangeListener)) {
            mDevChangeListeners.add(mDevChangeListener);
        }
    }

    public void unregisterDevChangeListener(LocalDevPublic.DevChangeListener mDevChangeListener) {
        mDevChangeListeners.remove(mDevChangeListener);
    }

    public void triggerDevChangeListener(LocalDevPublic.LocalDevice device) {
        for (LocalDevPublic.DevChangeListener listener : mDevChangeListeners) {
            listener.onChange(device);
        }
    }

    /**
     * 重命名
     */
    public void rename(String newName) {
        // A null or empty name leaves the device unchanged and queues nothing.
        if (mCurrentDevice == null || TextUtils.isEmpty(newName)) {
            return;
        }
        LogEx.i(TAG, "rename from " + mCurrentDevice.getFriendlyName() + " to newName:" + newName);
        String oldName = mCurrentDevice.getFriendlyName();
        mCurrentDevice.setFriendlyName(newName);
        //名字变了，通知上层
        if (!TextUtils.equals(oldName, mCurrentDevice.getFriendlyName())) {
            triggerDevUpdateListener(new LocalDevPublic.LocalDevice(mCurrentDevice), 2);
        }

        runOnThread(new AddTask(mCurrentDevice));
    }

    private void triggerDevUpdateListener(LocalDevPublic.LocalDevice device, int type) {
        for (LocalDevPublic.DevChangeListener listener : mDevChangeListeners) {
            listener.onUpdate(device, type);
        }
    }

    private void saveToLocal(DeviceClient mCurrentDevice) {
        if (mCurrentDevice != null) {
            Object object = mCurrentDevice.getClient();
            // Only a client that is a DmrDevice is written; any other client type leaves the
            // stored entry as it was. The stored object has the Gson text of the client under
            // "device" and the raw settings string under "settings".
            if (object instanceof DmrDevice) {
                Map<String, Object> jsonMap = new HashMap<>();
                jsonMap.put(KEY_DEVICE, new Gson().toJson(mCurrentDevice.getClient()));
                jsonMap.put(KEY_SETTING, mCurrentDevice.getSystemInfo());
                String json = new Gson().toJson(jsonMap);
                SpMgr.getInst().foreverSp().edit()
                        .putString(SP_KEY_CURRENT_DEVICE, json)
                        .commit();
            }
        }
    }


    public DeviceClient getCurrentDevice() {
        if (mCurrentDevice != null) {
            return mCurrentDevice;
        }
        // Restores lazily from storage on the first call after start or after clearCurrentDevice.
        // Only the "device" entry is read back, so the restored device has no system info until
        // the next system-info reply.
        String cached = SpMgr.getInst().foreverSp().getString(SP_KEY_CURRENT_DEVICE, "");
        if (!TextUtils.isEmpty(cached)) {
            try {
                JSONObject jb = new JSONObject(cached);
                String deviceJson = jb.optString(KEY_DEVICE, "");
                if (!TextUtils.isEmpty(deviceJson)) {
                    DmrDevice device = new Gson().fromJson(deviceJson, DmrDevice.class);
                    mCurrentDevice = new DeviceClient();
                    mCurrentDevice.setClient(device);
                }
            } catch (Exception e) {
            }

        }
        return mCurrentDevice;
    }

    /**
     * Takes the device reference when it is queued, so the save writes whatever state that object
     * holds when the task runs.
     */
    private class AddTask implements Runnable {
        private DeviceClient device;

        public AddTask(DeviceClient device) {
            this.device = device;
        }

        @Override
        public void run() {
            synchronized (dataLock) {
                saveToLocal(device);
            }
        }
    }

    private IDeviceBridge getDevicebride() {
        return DevBridgeManager.getInstance().getDeviceBridge();
    }


    private void runOnThread(Runnable task) {
        SingleThread.run(task);
    }

    @Override
    public void onAdded(DeviceClient devices) {
        // Events for devices other than the current one, matched with equals, are ignored.
        if (mCurrentDevice == null || !mCurrentDevice.equals(devices)) {
            return;
        }
        // Different toString text counts as a change; the device is replaced and saved, but
        // listeners are not notified here.
        if(devices != null && !TextUtils.equals(mCurrentDevice.toString(),devices.toString())){
            mCurrentDevice = devices;
            runOnThread(new CurrentDeviceStorage.AddTask(devices));
        }
    }

    @Override
    public void onUpdate(DeviceClient newDevice) {
        if (mCurrentDevice == null || newDevice == null || !mCurrentDevice.equals(newDevice)) {
            return;
        }
        // A version change takes priority over a name change: if both the model version and the
        // friendly name differ, listeners get type 1, not type 2.
        if(!TextUtils.equals(mCurrentDevice.toString(),newDevice.toString())){
            // 1: version changed, 2: name changed, 3: other change
            int type = 3;
            if (!TextUtils.equals(mCurrentDevice.getModelVersion(), newDevice.getModelVersion())) {
                type = 1;
            } else if (!TextUtils.equals(mCurrentDevice.getFriendlyName(), newDevice.getFriendlyName())) {
                type = 2;
            }
            mCurrentDevice = newDevice;
            //保存数据
            runOnThread(new CurrentDeviceStorage.AddTask(newDevice));
            triggerDevUpdateListener(new LocalDevPublic.LocalDevice(mCurrentDevice), type);
        }
    }

    @Override
    public void onRemove(DeviceClient devices) {

    }
}
