/*
 * Keeps one shared instance that listens for Wi-Fi connectivity and scan-result broadcasts and
 * passes scan results to registered listeners on the main thread. The constructor registers the
 * receiver and queues a connectivity check, and connectivity broadcasts are debounced through
 * handler into the connected flag. A scan-results broadcast is forwarded only while
 * isWifiScanEnable is set: the list goes through handler to triggerCallBack, which posts to
 * mUiHandler, and another scan is requested 2 s later. registerWifiScanListener also schedules
 * mScanRunnable, which can re-deliver cached results every 3 s. destroy unregisters the receiver
 * and drops all pending work.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WifiScanManager {

    static final String TAG = "WifiScanManager";

    private WifiManager mWifiManager;

    private Context mContext;

    private List<WifiScanListener> mWifiScanListeners;

    private static WifiScanManager sInstance;

    /**
     * Holds one of the STATE_SCAN_* values; it reaches STATE_SCAN_SUCCEED whenever a
     * getScanResults call here returns a non-empty list.
     */
    private int mScanState;

    /** 没有触发过扫描 */
    private static final int STATE_SCAN_INIT = 0;

    /** 暂时没权限 */
    private static final int STATE_SCAN_NO_CALLBACK = 1;

    /** 没权限 */
    private static final int STATE_SCAN_NO_PERMISSION = 2;

    private static final int STATE_SCAN_SUCCEED = 3;

    /**
     * Message codes for handler: a state change rereads connectivity, a scan result carries its
     * list in obj, and a scan start asks WifiManager for a fresh scan.
     */
    private static final int MSG_WIFI_STATE_CHANGE = 1;

    private static final int MSG_WIFI_SCAN_RESULT = 2;

    private static final int MSG_START_WIFI_SCAN = 3;

    /**
     * Written only by notifyWiFiStateChange and read by hasScanResultPermission to decide whether
     * to scan at all.
     */
    private boolean connected;

    /**
     * Set by startScan and cleared by stopScan, destroyInternal, or losing the last listener;
     * while false, scan-result broadcasts are dropped.
     */
    private boolean isWifiScanEnable;

    /**
     * Stores the application context, so the receiver registered in the constructor is tied to
     * that context rather than to the caller's component.
     */
    public static WifiScanManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiScanManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The static instance is cleared after this, so a later getInstance creates a new object with
     * its own registered receiver.
     */
    public static void destroy() {
        if (sInstance != null) {
            sInstance.destroyInternal();
            sInstance = null;
        }
    }

    private WifiScanManager(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(wifiStateReceiver, intentFilter);
        // Queues an immediate check so connected reflects the current network without waiting for
        // the first broadcast.
        handler.sendEmptyMessage(MSG_WIFI_STATE_CHANGE);
        Log.i(TAG, "init");
    }

    /**
     * When connected, this starts a scan and reads the cached results: a non-empty list gives
     * SUCCEED and true, an empty one gives NO_CALLBACK and false. When not connected it gives INIT
     * and false without scanning. Calling startScan also sets isWifiScanEnable, so later
     * broadcasts are forwarded.
     */
    public boolean hasScanResultPermission() {
        if (connected) {
            startScan();
            mScanState = STATE_SCAN_NO_CALLBACK;
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            if (!scanResults.isEmpty()) {
                mScanState = STATE_SCAN_SUCCEED;
            }
        } else {
            mScanState = STATE_SCAN_INIT;
        }
        return mScanState == STATE_SCAN_SUCCEED;
    }

    public void startScan() {
        isWifiScanEnable = true;
        mWifiManager.startScan();
    }

    /**
     * Only clears the flag; an already queued MSG_START_WIFI_SCAN still triggers one more scan.
     */
    public void stopScan() {
        isWifiScanEnable = false;
    }

    /**
     * A duplicate listener is not added twice. The cached results go at once to this listener
     * only, and mScanRunnable is scheduled 3000 ms out with its counter reset to 0 first.
     */
    public void registerWifiScanListener(final WifiScanListener wifiScanListener) {
        checkListeners();
        startScan();
        if (!mWifiScanListeners.contains(wifiScanListener)) {
            mWifiScanListeners.add(wifiScanListener);
        }
        List<ScanResult> results = mWifiManager.getScanResults();

        triggerCallBack(results, wifiScanListener);

        mUiHandler.postDelayed(mScanRunnable, 3000);
        manualScanIndex = 0;
    }

    /**
     * Counts runs of mScanRunnable since the last registration; past 5 the runnable stops
     * reposting itself.
     */
    private int manualScanIndex;

    /**
     * A null listener means every registered listener gets the same list. Posting to the main
     * looper makes every onScanResult call run on the main thread, whichever thread calls this.
     */
    private void triggerCallBack(List<ScanResult> results, WifiScanListener wifiScanListener) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wifiScanListener != null) {
                    wifiScanListener.onScanResult(results);
                } else {
                    if (mWifiScanListeners != null) {
                        for (WifiScanListener listener : mWifiScanListeners) {
                            listener.onScanResult(results);
                        }
                    }
                }
            }
        });
    }

    /**
     * It acts only while manualScanIndex is 5 or less and the scan flag is false. With listeners
     * present, it delivers the cached results to all of them and reposts itself, so it runs at
     * most at 3, 6, 9, 12 and 15 s. A scan-results broadcast removes it.
     */
    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            manualScanIndex++;
            if (manualScanIndex <= 5 && !isWifiScanEnable) {
                if (WifiScanManager.this.mWifiScanListeners != null && !WifiScanManager.this.mWifiScanListeners.isEmpty()) {
                    triggerCallBack(WifiScanManager.this.mWifiManager.getScanResults(), null);
                    mUiHandler.postDelayed(mScanRunnable, 3000);
                    Log.i(TAG, "triggerCallBack from runnable " + manualScanIndex);
                } else {
                    isWifiScanEnable = false;
                }
                return;
            }
        }
    };

    /**
     * Once the list is empty the flag is cleared, so later scan broadcasts are ignored until
     * startScan is called again.
     */
    public void unregisterWifiStateListener(WifiScanListener wifiScanListener) {
        checkListeners();
        mWifiScanListeners.remove(wifiScanListener);
        if (mWifiScanListeners.isEmpty()) {
            isWifiScanEnable = false;
        }
    }

    private void checkListeners() {
        if (mWifiScanListeners == null) {
            mWifiScanListeners = new ArrayList<>();
        }
    }

    /**
     * Wi-Fi counts as connected only when the TYPE_WIFI NetworkInfo exists and reports
     * isConnected; every other case marks it disconnected.
     */
    private void notifyWiFiStateChange() {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifiConnected = false;
        if (wifi != null && wifi.isConnected()) {
            mWifiManager.getConnectionInfo();
            onWiFiConnected();
            wifiConnected = true;
        }
        if (!wifiConnected) {
            onWiFiDisconnected();
        }
    }

    private void onWiFiConnected() {
        Log.i(TAG, "onWiFiConnected");
        connected = true;
    }

    private void onWiFiDisconnected() {
        Log.i(TAG, "onWiFiDisconnected");
        connected = false;
    }

    /**
     * Runs on handler's thread and forwards the list to all listeners through the main-thread post
     * in triggerCallBack.
     */
    private void onWiFiScanResult(List<ScanResult> results) {
        Log.i(TAG, "onWiFiScanResult:" + (results == null ? "null" : results.size()));
        triggerCallBack(results, null);
    }

    /**
     * Debounces the check: several connectivity broadcasts arriving within 100 ms collapse into
     * one notifyWiFiStateChange call.
     */
    private void wifiStateChange() {
        handler.removeMessages(MSG_WIFI_STATE_CHANGE);
        handler.sendEmptyMessageDelayed(MSG_WIFI_STATE_CHANGE, 100);
    }

    /**
     * A Handler built without an explicit Looper binds to the constructing thread's Looper, so
     * getInstance must first run on a thread that has one. Unknown codes return false.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_STATE_CHANGE:
                    notifyWiFiStateChange();
                    break;
                case MSG_WIFI_SCAN_RESULT:
                    onWiFiScanResult((List<ScanResult>) msg.obj);
                    break;
                case MSG_START_WIFI_SCAN:
                    mWifiManager.startScan();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    private Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Both connectivity actions lead to the same debounced check. A scan-results broadcast first
     * cancels mScanRunnable, even when the flag is false, so polling stops once a real result
     * arrives.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                    || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                wifiStateChange();
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                mUiHandler.removeCallbacks(mScanRunnable);
                if (!isWifiScanEnable) {
                    return;
                }
                Log.i(TAG, "triggerCallBack from BroadcastReceiver");
                List<ScanResult> results = mWifiManager.getScanResults();
                if (!results.isEmpty()) {
                    mScanState = STATE_SCAN_SUCCEED;
                }
                // This broadcast is still delivered, to an empty list, but clearing the flag makes
                // the next one return early.
                if (mWifiScanListeners == null || mWifiScanListeners.isEmpty()) {
                    isWifiScanEnable = false;
                }
                // Drops any older undelivered result, so only the newest list reaches listeners.
                handler.removeMessages(MSG_WIFI_SCAN_RESULT);
                Message resultMsg = Message.obtain(handler, MSG_WIFI_SCAN_RESULT, results);
                handler.sendMessage(resultMsg);
                // This calls WifiManager directly, so it leaves the flag alone. While the flag
                // stays set, each result broadcast schedules the next scan, which keeps a scan
                // loop running about every 2 s plus the scan time.
                handler.sendEmptyMessageDelayed(MSG_START_WIFI_SCAN, 2000);
            }
        }
    };

    /**
     * Removing every pending message and callback ends both the 2 s rescan loop and the polling
     * runnable, and clearing the flag makes any late broadcast return early.
     */
    public void destroyInternal() {
        mContext.unregisterReceiver(wifiStateReceiver);
        handler.removeCallbacksAndMessages(null);
        mUiHandler.removeCallbacksAndMessages(null);
        isWifiScanEnable = false;
    }

    public interface WifiScanListener {
        void onScanResult(List<ScanResult> results);
    }
}
