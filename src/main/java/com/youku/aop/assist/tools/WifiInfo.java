package com.youku.aop.assist.tools;

import android.annotation.SuppressLint;
import android.content.Context;

import com.youku.phone.deviceinfo.WifiInfoUtil;

import java.net.NetworkInterface;

public class WifiInfo {
    public static String getMacAddress(android.net.wifi.WifiInfo wifiInfo) {
        System.out.println("WifiInfo.getMacAddress");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = WifiInfoUtil.getMacAddress(ctx);
        return result;
    }

    /**
     * Returns a fresh zero-length array, never null, so callers that index into it must check its
     * length first. The interface argument is not read.
     */
    public static byte[] getHardwareAddress(NetworkInterface networkInterface) {
        System.out.println("NetworkInterface.getHardwareAddress");
        byte[] result = new byte[0];
        return result;
    }

    /**
     * The MissingPermission suppression only silences lint; the value still comes from
     * WifiInfoUtil.
     */
    @SuppressLint("MissingPermission")
    public static String getSSID(android.net.wifi.WifiInfo wifiInfo) {
        System.out.println("WifiInfo.getSSID");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = WifiInfoUtil.getSSID(ctx);
        return result;
    }

    @SuppressLint("MissingPermission")
    public static String getBSSID(android.net.wifi.WifiInfo wifiInfo) {
        System.out.println("WifiInfo.getBSSID");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = WifiInfoUtil.getBSSID(ctx);
        return result;
    }
}
