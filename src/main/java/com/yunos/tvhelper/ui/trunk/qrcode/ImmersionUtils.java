/*
 * Reports whether the current device is on a fixed allowlist for immersion, which also requires
 * API 21 or later, and reads the system status bar height in pixels.
 */
package com.yunos.tvhelper.ui.trunk.qrcode;

import android.content.Context;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * some devices support  immersion
 */
public class ImmersionUtils {

	public static final String KEY_SUPPORT_IMMERSION = "scan_support_immersion";
	
    public static final String TAG = "ImmersionUtils";

    /**
     * Entries are "manufacturer/model" strings, matched exactly and case-sensitively.
     */
    private static Set<String> deviceSet = new HashSet<String>();
    
    
    static {
        deviceSet.add("HUAWEI/CLT-TL01");
        deviceSet.add("HUAWEI/COL-AL10");
        deviceSet.add("Xiaomi/MI 8 SE")   ;
        deviceSet.add("Xiaomi/MIX 2S")    ;
        deviceSet.add("vivo/vivo NEX A")  ;
        deviceSet.add("vivo/vivo Y83") ;
        deviceSet.add("HUAWEI/KNT-UL10") ;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // An id of 0 means the framework dimension was not found, so the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    
    public static boolean isSupportImmersion() {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        
        // Built in the same form as the set entries, e.g. "Xiaomi/MIX 2S".
        String model = Build.MANUFACTURER + "/" + Build.MODEL;

		return deviceSet.contains(model);
    }
}
