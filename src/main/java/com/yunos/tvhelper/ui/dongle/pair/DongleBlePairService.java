/*
 * Runs Bluetooth LE network pairing for a dongle inside a started Android service and reports the
 * outcome by broadcast. startPair starts the service with the Wi-Fi SSID and password;
 * onStartCommand hands them to a DongleBlePairManager created in onCreate and starts
 * configuration. The manager calls back into the service, which broadcasts PAIR_ACTION carrying
 * PAIR_SUCCEED or PAIR_FAIL, and stops itself when the manager signals the end. stopPair cancels
 * through a broadcast to the receiver registered in onCreate rather than through a service intent.
 */
package com.yunos.tvhelper.ui.dongle.pair;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

public class DongleBlePairService extends Service implements DongleBlePairManager.PairCallBack {
    private static final String TAG = "DongleBlePairService";
    private BroadcastReceiver stopReceiver;
    private static final int OPTION_PAIR = 1;
    private static final int OPTION_CANCEL = 2;
    private static final String EXTRA_OPTION = "extra_option";
    private static final String EXTRA_SSID = "extra_ssid";
    private static final String EXTRA_PASSWORD = "extra_password";
    public static final String EXTRA_PAIR_RESULT = "extra_pair_result";
    public static final String BLE_OPTION_ACTION = "com.yunos.tv.dongle.action.BLE_OPTION_ACTION";
    public static final int PAIR_SUCCEED = 1;
    public static final int PAIR_FAIL = 2;
    public static final String PAIR_ACTION = "com.yunos.tv.dongle.action.BLE_PAIR";
    private DongleBlePairManager blePairManager;

    public DongleBlePairService() {
        // Built in the constructor so it exists before onCreate registers it; onDestroy
        // unregisters it.
        stopReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    int option = intent.getIntExtra(EXTRA_OPTION, -1);
                    // Only a cancel stops the manager, but any non-null BLE_OPTION_ACTION intent
                    // stops the service.
                    if (option == OPTION_CANCEL) {
                        if (blePairManager != null) {
                            blePairManager.stop();
                        }
                    }
                    stopSelf();
                    Log.i(TAG, "onReceive option = " + option);
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        blePairManager = new DongleBlePairManager(this);
        blePairManager.setCallBack(this);
        IntentFilter stopFilter = new IntentFilter(BLE_OPTION_ACTION);
        registerReceiver(stopReceiver, stopFilter);
        Log.i(TAG, "onCreate");
    }

    public static boolean startPair(Context context, String ssid, String password) {
        Log.i(TAG, "startPair");
        // An empty SSID returns false without starting the service; the password is passed on as
        // given.
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        Intent i = new Intent(context, DongleBlePairService.class);
        i.putExtra(EXTRA_OPTION, OPTION_PAIR);
        i.putExtra(EXTRA_SSID, ssid);
        i.putExtra(EXTRA_PASSWORD, password);
        context.startService(i);
        return true;
    }

    public static void stopPair(Context context) {
        Log.i(TAG, "stopPair");
        // Sent as a broadcast, so it only reaches a running service whose receiver is registered;
        // otherwise it has no effect.
        Intent it = new Intent(BLE_OPTION_ACTION);
        it.putExtra(EXTRA_OPTION, OPTION_CANCEL);
        context.sendBroadcast(it);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent; that, and any option other than
        // OPTION_PAIR, is ignored.
        if (intent != null && blePairManager != null) {
            int option = intent.getIntExtra(EXTRA_OPTION, -1);
            Log.i(TAG, "onStartCommand option = " + option);
            if (option == OPTION_PAIR) {
                String ssid = intent.getStringExtra(EXTRA_SSID);
                String password = intent.getStringExtra(EXTRA_PASSWORD);
                blePairManager.setTargetNetworkConfiguration(ssid, password, -1, false);
                blePairManager.startConfigNetWork();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onPairFail(int mode, Exception e) {
        Log.i(TAG, "onPairFail " + e);
        Intent it = new Intent(DongleBlePairService.PAIR_ACTION);
        // Receivers read EXTRA_PAIR_RESULT; the exception is only logged and the mode is not
        // passed on.
        it.putExtra(DongleBlePairService.EXTRA_PAIR_RESULT, PAIR_FAIL);
        sendBroadcast(it);
    }

    @Override
    public void onPairSucceed(int mode, String ssid, String boxIp, int encType) {
        Log.i(TAG, "onPairSucceed");
        Intent it = new Intent(DongleBlePairService.PAIR_ACTION);
        // ssid, boxIp and encType are not put in the broadcast, so receivers learn only that
        // pairing succeeded.
        it.putExtra(DongleBlePairService.EXTRA_PAIR_RESULT, PAIR_SUCCEED);
        sendBroadcast(it);
    }

    @Override
    public void onPairEnd() {
        // Stops the manager before stopping the service; onDestroy then destroys it.
        if (blePairManager != null) {
            blePairManager.stop();
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        if (blePairManager != null) {
            blePairManager.destroy();
        }
        // Matches the registration in onCreate.
        unregisterReceiver(stopReceiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
