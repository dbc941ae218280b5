/*
 * Bluetooth helpers. BLE support needs API level 18 or higher, a default adapter, a non-null
 * context and the bluetooth_le system feature; isBtOpen reports whether a default adapter exists
 * and is enabled.
 */
package com.yunos.tvhelper.ui.dongle.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

public class BtUtils {
    public static boolean isSupportBLE(Context context) {
        final int API = getAndroidOSVersion();
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        return !(API < 18 || bluetoothAdapter == null || context == null) && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    /**
     * Parses the string Build.VERSION.SDK; a value that is not a number yields 0, which makes
     * isSupportBLE return false.
     */
    public static int getAndroidOSVersion() {
        int osVersion = 0;
        try {
             osVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return osVersion;
    }

    public static boolean isBtOpen() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter == null ? false : bluetoothAdapter.isEnabled();
    }
}
