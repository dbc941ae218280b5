/*
 * Returns the hardware serial. When Utils.isOpen is set, the value is cached behind a class-wide
 * lock; otherwise it is read again on each call.
 */
package com.youku.phone.deviceinfo;

import android.os.Build;
import android.text.TextUtils;

/**
 * device information access
 */
public class DeviceInfoUtil {

    private static boolean isGetSerial;

    private static String mDeviceSerial = "";

    /**
     * the serial number of the hardware
     */
    public static String getSerial() {
        Utils.Trace("getSerial");

        // In forbidden mode it returns an empty string without reading or setting the cache.
        if (Utils.getForbidden()) {
            return "";
        }

        if (isGetSerial && Utils.isOpen) {
            return mDeviceSerial;
        }

        synchronized (DeviceInfoUtil.class) {
            if (isGetSerial && Utils.isOpen) {
                return mDeviceSerial;
            }

            try {
                // On API 26 and above, Build.getSerial can throw SecurityException if the app
                // lacks phone-state permission. The catch below turns that into an empty serial.
                if (Build.VERSION.SDK_INT >= 26) {
                    mDeviceSerial = Build.getSerial();
                } else {
                    mDeviceSerial = Build.SERIAL;
                }
                if (TextUtils.isEmpty(mDeviceSerial)) {
                    // fall back to the system property
                    mDeviceSerial = Utils.getSystemPropertyByReflect("ro.serialno");
                }
            } catch (Throwable ex) {
                mDeviceSerial = "";
            } finally {
                // The flag is set even after a failure, so an empty serial is cached as well.
                isGetSerial = true;
            }

            return mDeviceSerial;
        }
    }

}
