/*
 * Stands in for Settings.Secure.getString. Whatever the key, it returns the Android ID from
 * TelephonyManagerUtil, read with a Context fetched from GlobalContext.
 */
package com.youku.aop.assist.tools;

import android.content.Context;

import com.youku.phone.deviceinfo.TelephonyManagerUtil;

public class SettingsManager {
    public static String getString(String key) {
        System.out.println("android.provider.Settings.Secure.getString");
        Context ctx = GlobalContext.getContext(PackageManagerWrapper.class.getClassLoader());
        String result = TelephonyManagerUtil.getAndroidID(ctx);
        return result;
    }
}
