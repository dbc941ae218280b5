package com.yunos.tvhelper.ui.dongle.pair.controller;

/**
 * Contract for pairing a dongle over BLE: set the target and network first, then call startPair
 * once and destroy when done.
 */
public interface IBLEPairController {
    public void setTargetDevice(String deviceName);

    public void setTargetNetworkConfiguration(String ssid, String secret, int security, boolean setToHotelMode);

    public void changeDevName(String devName);

    /**
     * Returns whether the pairing run could be started; the callback gets at most one result in
     * the shown implementations.
     */
    public boolean startPair(Callback pairCallback);

    public void destroy();

    public interface Callback {
        /**
         * when dongle has been pair
         *
         * @param pairResult {@link com.yunos.tvhelper.ui.dongle.pair.controller.Result}
         * @param dongleName 麋鹿芯片name
         * @param space      配置过程花费的时间
         */
        void onPairSucceed(int pairResult, String dongleName, int space);

        /**
         * when config wifi failed
         *
         * @param pairResult {@link com.yunos.tvhelper.ui.dongle.pair.controller.Result}
         */
        void onPairFail(int pairResult, Exception errorInfo);
    }
}
