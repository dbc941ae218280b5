/*
 * Static factory that hides the concrete pair controller classes. createController and
 * createWifiPairController both return a new WiFiPairController, while BLE pairing gets the
 * manager-based BLEPairController rather than the service-based controller.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.content.Context;

import com.yunos.tvhelper.ui.dongle.pair.controller.IBLEPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.IWifiPairController;

/**
 * 配网对象工厂
 *
 */
public class PairControllerFactory {
    private PairControllerFactory() {}

    public static IWifiPairController createController(Context context) {
        return new WiFiPairController(context);
    }

    public static IBLEPairController createBLEPairController(Context context) {
        return new BLEPairController(context);
    }

    public static IWifiPairController createWifiPairController(Context context) {
        return new WiFiPairController(context);
    }
}
