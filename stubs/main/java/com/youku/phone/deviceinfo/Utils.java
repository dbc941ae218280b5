/*
 * Stand-in for the maker's device-info SDK switches and its system-property read: device info is never forbidden and never
 * cached (isOpen false), so each call reads it afresh.
 */
package com.youku.phone.deviceinfo;

import android.util.Log;

public class Utils {
    public static boolean isOpen = false;

    public static boolean getForbidden() {
        return false;
    }

    /** The system property's value through the hidden android.os.SystemProperties, "" on failure. */
    public static String getSystemPropertyByReflect(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class)
                    .invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static void Trace(String what) {
        Log.v("deviceinfo", what);
    }
}
