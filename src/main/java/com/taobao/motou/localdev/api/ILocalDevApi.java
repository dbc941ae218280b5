/*
 * Declares the local device operations that callers reach through LocalDevApiBu.api(). These cover
 * loading and listing known devices, selecting and binding the current device, and registering
 * bind and change listeners. bindDevice accepts a probed device, a LocalDevice, or an IP paired
 * with its DeviceClient.
 */
package com.taobao.motou.localdev.api;

import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.probe.api.ProbePublic;

import java.util.List;

public interface ILocalDevApi {
    void loadLocalDevices(LocalDevPublic.LoadCallback cb);

    void selectDevice(LocalDevPublic.LocalDevice device);

    LocalDevPublic.LocalDeviceGroup getLocalDeviceGroup(final String tag);

    List<LocalDevPublic.LocalDevice> getAllLocalDevices();

    LocalDevPublic.LocalDevice getCurrentSelectDevice();

    LocalDevPublic.LocalDevice selectCurrentFromDeviceGroup();

    void registerDevBindListener(LocalDevPublic.DevBindListener aListener);

    void unregisterDevBindListener(LocalDevPublic.DevBindListener aListener);

    void registerDevChangeListener(LocalDevPublic.DevChangeListener aListener);

    void unregisterDevChangeListener(LocalDevPublic.DevChangeListener aListener);

    void bindDevice(final ProbePublic.Device device);

    void bindDevice(LocalDevPublic.LocalDevice device);

    void bindDevice(final String deviceIp, final DeviceClient deviceClient);

    DeviceClient getCurrentDevice();

    void setCurrentDevice(final DeviceClient device);

    void unbindDevice();
}
