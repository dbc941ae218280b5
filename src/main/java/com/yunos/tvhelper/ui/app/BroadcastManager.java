/*
 * Process-wide singleton that remembers whether a device is connected and announces each change as
 * a local broadcast. Only receivers registered in this app get it. The flag is updated before the
 * broadcast is sent, so a receiver that later calls isDevConnect sees the new state.
 */
package com.yunos.tvhelper.ui.app;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.yunos.lego.LegoApp;

public class BroadcastManager {

    /**
     * This starts false, so isDevConnect reports no connection until showOrHiddenDevices is first
     * called.
     */
    private boolean mIsConnect;

    private BroadcastManager() { }

    public static BroadcastManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The parameter is inverted: passing true stores not connected and sends
     * action.device.disconnect, while false stores connected and sends action.device.connect.
     */
    public void showOrHiddenDevices(final boolean isDisconnect) {
        mIsConnect = !isDisconnect;
        String action = isDisconnect ?
                "action.device.disconnect" : "action.device.connect";
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(LegoApp.ctx()).sendBroadcast(intent);
    }

    public boolean isDevConnect() {return mIsConnect;}

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialization ensures this happens only once, even under concurrent calls.
     */
    private static class SingletonHolder {
        private static final BroadcastManager INSTANCE = new BroadcastManager();
    }
}
