/*
 * Adapts DongleBlePairManager to IBLEPairController. The setters only store the target device, new
 * name and network settings, and startPair pushes them all to the manager before it starts network
 * configuration. The controller registers itself as the manager's callback and forwards at most
 * one success or failure to the caller's Callback, dropping later results and any result that
 * arrives after destroy. When the manager reports that pairing has ended, the controller destroys
 * itself.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller.imp;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.yunos.tvhelper.ui.dongle.pair.DongleBlePairManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.IBLEPairController;

/**
 * JELLY_BEAN_MR2 is API 18, the level where Android's Bluetooth Low Energy APIs first appear.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLEPairController implements IBLEPairController, DongleBlePairManager.PairCallBack {
    private static final String TAG = "BLEPairController";

    private DongleBlePairManager blePairManager;

    private String targetDevice;
    private String targetApSsid;
    private String targetApSecret;
    private int    security;
    private boolean hotelMode;

    private String targetRename;

    private Callback callBack;
    /**
     * Set by the first success or failure, even when that result was not forwarded, so no second
     * outcome ever reaches the caller.
     */
    private boolean hasResult;
    private boolean isDestroyed;
    private Context context;

    public BLEPairController(Context context) {
        this.context = context;
        blePairManager = new DongleBlePairManager(context);
        blePairManager.setCallBack(this);
    }

    @Override
    public void setTargetDevice(String targetDevice) {
        this.targetDevice = targetDevice;
    }

    @Override
    public void setTargetNetworkConfiguration(String targetApSsid, String targetApSecret, int security, boolean hotelModeEnabled) {
        this.targetApSsid = targetApSsid;
        this.targetApSecret = targetApSecret;
        this.security = security;
        this.hotelMode = hotelModeEnabled;
    }

    @Override
    public void changeDevName(String targetRename) {
        this.targetRename = targetRename;
    }

    @Override
    public boolean startPair(Callback callBack) {
        // The setters must run before this call, because their values reach the manager only here;
        // unset fields are passed on as null, or as 0 and false. The return value is whatever
        // startConfigNetWork reports.
        this.callBack = callBack;
        blePairManager.setTargetDevice(targetDevice);
        blePairManager.changeDeviceName(targetRename);
        blePairManager.setTargetNetworkConfiguration(targetApSsid, targetApSecret, security, hotelMode);
        return blePairManager.startConfigNetWork();
    }

    @Override
    public void destroy() {
        blePairManager.destroy();

        // Once this flag is set, results that still come from the manager are consumed without
        // calling the caller's Callback.
        isDestroyed = true;
    }

    @Override
    public void onPairSucceed(int pairResult, String dongleId, String dongleName, int space) {
        if (!hasResult) {
            if (!isDestroyed && callBack != null) {
                callBack.onPairSucceed(pairResult, dongleName, space);
            }
            hasResult = true;
        }
    }

    @Override
    public void onPairFail(int pairResult, Exception exception) {
        if (!hasResult) {
            if (!isDestroyed && callBack != null) {
                callBack.onPairFail(pairResult, exception);
            }
            hasResult = true;
        }
    }

    @Override
    public void onPairEnd() {
        // The manager signals the end of pairing, so the controller releases it through its own
        // destroy.
        destroy();
    }
}
