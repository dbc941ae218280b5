/*
 * Implements IBLEPairController by handing pairing to DongleBlePairService and listening for a
 * broadcast with the outcome. The constructor registers the receiver, so each instance needs
 * exactly one destroy to unregister it. startPair sends only the stored SSID and secret to the
 * service and always returns true. Device name, rename, security and hotel mode are ignored. The
 * receiver turns result 1 into a success and result 2 into a failure.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.yunos.tvhelper.ui.dongle.pair.DongleBlePairService;
import com.yunos.tvhelper.ui.dongle.pair.controller.IBLEPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.Result;

public class BLEPairServiceController implements IBLEPairController {
    /**
     * This tag is the same one BLEPairController uses, so log lines from the two classes share it.
     */
    private static final String TAG = "BLEPairController";

    private Context context;

    private String targetApSsid;
    private String targetApSecret;

    private Callback callBack;
    private boolean hasResult;
    private boolean isDestroyed;


    public BLEPairServiceController(Context context) {
        this.context = context;
        context.registerReceiver(mPairReceive, new IntentFilter("com.yunos.tv.dongle.action.BLE_PAIR"));
    }

    @Override
    public void setTargetDevice(String deviceName) {

    }

    @Override
    public void setTargetNetworkConfiguration(String ssid, String secret, int security, boolean setToHotelMode) {
        this.targetApSsid = ssid;
        this.targetApSecret = secret;
    }

    @Override
    public void changeDevName(String devName) {

    }

    @Override
    public boolean startPair(Callback pairCallback) {
        this.callBack = pairCallback;
        DongleBlePairService.startPair(context, targetApSsid, targetApSecret);
        return true;
    }

    @Override
    public void destroy() {
        context.unregisterReceiver(mPairReceive);

        // The service is stopped only while no result broadcast has arrived, meaning pairing may
        // still be running.
        if (!hasResult) {
            DongleBlePairService.stopPair(context);
        }
        isDestroyed = true;
    }



    private BroadcastReceiver mPairReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after destroy are ignored.
            if (intent == null || isDestroyed)
                return;
            // A missing extra yields -1. Any value other than 1 or 2 still sets hasResult but
            // calls no callback.
            int result = intent.getIntExtra("extra_pair_result", -1);
            Log.i(TAG, "mPairReceive result = " + result);
            hasResult = true;
            if (callBack != null) {
                switch (result) {
                    // pairing succeeded
                    case 1:
                        // On success the callback gets a null dongle name and a fixed 60 for the
                        // elapsed time.
                        callBack.onPairSucceed(Result.CODE_RECEIVE_CONFIGURATION_OK, null, 60);
                        break;
                    // pairing failed
                    case 2:
                        // Every failure from the service is reported as CODE_WIFI_CONNECT_ERROR
                        // with no exception.
                        callBack.onPairFail(Result.CODE_WIFI_CONNECT_ERROR, null);
                        break;
                }
            }
        }
    };
}
