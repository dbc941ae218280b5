/*
 * Reads the SSID and BSSID of the current Wi-Fi connection and opens the system Wi-Fi settings
 * screen. Both readers share one WifiManager, fetched when the class is loaded. They accept a
 * value only when the supplicant state is COMPLETED and the string is non-empty, and otherwise
 * return the given failover; the no-argument forms supply a fixed placeholder. Errors are logged
 * and swallowed rather than thrown.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;

public class WifiUtil {

    public static final String WIFI_SSID_FAILOVER = "NO_WIFI_SSID";


    public static String getSSID() {
        return getSSID(WIFI_SSID_FAILOVER);
    }

    public static String getSSID(String failover) {
        String ret = null;

        try {
            WifiInfo wifi_info = mWifiMgr.getConnectionInfo();
            if (null == wifi_info) {
                LogEx.w("", "null wifi connection info");
            }
            else if (wifi_info.getSupplicantState() != SupplicantState.COMPLETED) {
                LogEx.w("", "unexpected supplicant state: " + wifi_info.getSupplicantState());
            }
            else {
                // The SSID is read through an external helper class that takes the platform
                // WifiInfo.
                String ssid = com.youku.aop.assist.tools.WifiInfo.getSSID(wifi_info);

                if (StrUtil.isValidStr(ssid)) {
                    ret = ssid;
                }
            }
        }
        catch (Exception e) {
            LogEx.e("", "get ssid exception: " + e);
        }

        // A null info, a wrong state, an empty name and a caught exception all end here and return
        // the failover.
        if (!StrUtil.isValidStr(ret)) {
            LogEx.e("", "failed to get wifi ssid");
            ret = failover;
        }

        return ret;
    }

    public static final String WIFI_BSSID_FAILOVER = "NO_WIFI_BSSID";

    public static String getBSSID() {
        return getBSSID(WIFI_BSSID_FAILOVER);
    }

    public static String getBSSID(String failover) {
        String ret = null;

        try {
            WifiInfo wifi_info = mWifiMgr.getConnectionInfo();
            if (null == wifi_info) {
                LogEx.w("", "null wifi connection info");
            }
            else if (wifi_info.getSupplicantState() != SupplicantState.COMPLETED) {
                LogEx.w("", "unexpected supplicant state: " + wifi_info.getSupplicantState());
            }
            else {
                // The BSSID is read through the same external helper, and the same checks and
                // failover apply as for the SSID.
                String bssid = com.youku.aop.assist.tools.WifiInfo.getBSSID(wifi_info);

                if (StrUtil.isValidStr(bssid)) {
                    ret = bssid;
                }
            }
        }
        catch (Exception e) {
            LogEx.e("", "get bssid exception: " + e);
        }

        if (!StrUtil.isValidStr(ret)) {
            LogEx.e("", "failed to get wifi bssid");
            ret = failover;
        }

        return ret;
    }

    public static void openWifiSettingsActivity(Activity activity) {
        try {
            Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // If starting the settings screen throws, for example when no activity handles the
            // intent, the exception is only logged.
            activity.startActivity(i);
        }
        catch (Exception e) {
            LogEx.e("", "open wifi setting failed: " + e.toString());
        }
    }

    /**
     * Initialized from SharelibCtx.ctx() when the class is first used, so that context must be set
     * before any WifiUtil call; the manager comes from the application context.
     */
    private static final WifiManager mWifiMgr
            = (WifiManager) SharelibCtx.ctx().getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);

}
