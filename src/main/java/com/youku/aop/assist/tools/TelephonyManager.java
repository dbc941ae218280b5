package com.youku.aop.assist.tools;

import android.content.Context;

import com.youku.phone.deviceinfo.TelephonyManagerUtil;

public class TelephonyManager {
    /**
     * getDeviceId is answered by the IMEI helper, so it returns the same value as getImei.
     */
    public static String getDeviceId(android.telephony.TelephonyManager telephonyManager) {
        System.out.println("TelephonyManager.getDeviceId");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = TelephonyManagerUtil.getImei(ctx);
        return result;
    }

    /**
     * slotIndex is ignored: every slot yields the single value that getImei(ctx) returns, so slots
     * 0 and 1 give the same string.
     */
    public static String getDeviceId(android.telephony.TelephonyManager telephonyManager, int slotIndex) {
        System.out.println("TelephonyManager.getDeviceId slotIndex");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = TelephonyManagerUtil.getImei(ctx);
        return result;
    }

    public static String getImei(android.telephony.TelephonyManager telephonyManager) {
        System.out.println("TelephonyManager.getImei");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = TelephonyManagerUtil.getImei(ctx);
        return result;
    }

    /**
     * As in the getDeviceId overload, slotIndex plays no part in the result.
     */
    public static String getImei(android.telephony.TelephonyManager telephonyManager, int slotIndex) {
        System.out.println("TelephonyManager.getImei slotIndex");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = TelephonyManagerUtil.getImei(ctx);
        return result;
    }

    public static String getMeid(android.telephony.TelephonyManager telephonyManager) {
        System.out.println("TelephonyManager.getMeid");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = TelephonyManagerUtil.getMeid(ctx);
        return result;
    }

    /**
     * slotIndex is ignored here too; every slot gets the same MEID.
     */
    public static String getMeid(android.telephony.TelephonyManager telephonyManager, int slotIndex) {
        System.out.println("TelephonyManager.getMeid slotIndex");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = TelephonyManagerUtil.getMeid(ctx);
        return result;
    }

    /**
     * The subscriber id comes from its own helper, TelephonyManagerUtil.getSubscriberId, and has
     * no slot overload.
     */
    public static String getSubscriberId(android.telephony.TelephonyManager telephonyManager) {
        System.out.println("TelephonyManager.getSubscriberId");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = TelephonyManagerUtil.getSubscriberId(ctx);
        return result;
    }
}
