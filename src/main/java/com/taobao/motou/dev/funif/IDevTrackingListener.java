/*
 * Listener for device tracking. On success it receives the device with its metadata; on failure it
 * receives only the device.
 */
package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.MetaData;

public interface IDevTrackingListener {

    /**
     * 跟踪结果
     * @param dev
     * @param metaData
     */
    void onTrackingResult(DeviceClient dev, MetaData metaData);

    /**
     * 跟踪失败
     */
    void onTrackingFailed(DeviceClient dev);
}
