/*
 * A base for pairing screens that all close on one broadcast. onCreate registers a receiver for
 * ACTION_PAIR_CLOSE, the receiver calls finish() when the broadcast arrives, and onDestroy
 * unregisters the receiver. Each subclass instance that is still alive closes when that action is
 * sent.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/**
 * Pairing screens close themselves when control opens after a pairing
 * (DongleStarter.openVideoControl sends "motou.pair.close.action").
 */
public class BasePairActivity extends BaseActivity {

    public static final String ACTION_PAIR_CLOSE = "motou.pair.close.action";

    private String tag() {
        return LogEx.tag(this);
    }

    private BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogEx.i(tag(), "pair close");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(ACTION_PAIR_CLOSE);
        // API 33 added the export flags for receivers registered at runtime. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mCloseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCloseReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // onCreate always registers the receiver, so this call always has a matching registration.
        // Skipping it would leak the receiver past the activity.
        unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }
}
