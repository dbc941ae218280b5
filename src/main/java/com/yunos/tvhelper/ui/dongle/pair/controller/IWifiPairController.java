package com.yunos.tvhelper.ui.dongle.pair.controller;

/**
 * Contract for pairing a dongle already reachable on the LAN, addressed by name, IP and MAC.
 */
public interface IWifiPairController {

    public void setTargetDevice(String deviceName, String deviceIp, String deviceMac);

    public void setReconnectAP(String network);

    public void setTargetNetworkConfiguration(String ssid, String secret, int security, boolean setToHotelMode);

    /**
     * Set target, reconnect AP and network configuration before calling this; returns whether
     * pairing started.
     */
    public boolean startPair(PairCallback pairCallback);

    public void destroy();

    public interface PairCallback {

        /**
         * when config wifi succeed
         *
         * @param dlnaIp
         */
        void onConfigSucceed(String dlnaIp, int space);

        /**
         * when config wifi failed or no dongle has been pair
         *
         * @param lanIp
         */
        void onConfigFail(int code, String lanIp);
    }
}
