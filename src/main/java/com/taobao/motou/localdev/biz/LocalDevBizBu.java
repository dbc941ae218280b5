/*
 * Implements ILocalDevApi as a LegoBundle by forwarding each call to one of two stores.
 * DongleLocalStorage holds bound devices, groups and bind listeners, and CurrentDeviceStorage
 * holds the current DeviceClient and the change listeners. The bundle lifecycle initialises the
 * dongle storage with the application context on create, starts it and registers the rename
 * callback on start, reverses both on stop, and destroys it on destroy. getCurrentSelectDevice
 * also moves a device saved in the older LocalDevice form into the current-device store.
 */
package com.taobao.motou.localdev.biz;

import android.util.Log;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.localdev.api.ILocalDevApi;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.probe.api.ProbePublic;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;

import java.util.List;

class LocalDevBizBu extends LegoBundle implements ILocalDevApi {
    private String tag() {
        return LogEx.tag(this);
    }

    static final String TAG = "ProbeBizBu";

    IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    @Override
    protected void onBundleCreate() {
        DongleLocalStorage.init(LegoApp.ctx());
    }

    @Override
    protected void onBundleDestroy() {
        DongleLocalStorage.destroy();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();
        DongleLocalStorage.getInstance().start();
        mDeviceBridge.registerRenameCallback(renameCallback);
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();
        DongleLocalStorage.getInstance().stop();
        mDeviceBridge.unregisterRenameCallback(renameCallback);
    }



    @Override
    public LocalDevPublic.LocalDevice getCurrentSelectDevice() {
        // Prefers the current DeviceClient; the dongle storage is consulted only when no current
        // device is held or restored.
        DeviceClient mDevice = getCurrentDevice();
        LocalDevPublic.LocalDevice device;

        if (mDevice != null) {
            device = new LocalDevPublic.LocalDevice(mDevice);
        } else {
            device = DongleLocalStorage.getInstance().getCurrentDevice();
            //处理下原来保存的数据
            if (device != null) {
                DmrDevice oldDevice = new DmrDevice();
                oldDevice.setFriendlyName(device.displayName);
                oldDevice.setApName(device.deviceName);
                oldDevice.setIp(device.ip);
                oldDevice.setUdn(device.uuid);
                oldDevice.setModelNumber(device.version);
                DeviceClient client = new DeviceClient();
                client.setClient(oldDevice);
                client.setSystemInfo(device.settingInfo);
                LogEx.i(TAG, "convert old data to new data,client=" + client);
                setCurrentDevice(client);
            }
        }
        return device;
    }

    @Override
    public LocalDevPublic.LocalDevice selectCurrentFromDeviceGroup() {
        return DongleLocalStorage.getInstance().selectCurrentFromDeviceGroup();
    }

    @Override
    public LocalDevPublic.LocalDeviceGroup getLocalDeviceGroup(String name) {
        return DongleLocalStorage.getInstance().getLocalDeviceGroup(name);
    }

    @Override
    public List<LocalDevPublic.LocalDevice> getAllLocalDevices() {
        return DongleLocalStorage.getInstance().getAllLocalDevices();
    }

    @Override
    public void registerDevBindListener(LocalDevPublic.DevBindListener listener) {
        DongleLocalStorage.getInstance().registerSelectDevListener(listener);
    }

    @Override
    public void unregisterDevBindListener(LocalDevPublic.DevBindListener listener) {
        DongleLocalStorage.getInstance().unregisterSelectDevListener(listener);
    }

    @Override
    public void registerDevChangeListener(LocalDevPublic.DevChangeListener listener) {
        CurrentDeviceStorage.getInstance().registerDevChangeListener(listener);
    }

    @Override
    public void unregisterDevChangeListener(LocalDevPublic.DevChangeListener listener) {
        CurrentDeviceStorage.getInstance().unregisterDevChangeListener(listener);
    }

    @Override
    public void loadLocalDevices(LocalDevPublic.LoadCallback callback) {
        DongleLocalStorage.getInstance().loadLocalList(true, callback);
    }

    @Override
    public void bindDevice(ProbePublic.Device device) {
        // A null probe device is ignored. The bind time is set to now, and the DLNA UUID becomes
        // the local device's uuid.
        if (device == null) {
            return;
        }
        LocalDevPublic.LocalDevice dev = new LocalDevPublic.LocalDevice();
        dev.displayName = device.displayName;
        dev.deviceName = device.deviceName;
        dev.ip = device.getIp();
        dev.lastTime = System.currentTimeMillis();
        dev.version = device.motouVersion;
        dev.uuid = device.dlnaUUID;
        DongleLocalStorage.getInstance().bindDevice(dev);
    }

    @Override
    public void bindDevice(String name, DeviceClient client) {
        // Converts the client first, then replaces its device name with the given name.
        LocalDevPublic.LocalDevice dev = DongleLocalStorage.toDongleDevice(client);
        dev.deviceName = name;
        DongleLocalStorage.getInstance().bindDevice(dev);
    }

    @Override
    public void bindDevice(LocalDevPublic.LocalDevice selectDevice) {
        DongleLocalStorage.getInstance().bindDevice(selectDevice);
    }

    @Override
    public void unbindDevice() {
        DongleLocalStorage.getInstance().unbindCurrentDevice();
        // The current device is the bound one (getCurrentSelectDevice moves a binding there), so it goes too.
        CurrentDeviceStorage.getInstance().clearCurrentDevice();
    }

    @Override
    public void selectDevice(LocalDevPublic.LocalDevice device) {
        DongleLocalStorage.getInstance().selectDevice(device);
    }

    /**
     * 设置当前选择的设备
     */
    @Override
    public void setCurrentDevice(DeviceClient device) {
        CurrentDeviceStorage.getInstance().setCurrentDevice(device);
    }

    @Override
    public DeviceClient getCurrentDevice() {
        return CurrentDeviceStorage.getInstance().getCurrentDevice();
    }



    private DevRenameCallback renameCallback = new DevRenameCallback() {
        @Override
        public void onRename(String newName) {
            // Calling getCurrentSelectDevice here can also trigger the migration above. A rename
            // with no current device is dropped, and an empty name is then ignored by rename.
            LocalDevPublic.LocalDevice mDevice = getCurrentSelectDevice();
            if (mDevice != null) {
                Log.i(TAG, "onRename newName:" + newName + " from:" + mDevice.displayName);
                CurrentDeviceStorage.getInstance().rename(newName);
            }
        }
    };
}
