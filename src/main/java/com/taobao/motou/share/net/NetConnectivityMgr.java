/*
 * Tracks whether the device is on Wi-Fi, mobile data or no network and pushes every recomputed
 * state to registered listeners. The single instance is built on first use by the holder class. It
 * reads ConnectivityManager from the LegoApp context, computes the current type once, then
 * registers a receiver for CONNECTIVITY_ACTION broadcasts. Each broadcast recomputes mCurrentType
 * through the pre-Lollipop or Lollipop-and-newer path and calls every listener with the result,
 * whether or not the type actually changed. New listeners get the cached type at once, so they
 * need not query it first.
 */
package com.taobao.motou.share.net;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;

import java.util.ArrayList;
import java.util.List;

public class NetConnectivityMgr {
    private final String TAG = "NetConnectivityMgr";

    /**
     * Wi-Fi wins over mobile when both are connected, and NONE covers every other case, since only
     * the WIFI and MOBILE network types are checked.
     */
    public enum ConnectivityType {
        WIFI,
        MOBILE,
        NONE,
    }

    /**
     * Compared with Build.VERSION.SDK_INT; 21 is the Lollipop API level, where
     * ConnectivityManager.getAllNetworks first exists.
     */
    private final int LOLLIPOP = 21;

    private ConnectivityManager mConnectivityMgr;
    private List<IConnectivityChangeListener> mConnectivityListeners;
    /**
     * Starts as NONE and is first set in the constructor, before the receiver is registered.
     */
    private ConnectivityType mCurrentType = ConnectivityType.NONE;
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action)) {
                handleConnectivityChanged();
            }
            else {
                LogEx.i(TAG, "action=" + action + " is not " + ConnectivityManager.CONNECTIVITY_ACTION);
            }
        }
    };

    private NetConnectivityMgr() {
        mConnectivityMgr = (ConnectivityManager)LegoApp.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Must follow the service lookup because both type checks read mConnectivityMgr.
        // mConnectivityListeners is still null here, so this first computation notifies nobody.
        handleConnectivityChanged();
        registerReceiver();
    }

    public static NetConnectivityMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ConnectivityType getCurrentType() {
        return mCurrentType;
    }

    /**
     * Creates the list on first use and ignores null and duplicate listeners. It then calls any
     * non-null listener once with mCurrentType, even one that was already registered.
     */
    public void registerConnectivityListener(IConnectivityChangeListener listener) {
        if (mConnectivityListeners == null) {
            mConnectivityListeners = new ArrayList<>();
        }

        if (listener != null && !mConnectivityListeners.contains(listener)) {
            mConnectivityListeners.add(listener);
        }

        // call back current connective status
        if (listener != null) {
            listener.onConnectivityChanged(mCurrentType);
        }
    }

    /**
     * Removing a listener that was never added, or calling this before any registration, does
     * nothing.
     */
    public void unregisterConnectivityListener(IConnectivityChangeListener listener) {
        if (mConnectivityListeners != null) {
            mConnectivityListeners.remove(listener);
        }
    }

    public boolean isWiFiConnected() {
        return mCurrentType == ConnectivityType.WIFI;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        LegoApp.ctx().registerReceiver(mConnectivityReceiver, filter);
    }

    /**
     * Runs on the constructor's thread the first time, then on whatever thread delivers the
     * broadcast. A receiver registered without a handler is called on the main thread.
     */
    private void handleConnectivityChanged() {
        // under Android 5.0 or not
        if (Build.VERSION.SDK_INT < LOLLIPOP) {
            mCurrentType = getConnectivityTypeUnderApi21();
        }
        else {
            mCurrentType = getConnectivityTypeApi21OrNewer();
        }

        if (mConnectivityListeners != null) {
            for (IConnectivityChangeListener listener: mConnectivityListeners) {
                listener.onConnectivityChanged(mCurrentType);
            }
        }
    }

    /**
     * Asks for the WIFI and MOBILE networks by type. A connected Wi-Fi network returns at once, so
     * MOBILE results only when Wi-Fi is absent or not connected.
     */
    private ConnectivityType getConnectivityTypeUnderApi21() {
        ConnectivityType type = ConnectivityType.NONE;

        NetworkInfo netWorkInfo = mConnectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netWorkInfo != null && netWorkInfo.isConnected()) {
            type = ConnectivityType.WIFI;
        }
        else {
            netWorkInfo = mConnectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netWorkInfo != null && netWorkInfo.isConnected()) {
                type = ConnectivityType.MOBILE;
            }
        }

        return type;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityType getConnectivityTypeApi21OrNewer() {
        ConnectivityType type = ConnectivityType.NONE;

        // Walks every network. The loop stops at the first connected Wi-Fi one, while a connected
        // mobile one only sets a flag, so networks [mobile, wifi] still give WIFI.
        Network[] networks = mConnectivityMgr.getAllNetworks();
        if (networks != null) {
            boolean hasWiFi = false;
            boolean hasMobile = false;
            for (Network network: networks) {
                NetworkInfo networkInfo = mConnectivityMgr.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        hasWiFi = true;
                        break;
                    }
                    else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        hasMobile = true;
                    }
                }
            }

            if (hasWiFi) {
                type = ConnectivityType.WIFI;
            }
            else if (hasMobile) {
                type = ConnectivityType.MOBILE;
            }
        }

        return type;
    }

    public interface IConnectivityChangeListener {
        void onConnectivityChanged(ConnectivityType type);
    }

    /**
     * Loaded by the JVM on the first getInstance call, so the constructor's service lookup and
     * receiver registration run then, exactly once, under class-initialisation locking.
     */
    private static class SingletonHolder {
        private static final NetConnectivityMgr INSTANCE = new NetConnectivityMgr();
    }
}
