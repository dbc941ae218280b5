/*
 * Host-side callbacks that supply Wi‑Fi rows and the current network, and receive the chosen one.
 */
package com.yunos.tvhelper.ui.dongle.data;

import java.util.List;

public interface WifiListener {
    /**
     * 获取wifi列表
     */
    List<WifiData> onGetSsidList();

    /**
     * 获取当前连接的wifi的ssid
     */
    WifiData onGetCurrentSsid();

    /**
     * 选择某个ssid
     */
    void onSelectSsid(WifiData ssid);
}
