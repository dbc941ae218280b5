package com.yunos.tvhelper.ui.dongle.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.List;

/**
 * Makes the phone join a Wi-Fi: WPA2 with a password, open without. Callers poll
 * WifiStateManager.getConnectedSSID() for the result. From API 29 an app can no longer enable
 * networks, so there it asks for the network with a WifiNetworkSpecifier and binds the process
 * to it while it is up; stop() (or joining a saved network) gives the request back.
 */
public class WifiAutoConnectManager {

    private final Context mContext;
    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;
    private String mRequestedSsid;
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    private String tag() {
        return LogEx.tag(this);
    }

    public WifiAutoConnectManager(Context context, WifiManager wifiManager) {
        // The application context lets this manager outlive the calling Activity without holding
        // on to it.
        mContext = context.getApplicationContext();
        mWifiManager = wifiManager;
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Repeated calls for the SSID already asked for do nothing while that request stands.
     */
    public void connect(String ssid, String password) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= 29) {
            // Only one request is held at a time. A different SSID drops the old request first
            // through stop().
            if (ssid.equals(mRequestedSsid) && mNetworkCallback != null) {
                return;
            }
            stop();
            WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
            if (!TextUtils.isEmpty(password)) {
                specifier.setWpa2Passphrase(password);
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier.build())
                    .build();
            // Set before the request so that the callback logs the right name.
            mRequestedSsid = ssid;
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    LogEx.i(tag(), "joined " + mRequestedSsid);
                    // A specifier network is not the default network. Binding routes this
                    // process's sockets over it.
                    mConnectivityManager.bindProcessToNetwork(network);
                }

                @Override
                public void onLost(Network network) {
                    // Once the network is lost, the process goes back to the default network.
                    mConnectivityManager.bindProcessToNetwork(null);
                }
            };
            LogEx.i(tag(), "request " + ssid);
            // The request stands until stop() unregisters the callback.
            mConnectivityManager.requestNetwork(request, mNetworkCallback);
        } else {
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration wants the SSID and passphrase quoted, e.g. MyNet becomes
            // "\"MyNet\"".
            config.SSID = "\"" + ssid + "\"";
            if (TextUtils.isEmpty(password)) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
            // An already saved entry is reused as it is. The config built above is only used when
            // adding a new one.
            int id = findConfigured(ssid);
            if (id < 0) {
                id = mWifiManager.addNetwork(config);
            }
            LogEx.i(tag(), "enable " + ssid + " id " + id);
            // true disables the other saved networks, so the phone picks this one.
            mWifiManager.enableNetwork(id, true);
            mWifiManager.reconnect();
        }
    }

    /**
     * Joins a network the phone already knows. From API 29 giving back the request for the
     * dongle's network lets the system return to its saved one.
     */
    public void connectOnlyExist(String ssid) {
        // On API 29 and later, ssid is not used; only the dongle request is given back.
        if (Build.VERSION.SDK_INT >= 29) {
            stop();
            return;
        }
        int id = findConfigured(ssid);
        if (id < 0) {
            // Callers must expect this exception when the network is not saved.
            throw new IllegalStateException("no saved network " + ssid);
        }
        mWifiManager.enableNetwork(id, true);
        mWifiManager.reconnect();
    }

    public void stop() {
        if (mNetworkCallback != null) {
            // Unbinding before unregistering keeps the process from staying pinned to a network
            // whose request is gone.
            mConnectivityManager.bindProcessToNetwork(null);
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
        // Cleared so that the next connect for the same SSID makes a fresh request.
        mRequestedSsid = null;
    }

    private int findConfigured(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                // Compared in the quoted form that connect saves. An entry stored without quotes
                // does not match.
                if (c.SSID != null && c.SSID.equals("\"" + ssid + "\"")) {
                    return c.networkId;
                }
            }
        }
        return -1;
    }
}
