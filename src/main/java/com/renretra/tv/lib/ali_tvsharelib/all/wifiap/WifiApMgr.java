/*
 * Listens for the system's hotspot state broadcast, keeps the latest state in mStat and passes
 * each change to registered listeners. createInst registers the receiver in the constructor.
 * freeInstIf unregisters it and asserts that every listener has been removed by then. Until the
 * first broadcast arrives the state reads DISABLED, and getWifiApCfg returns a config only while
 * the state is ENABLED.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.wifiap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.annotation.Nullable;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.util.LinkedList;

/**
 * Tracks the phone's own hotspot through the system's AP state broadcast.
 */
public class WifiApMgr {
    private static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /**
     * Base of the state codes in the broadcast extra; subtracting it gives the index into
     * WifiApStat.
     */
    private static final int WIFI_AP_STATE_DISABLING = 10;

    private static WifiApMgr mInst;
    private LinkedList<WifiApDef.IWifiApStatListener> mListeners = new LinkedList<>();
    private WifiApDef.WifiApStat mStat = WifiApDef.WifiApStat.DISABLED;

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new WifiApMgr();
    }

    /**
     * The instance is cleared before closeObj, so getInst no longer returns it during teardown.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            WifiApMgr tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static WifiApMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    private WifiApMgr() {
        LogEx.i(tag(), "hit");
        SharelibCtx.ctx().registerReceiver(mReceiver, new IntentFilter(ACTION_WIFI_AP_STATE_CHANGED));
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        SharelibCtx.ctx().unregisterReceiver(mReceiver);
        AssertEx.checkEmptyArr(mListeners.toArray(), "wifi ap listener");
    }

    /**
     * The listener hears the current state at once.
     */
    public void registerListener(WifiApDef.IWifiApStatListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));
        mListeners.add(listener);
        listener.onWifiApStatChange(mStat);
    }

    public void unregisterListenerIf(WifiApDef.IWifiApStatListener listener) {
        AssertEx.logic(null != listener);
        mListeners.remove(listener);
    }

    public WifiApDef.WifiApStat getWifiApStat() {
        return mStat;
    }

    /**
     * Null when the hotspot is off or its config can't be read.
     */
    @Nullable
    public WifiConfiguration getWifiApCfg() {
        if (WifiApDef.WifiApStat.ENABLED != mStat) {
            return null;
        }
        try {
            WifiManager wm = (WifiManager) SharelibCtx.ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getWifiApConfiguration is called by reflection, so a missing method or a refused
            // call lands in the catch and yields null.
            return (WifiConfiguration) WifiManager.class.getMethod("getWifiApConfiguration").invoke(wm);
        } catch (Exception e) {
            LogEx.w(tag(), "get wifi ap cfg failed: " + e.toString());
            return null;
        }
    }

    /**
     * Field initializers run before the constructor body, so mReceiver is already set when the
     * constructor registers it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 11, which gives index 1, DISABLED. For 13, 13 - 10 = 3
            // gives ENABLED, and any code outside 10 to 14 becomes FAILED.
            int idx = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WIFI_AP_STATE_DISABLING + 1) - WIFI_AP_STATE_DISABLING;
            WifiApDef.WifiApStat[] stats = WifiApDef.WifiApStat.values();
            mStat = idx >= 0 && idx < stats.length ? stats[idx] : WifiApDef.WifiApStat.FAILED;
            LogEx.i(tag(), "wifi ap stat: " + mStat);
            // Listeners are called over an array copy, so one may unregister itself during its
            // callback.
            for (Object listener : mListeners.toArray()) {
                ((WifiApDef.IWifiApStatListener) listener).onWifiApStatChange(mStat);
            }
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }
}
