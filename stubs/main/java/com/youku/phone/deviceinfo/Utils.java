/*
 * Stand-in for the maker's device-info SDK switches: device info is never forbidden and never
 * cached (isOpen false), so each call reads it afresh.
 */
package com.youku.phone.deviceinfo;

import android.util.Log;

public class Utils {
    public static boolean isOpen = false;

    public static boolean getForbidden() {
        return false;
    }

    public static void Trace(String what) {
        Log.v("deviceinfo", what);
    }
}
