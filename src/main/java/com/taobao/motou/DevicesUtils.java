/*
 * Static helpers built on the LegoApp application context and system services. They normalize and
 * check Wi-Fi SSIDs, give the screen size, convert between dp and px, and match dongle names. They
 * also open the Wi-Fi and location settings screens, show or hide the soft keyboard, and check
 * whether a location provider is on.
 */
package com.taobao.motou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.yunos.lego.LegoApp;

import java.util.regex.Pattern;

/**
 * wifi utils
 *
 */
public class DevicesUtils {
    public static final String HOTEL_MODE_DONGLE_IP = "192.168.49.1";
    public static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * 格式化SSID
     *
     * @param wifiSSID
     * @return
     */
    public static String formalizeWiFiSSID(String wifiSSID) {
        if (TextUtils.isEmpty(wifiSSID))
            return "";

        // Only on API 17 and later is one surrounding pair of double quotes removed, e.g.
        // "\"Home\"" becomes "Home". The length check keeps a lone quote character, which both
        // starts and ends with a quote, from being treated as a pair.
        if (Build.VERSION.SDK_INT >= 17) {
            if (!TextUtils.isEmpty(wifiSSID)) {
                if (wifiSSID.length() > 1 && wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")) {
                    wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
                }
            }
        }
        return wifiSSID;
    }

    public static boolean validSSID(String ssid) {
        ssid = formalizeWiFiSSID(ssid);
        // False for null, empty, or the placeholder "<unknown ssid>" once quotes are stripped.
        return !(TextUtils.isEmpty(ssid) || ssid.equals    (UNKNOWN_SSID));
    }


    public static Rect getScreenSize()  {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        Rect size = new Rect();
        size.set(0, 0, metrics.widthPixels, metrics.heightPixels);
        return size;
    }

    public static int dip2px(int dipValue)    {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: at density 1.5, 15 dp gives 22.5 + 0.5 =
        // 23 px.
        return (int)(dipValue * scale + 0.5);
    }

    public static int px2dip(int pxValue)    {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 23 px at density 1.5 is 15.33 + 0.5, truncated to 15 dp.
        return (int)(pxValue / scale + 0.5f);
    }

    /**
     * 判断dongle名字是否规范
     *
     * @param name
     * @return
     */
    public static boolean isDongleName(String name) {
        if (TextUtils.isEmpty(name))
            return false;

        // The whole name must match, e.g. "motou(1234)" passes while "motou(1)" and
        // "motou(123456)" do not.
        return Pattern.matches("motou\\([0-9]{2,5}\\)", name);
    }

    public static void gotoWifiSetting(Context context) {
        try {
            context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            return;
        } catch (Exception ex) {
        }

        // Reached only when the plain action intent threw; it retries with the settings app's
        // explicit activity and ignores a second failure.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.WIFI_SETTINGS");
            intent.setClassName("com.android.settings",
                    "com.android.settings.Settings$WifiSettingsActivity");
            context.startActivity(intent);
        } catch (Exception e) {
            ;
        }
    }

    public static void showIME(Context who, EditText et) {
        try {
            InputMethodManager imm = (InputMethodManager) who
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(et, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideInputMethod(View v, Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves showing a keyboard that the user opened explicitly; any
            // exception, such as a null view, is only printed.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isLocationServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True when either the GPS or the network provider is enabled.
        return gps || network;
    }

    public static void startOpenLocation(Activity context, int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The outcome returns to this activity's onActivityResult with requestCode.
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The size and density helpers read through the application context, so they need no caller
     * context.
     */
    static private Context getContext() {
        return LegoApp.ctx();
    }
}
