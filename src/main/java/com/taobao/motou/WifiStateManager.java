/*
 * Tracks whether the device is on Wi-Fi, tells registered listeners when that changes, and caches
 * the connected SSID. Two broadcast receivers each schedule the same message 200 ms ahead and
 * replace any pending one. One handles connectivity and network-state actions, the other
 * location-provider changes. Bursts of broadcasts therefore collapse into one check. That check
 * runs on the main thread, compares the live state with the last reported one, and notifies
 * listeners only on a change. Listener list edits and notifications all run as posts on the
 * main-thread handler, so the list is only touched on that thread.
 */
package com.taobao.motou;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WifiStateManager {
    static final String TAG = "WifiStateManager";

    /**
     * Single shared instance, created by the first getInstance call and cleared by destroy.
     */
    private static WifiStateManager sInstance;
    private Context mContext;
    private List<WifiStateListener> mWifiStateListeners;

    /**
     * Cached SSID, read by getConnectedSSID and reloadSSID. It is nulled whenever the connection
     * state flips, so the next read fetches it again.
     */
    private String mConnectedSSID;
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;

    public interface WifiStateListener {
        void onWifiChange(boolean connected);
    }

    /**
     * The first call builds the instance from the application context and registers both
     * receivers. Later calls return that instance and ignore the argument.
     */
    public static WifiStateManager getInstance(Context cxt) {
        if (sInstance == null) {
            sInstance = new WifiStateManager(cxt.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Unregisters both receivers and drops the instance, so a later getInstance registers anew.
     */
    public static void destroy() {
        if (sInstance != null) {
            sInstance.destroyInternal();
            sInstance = null;
        }
    }

    /**
     * Field initializers, including both receivers and mStateHandler, run before this body, so the
     * receivers already exist when registered here. The location permission is sampled once here;
     * getConnectedSSID notices if it is granted later.
     */
    private WifiStateManager(Context cxt) {
        mContext = cxt;

        Context hostContext = mContext.getApplicationContext();
        mWifiManager = (WifiManager) hostContext.getSystemService(Context.WIFI_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        cxt.registerReceiver(mWifiStateReceiver, intentFilter);

        mLocationManager = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
        IntentFilter intentGpsFilter = new IntentFilter();
        intentGpsFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        mContext.registerReceiver(mGpsMonitor, intentGpsFilter);
        mLocationPermissionGranted = PermissionUtil.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
        Log.i(TAG, "init");
    }

    private static final int MSG_WIFI_STATE_CHANGE = 1;
    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that constructs the
     * singleton, and that thread must have one. It turns the debounced message into a notify-all
     * check through triggerCallBack(null).
     */
    protected final Handler mStateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_STATE_CHANGE :
                    triggerCallBack(null);
                    return true;
                default : {
                    return false;
                }
            }
        }
    });

    private BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive action:" + action);
            // Removing any pending message before sending restarts the 200 ms window. For example,
            // three broadcasts 50 ms apart yield a single check 200 ms after the last one.
            mStateHandler.removeMessages(MSG_WIFI_STATE_CHANGE);
            Message msg = mStateHandler.obtainMessage(MSG_WIFI_STATE_CHANGE);
            mStateHandler.sendMessageDelayed(msg, 200);
        }
    };

    private final BroadcastReceiver mGpsMonitor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The provider flags are only logged. The change is handled like a connectivity
            // broadcast, rerunning the Wi-Fi check after the same delay.
            boolean isGpsEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Log.i(TAG, "mGpsMonitor gpsProviderEnable:" + isGpsEnabled + " networkProviderEnable:" + isNetworkEnabled);
            mStateHandler.removeMessages(MSG_WIFI_STATE_CHANGE);
            Message msg = mStateHandler.obtainMessage(MSG_WIFI_STATE_CHANGE);
            mStateHandler.sendMessageDelayed(msg, 200);
        }
    };

    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Last connection state reported to listeners. It starts false, so a first check that finds
     * Wi-Fi counts as a change.
     */
    private boolean isConnect = false;
    
    /**
     * Posts to the main thread, and a listener already in the list is not added twice. The
     * listener then gets the current state at once through triggerCallBack, even if nothing
     * changed.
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
     * With a null listener this is the debounced notify-all path, and it returns early unless the
     * live state differs from isConnect. With a listener it always reports, but only to that one
     * listener. On a change, both this class's SSID and the reflected cache are cleared so the
     * next read fetches the new network.
     */
    private void triggerCallBack(final WifiStateListener wifiStateListener) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean connected = isWifiConnected();
                boolean changed = isConnect != connected;
                if (!changed && wifiStateListener == null) {
                    return;
                }

                if (changed) {
                    clearCacheSSID();
                    mConnectedSSID = null;
                }

                isConnect = connected;
                LogEx.i(TAG, "triggerCallBack connected:" + isConnect + " wifiInfo:" + getWifiInfo());

                List<WifiStateListener> list = mWifiStateListeners;
                if (wifiStateListener != null) {
                    wifiStateListener.onWifiChange(isConnect);
                } else if (list != null) {
                    for(WifiStateListener listener : list) {
                        listener.onWifiChange(isConnect);
                    }
                }
            }
        });
    }

    /**
     * Removal is posted to the main thread like registration, so it runs after any register call
     * posted earlier from the same thread.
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

    private void checkListeners() {
        if (mWifiStateListeners == null) {
            mWifiStateListeners = new ArrayList<WifiStateListener>();
        }
    }

    /**
     * Wi-Fi counts as connected if the active network is a connected Wi-Fi network. Failing that,
     * it still counts if the Wi-Fi network itself reports connected while another network is
     * active. The ConnectivityManager is fetched lazily and kept; if it cannot be obtained, the
     * answer is false.
     */
    public boolean isWifiConnected() {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (mConnectivityManager == null) {
            LogEx.w(TAG, "isWifiConnected ConnectivityManager null");
            return false;
        }
        NetworkInfo activeNetInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetInfo.isConnected();
        if (connected) {
            LogEx.i(TAG, "isWifiConnected true, activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI");
            return true;
        }

        NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null && info.isConnected()) {
            LogEx.i(TAG, "isWifiConnected true,  getNetworkInfo.isConnected() true");
            return true;
        }

        return false;
    }

    public boolean isWifiEnabled() {
        boolean ret = false;
        if (mWifiManager != null) {
            ret = mWifiManager.isWifiEnabled();
        }
        return ret;
    }

    /**
     * Returns null when no WifiManager was obtained.
     */
    public WifiInfo getWifiInfo() {
        if (mWifiManager == null) {
            return null;
        }

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo;
    }

    private long mLastGetSSIDTime;

    /**
     * Reads the SSID now, bypassing the 60 s cache, and restarts the cache timer. Off Wi-Fi it
     * returns an empty string. If no WifiInfo is available, it returns the previous cached value,
     * which may be null.
     */
    public String reloadSSID() {
        if (isWifiConnected()) {
            mLastGetSSIDTime = System.currentTimeMillis();
            WifiInfo wifiInfo = getWifiInfo();
            if (wifiInfo != null) {
                mConnectedSSID = DevicesUtils.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(wifiInfo));
                LogEx.i(TAG, "getConnectedSSID " + mConnectedSSID);
            }
            return mConnectedSSID;
        }
        return "";
    }

    /**
     * Returns an empty string off Wi-Fi. Otherwise the SSID is reread when the cache is empty,
     * older than 60 s, or holds UNKNOWN_SSID while location permission has just been found
     * granted. Example: after a read at t=0 s, a call at t=30 s returns the cache and a call at
     * t=61 s reads again.
     */
    public String getConnectedSSID() {
        if (isWifiConnected()) {
            long now = System.currentTimeMillis();
            boolean needRefreshSSID = false;
            // UNKNOWN_SSID is treated as the result of missing location permission. Once the
            // permission appears, the cached placeholder is discarded, and setting the flag makes
            // this recheck happen only once.
            if (TextUtils.equals(mConnectedSSID, UNKNOWN_SSID)) {
                if (!mLocationPermissionGranted) {
                    if (PermissionUtil.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        clearCacheSSID();
                        mLocationPermissionGranted = true;
                        needRefreshSSID = true;
                    }
                }
            }

            if (TextUtils.isEmpty(mConnectedSSID)
                    || now - mLastGetSSIDTime > 60 * 1000 || needRefreshSSID) {
                mLastGetSSIDTime = now;
                WifiInfo wifiInfo = getWifiInfo();
                if (wifiInfo != null) {
                    mConnectedSSID = DevicesUtils.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(wifiInfo));
                    LogEx.i(TAG, "getConnectedSSID " + mConnectedSSID);
                }
            }
            return mConnectedSSID;
        }
        return "";
    }

    /**
     * Whether coarse location permission was seen as granted. It is set at construction and can
     * only change from false to true, in getConnectedSSID.
     */
    private boolean mLocationPermissionGranted;
    private LocationManager mLocationManager;
    public static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * Nulls a static SSID field on another class through reflection, so that class's cached value
     * is dropped too. If the class or field is absent, the failure is logged and ignored.
     */
    private void clearCacheSSID() {
        try {
            Class<?> clazz = Class.forName("com.youku.phone.deviceinfo.WifiInfoUtil");
            Field field = clazz.getDeclaredField("SSID");
            field.setAccessible(true);
            field.set(null, null);
            LogEx.i(TAG, "clearCacheSSID succeed");
        } catch (Throwable throwable) {
            Log.w(TAG, "clearCacheSSID error", throwable);
        }
    }

    // 打开wifi功能
    public void openWifi() {
        // Does nothing when no WifiManager was obtained, and the result of setWifiEnabled is not
        // checked.
        if (mWifiManager != null) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Returns 0 when no WifiManager exists; otherwise WifiSecurityUtil decides from the current
     * connection info.
     */
    public int getWifiSecurity() {
        if (mWifiManager == null) {
            return 0;
        }
        return WifiSecurityUtil.getCurrentNetworkSecurity(mWifiManager, getWifiInfo());
    }

    /**
     * Unregisters both receivers from the context they were registered on. It is only reached
     * through destroy, which then clears sInstance, so one instance is not unregistered twice.
     */
    private void destroyInternal() {
        LogEx.i(TAG, "destroyInternal");
        mContext.unregisterReceiver(mWifiStateReceiver);
        mContext.unregisterReceiver(mGpsMonitor);
    }
}
