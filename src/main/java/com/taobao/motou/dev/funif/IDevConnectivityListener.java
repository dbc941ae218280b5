package com.taobao.motou.dev.funif;

import com.taobao.motou.dev.model.DeviceClient;

/**
 * Link-level connect and disconnect events, reported before any signalling confirms them.
 */
public interface IDevConnectivityListener {

    /**
     *  物理层有一条可用链路，还没经过大局行为信令确认
     *
     *  @param dev        底层dmr设备
     */
    void onConnect(DeviceKey key, DeviceClient dev);

    /**
     *  物理层一条可用链路中断，还没经过大局行为信令确认
     *
     *  @param key        命中的设备键
     */
    void onDisconnect(DeviceKey key);

}
