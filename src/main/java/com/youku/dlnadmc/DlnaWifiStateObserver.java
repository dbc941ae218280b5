/*
 * Singleton that watches connectivity and Wi-Fi network-state broadcasts and tells registered
 * listeners whether Wi-Fi is connected. Each broadcast posts a message to mStateHandler 200 ms
 * later, which calls triggerCallBack(null). triggerCallBack then runs on the main thread, compares
 * the live state with the last recorded isConnect, and notifies every listener only when the state
 * changed. Registration, removal and notification all go through mUiHandler on the main looper, so
 * only that one thread touches the listener list. getInstance returns null until init has run.
 */
package com.youku.dlnadmc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youku.dlnadmc.api.MTDlnaApi;

import java.util.ArrayList;
import java.util.List;

class DlnaWifiStateObserver {
    static final String TAG = "DlnaWifiStateObserver";
    private static DlnaWifiStateObserver sInstance;
    private static final int MSG_WIFI_STATE_CHANGE = 1;

    /**
     * Built without a Looper argument, so it uses the Looper of the thread that constructs the
     * singleton. That thread must have a Looper, or the Handler constructor throws.
     */
    private final Handler mStateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false hands any other message on to the Handler's default handling.
            if (msg.what != MSG_WIFI_STATE_CHANGE) {
                return false;
            }
            // null selects broadcast mode: listeners are told only if the connected state changed.
            triggerCallBack(null);
            return true;
        }
    });

    private Context mContext;

    private WifiManager mWifiManager;
    private List<WifiStateListener> mWifiStateListeners;
    private ConnectivityManager mConnectivityManager;

    /**
     * Only the first call creates the instance and registers the receiver. Later calls are
     * ignored, even when they pass another Context.
     */
    public static void init(Context ctx) {
        if (sInstance == null) {
            sInstance = new DlnaWifiStateObserver(ctx);
        }
    }

    public static DlnaWifiStateObserver getInstance() {
        return sInstance;
    }

    public static void destroy() {
        if (sInstance != null) {
            sInstance.destroyInternal();
        }
    }

    /**
     * Each broadcast schedules its own message, so a burst is not merged. For example, broadcasts
     * at 0 ms and 50 ms lead to checks at 200 ms and 250 ms, and the second check notifies nobody
     * because the state no longer differs.
     */
    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = mStateHandler.obtainMessage(MSG_WIFI_STATE_CHANGE);
            mStateHandler.sendMessageDelayed(message, 200);
        }
    };

    /**
     * All listener-list access and all callbacks run on the main looper through this handler,
     * whichever thread calls in.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    private DlnaWifiStateObserver(Context ctx) {
        mContext = ctx;
        // WifiManager comes from the application Context, while the receiver is registered on ctx
        // itself and later unregistered from that same ctx.
        mWifiManager = (WifiManager) ctx.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        ctx.registerReceiver(mWifiStateReceiver, filter);
        MTLog.i(TAG, "init");
    }

    /**
     * Duplicates are skipped by contains, that is, by equals. The new listener receives the
     * current state right away, even if nothing changed.
     */
    public void registerWifiStateListener(final WifiStateListener wifiStateListener) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                checkListeners();
                if (!mWifiStateListeners.contains(wifiStateListener)) {
                    mWifiStateListeners.add(wifiStateListener);
                }
                triggerCallBack(wifiStateListener);
            }
        });
    }

    /**
     * Does not answer synchronously: the listener is called later on the main thread, with the
     * state at that moment.
     */
    public void requestState(WifiStateListener wifiStateListener) {
        triggerCallBack(wifiStateListener);
    }

    /**
     * Holds the last delivered state and starts false. While Wi-Fi stays down, the first broadcast
     * check notifies nobody; if Wi-Fi is already up, that first check counts as a change.
     */
    private boolean isConnect = false;

    private void triggerCallBack(final WifiStateListener wifiStateListener) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isConnected = isWifiConnected();
                // wifiInfo is read only for the log line.
                WifiInfo wifiInfo = getWifiInfo();
                boolean isStateChange = isConnect != isConnected;
                MTLog.i(TAG, "triggerCallBack connected:" + isConnected + " wifiInfo:" + wifiInfo);
                // A targeted call always delivers and also records the new state. A change first
                // seen here therefore reaches only that listener, and the next broadcast check
                // finds no difference.
                if (isStateChange || wifiStateListener != null) {
                    isConnect = isConnected;
                    final List<WifiStateListener> listeners = mWifiStateListeners;
                    if (wifiStateListener != null) {
                        wifiStateListener.onWifiStateChange(isConnect);
                    } else if (listeners != null) {
                        for (WifiStateListener listener : listeners) {
                            listener.onWifiStateChange(isConnect);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted like registration, so removal takes effect only after callbacks already queued on the
     * main thread have run, and the listener may still receive one of those.
     */
    public void unregisterWifiStateListener(final WifiStateListener wifiStateListener) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                checkListeners();
                mWifiStateListeners.remove(wifiStateListener);
            }
        });
    }

    /**
     * The list is created lazily on the main thread, the first time a listener is added or
     * removed.
     */
    private void checkListeners(){
        if (mWifiStateListeners == null) {
            mWifiStateListeners = new ArrayList<WifiStateListener>();
        }
    }

    /**
     * 判断WIFI网络是否可用
     */
    public boolean isWifiConnected() {
        // The ConnectivityManager is looked up from mContext and cached. If the lookup returns
        // null, it is tried again on the next call.
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (mConnectivityManager == null) {
            MTLog.w(TAG, "isWifiConnected ConnectivityManager null");
            return false;
        }
        // check whether the TYPE_WIFI is connected or not.
        NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
        // First case: the active network is Wi-Fi and is connected.
        if (activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) &&
                activeNetInfo.isConnected()) {
            if (MTDlnaApi.isEnableDebug()) {
                MTLog.i(TAG, "activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI " + activeNetInfo.getDetailedState());
            }
            return true;
        }

        // Fallback for when another network is active while Wi-Fi itself still reports connected.
        NetworkInfo wifiNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            if (MTDlnaApi.isEnableDebug()) {
                MTLog.i(TAG, "networkInfo.isConnected()");
            }
            return true;
        }

        return false;
    }

    /**
     * WIFI模块是否是可用的
     */
    public boolean isWifiEnabled() {
        // Reports false when no WifiManager could be obtained, not only when Wi-Fi is off.
        return mWifiManager != null ? mWifiManager.isWifiEnabled() : false;
    }

    public WifiInfo getWifiInfo() {
        return mWifiManager != null ? mWifiManager.getConnectionInfo() : null;
    }

    public String getConnectedSSID() {
        if (!isWifiConnected()) {
            return null;
        }

        WifiInfo wifiInfo = getWifiInfo();
        // The SSID comes from the aop WifiInfo wrapper, which reads it through WifiInfoUtil rather
        // than from wifiInfo. It then passes through Utils.formalizeWiFiSSID, and the result is
        // null if there is no WifiInfo.
        return wifiInfo != null ? Utils.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(wifiInfo)) : null;
    }

    public String getConnectedBSSID() {
        if (!isWifiConnected() ) {
            return null;
        }

        WifiInfo wifiInfo = getWifiInfo();
        // Takes the same path as the SSID, but the BSSID is returned without formalizeWiFiSSID.
        return wifiInfo != null ? com.youku.aop.assist.tools.WifiInfo.getBSSID(wifiInfo) : null;
    }

    private void destroyInternal() {
        MTLog.i(TAG, "destroyInternal");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
        // registered, so a second destroy fails here.
        mContext.unregisterReceiver(mWifiStateReceiver);
    }


    /**
     * Called on the main thread with the state that triggerCallBack computed.
     */
    public interface WifiStateListener {
        void onWifiStateChange(boolean connected);
    }
}
