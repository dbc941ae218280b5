/*
 * Decides once, when the class loads, whether the UPS v2 path and v2 compression are on, and
 * caches both as static flags that the getters return. Marker files on external storage override
 * the remote switch for v2, and only a remote value of exactly 1 turns either flag on. The
 * compression flag is further limited by device memory the first time isUpsV2Compress(Context)
 * runs.
 */
package com.youku.playerservice.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;

import java.io.File;

public class UpsSwitch {
    public static final String  TAG               = "UpsSwitch";
    private static boolean  sUseUpsV2       = false;
    /**
     * Package-private; true when either marker file exists, which makes the static block skip the
     * remote v2 switch.
     */
    static boolean
            hasHackFile     = false;
    private static boolean sUpsV2Compress = false;
    /**
     * -1 means memory was not yet measured; any later value, including 0, stops the measurement
     * from running again.
     */
    private static long sMemSize = -1;

    private static final String UPS_SWITCH_ORANGE_NAMESPACE   = "ups_v2_switch";
    private static final String UPS_SWITCH_ORANGE_CONFIG      = "ups_v2_switch";
    private static final String UPS_V2_COMPRESS_ORANGE_NAMESPACE = "ups_v2_compress";
    private static final String UPS_V2_COMPRESS_ORANGE_CONFIG = "ups_v2_compress";
    private static final String DEFAULT_CONFIG = "0";

    static {
        // upsv2 is checked first, so if both marker files exist, v2 is enabled.
        if (new File("/sdcard/upsv2").exists()) {
            sUseUpsV2 = true;
            hasHackFile = true;
        } else if (new File("/sdcard/upsv1").exists()) {
            sUseUpsV2 = false;
            hasHackFile = true;
        }
        if (!hasHackFile) {

            // orange开关管理
            sUseUpsV2 = obtainUpsV2Switch(UPS_SWITCH_ORANGE_CONFIG);
        }
        // Compression is read from remote config even when a marker file decided the v2 switch.
        sUpsV2Compress = obtainUpsV2Compress(UPS_V2_COMPRESS_ORANGE_CONFIG);
        Logger.d(TAG, "set sUseUpsV2: " + sUseUpsV2);
    }

    public static boolean isUseUpsV2(Context context) {
        return sUseUpsV2;
    }

    public static boolean isUseUpsV2() {
        return sUseUpsV2;
    }

    /**
     * Skips the memory check unless isUpsV2Compress(Context) has already run and overwritten the
     * field.
     */
    public static boolean isUpsV2Compress() { return sUpsV2Compress;}

    public static boolean isUpsV2Compress(Context context) {
        if(sMemSize < 0){
            sMemSize = getTotalMemory(context);
            // Example: 4,000,000,000 bytes gives 4000 > 3500 and keeps the flag; 3,000,000,000
            // gives 3000 and clears it for good. A result of 0 also clears it.
            sUpsV2Compress = sUpsV2Compress && sMemSize/1000000 > 3500;
            Logger.d(TAG, "getTotalMemory: " + sMemSize);
            Logger.d(TAG, "compress: " + sUpsV2Compress);
        }
        return sUpsV2Compress;
    }

    public static boolean isApkDebuggable(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean obtainUpsV2Switch(String namespace) {
        if (TextUtils.isEmpty(namespace)) {
            return false;
        }
        boolean switchCode = false;
        try {
            // The default "0" parses to 0, giving false. A non-numeric value throws inside the try
            // and also gives false.
            String orangeResult = OrangeConfigProxy.getInstance().getConfig(namespace, UPS_SWITCH_ORANGE_CONFIG, DEFAULT_CONFIG);
            int ret = Integer.parseInt(orangeResult);
            switchCode = (ret == 1);
            Logger.d(TAG, "orange config:" + ret);
        } catch (Exception e) {
            e.getMessage();
            Logger.e(TAG, "orange error");
        }
        return switchCode;
    }

    private static boolean obtainUpsV2Compress(String namespace) {
        if (TextUtils.isEmpty(namespace)) {
            return false;
        }
        boolean switchCode = false;
        try {
            String orangeResult = OrangeConfigProxy.getInstance().getConfig(namespace, UPS_V2_COMPRESS_ORANGE_CONFIG, DEFAULT_CONFIG);
            int ret = Integer.parseInt(orangeResult);
            switchCode = (ret == 1);
            Logger.d(TAG, "ups v2 compress orange config:" + ret);
        } catch (Exception e) {
            e.getMessage();
            Logger.e(TAG, "ups v2 compress orange error");
        }
        return switchCode;
    }

    @TargetApi(16)
    public static long getTotalMemory(Context context) {

        int API_LEVEL = Build.VERSION.SDK_INT;

        // Total memory is only read on API 16 and above. Below that the method returns 0, which
        // turns compression off.
        if (API_LEVEL >= 16) {
            MemoryInfo mi = new MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            if (mi.totalMem > 0) {
                return mi.totalMem;
            } else {
                return 0;
            }

        } else {

            return 0;
        }
    }

}
