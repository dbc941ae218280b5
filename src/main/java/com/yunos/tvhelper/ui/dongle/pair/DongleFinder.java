/*
 * Starts a Bluetooth LE scan, when the device supports BLE and Bluetooth is on, together with a
 * Wi-Fi scan, and bounds them with a time limit. startFind stores the target name, limit and
 * callback, then posts two main-looper tasks at the limit: one sets isTimeout so the LE callback
 * returns at once, and one stops the LE scan. destroy stops the scan early.
 */
package com.yunos.tvhelper.ui.dongle.pair;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.yunos.tvhelper.ui.dongle.utils.BtUtils;

@TargetApi(18)
public class DongleFinder {
    private Context mContext;
    private String mTargetDevName;
    private BluetoothAdapter mBluetoothAdapter;
    private WifiManager mWifiManager;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private Callback mCallback;
    private int timeout;
    private boolean isTimeout;

    /**
     * Runs once the time limit of startFind has passed and stops the BLE scan.
     */
    private Runnable mWifiScanTask = new Runnable() {
        @Override
        public void run() {
            stop();
            return;
        }
    };

    /**
     * Posted before mWifiScanTask with the same delay, so on the shared main handler it runs
     * first.
     */
    private Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            isTimeout = true;
            return;
        }
    };

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (isTimeout) {
                return;
            }
        }
    };

    public DongleFinder(Context context) {
        mContext = context;
    }

    public interface Callback {
        void onFindSucceed();

        void onFindFail();
    }

    public void startFind(String targetDev, int maxTime, Callback callback) {
        mCallback = callback;
        mTargetDevName = targetDev;
        timeout = maxTime;

        if (BtUtils.isSupportBLE(mContext) && BtUtils.isBtOpen()) {
            // mBluetoothAdapter stays null when BLE is unavailable or Bluetooth is off, which stop
            // checks before stopping a scan.
            mBluetoothAdapter = DongleBlePairManager.getDefaultAdapter(mContext);
            mBluetoothAdapter.startLeScan(leScanCallback);
        }

        mWifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiManager.startScan();

        // Drops tasks from an earlier startFind so its limit cannot end this scan.
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.postDelayed(mTimeoutTask, maxTime);
        mUIHandler.postDelayed(mWifiScanTask, maxTime);
    }

    private void stop() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    public void destroy() {
        stop();
    }
}
