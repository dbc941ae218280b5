/*
 * Observer notified when a device client is added, updated or removed.
 */
package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.DeviceClient;

public interface IDeviceObserver {
    void onAdded(final DeviceClient dev);
    void onUpdate(final DeviceClient dev);
    void onRemove(final DeviceClient dev);
}
