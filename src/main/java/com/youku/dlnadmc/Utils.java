/*
 * Static helpers for normalising and validating Wi-Fi SSIDs, checking device names and product
 * strings, and comparing two objects while allowing nulls.
 */
package com.youku.dlnadmc;

import android.os.Build;
import android.text.TextUtils;

import java.util.regex.Pattern;

class Utils {
    public static final String UNKNOWN_SSID = "<unknown ssid>";
    public static final String HOTEL_MODE_DONGLE_IP = "192.168.49.1";

    public static String formalizeWiFiSSID(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        // Below API 17 the SSID is returned untouched. From 17 on, a value wrapped in double
        // quotes loses them, so Home in quotes becomes Home, while a lone quote character of
        // length 1 stays as it is.
        if (Build.VERSION.SDK_INT < 17) {
            return ssid;
        }
        return (!TextUtils.isEmpty(ssid) && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith
                ("\"")) ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public static boolean validSSID(String ssid) {
        String formalSSID = formalizeWiFiSSID(ssid);
        return !TextUtils.isEmpty(formalSSID) && !formalSSID.equals(UNKNOWN_SSID);
    }

    public static boolean isDongleName(String deviceName) {
        if (TextUtils.isEmpty(deviceName))
            return false;
        // Matches the whole string: motou followed by two to five digits in parentheses.
        // motou(1234) matches, while motou(1) and xmotou(12) do not.
        String pattern = "motou\\([0-9]{2,5}\\)";
        return Pattern.matches(pattern, deviceName);

    }

    public static boolean supportMultiGet(String product) {
        return isMTDlna(product);
    }

    public static boolean isMTDlna(String product) {
        return !TextUtils.isEmpty(product) && product.startsWith("V");
    }

    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        return obj1 != null && obj1.equals(obj2);
    }
}
