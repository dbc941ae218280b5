/*
 * Device and system checks. getProperty reads Android system properties through reflection and
 * hands non-empty results to a BuildProperties instance consulted on later calls. isAppInstalled
 * asks the PackageManager, and the manufacturer checks compare Build.MANUFACTURER.
 */
package com.taobao.motou.share.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.taobao.motou.share.os.BuildProperties;

import java.lang.reflect.Method;

public class SysUtils {
    public static final String MANUFACTURER_HUAWEI = "HUAWEI";
    public static final String MANUFACTURER_SAMSUNG = "samsung";
    private static BuildProperties mBuildProperties = BuildProperties.getInstance();
    public static final String PACKAGE_NAME_HIMOVE = "com.huawei.himovie";

    @SuppressLint("PrivateApi")
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        if (mBuildProperties.get(key) == null) {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getProperty = clazz.getMethod("get", String.class);
                value = (String) getProperty.invoke(clazz, key);
                if (!TextUtils.isEmpty(value)) {
                    mBuildProperties.put(key, value);
                } else {
                    value = defaultValue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // no-op
            }
        } else {
            value = mBuildProperties.get(key);
        }
        return value;
    }

    /**
     * True only when PackageManager finds the package; a NameNotFoundException or an empty name
     * gives false.
     */
    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo info;
        PackageManager pm = AppUtil.getApplicationContext().getPackageManager();
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
            e.printStackTrace();
        }
        return info != null ? true : false;
    }

    /**
     * 是:华为设备且安装了华为视频应用
     * 否:非华为设备或未安装华为视频应用
     */
    public static boolean isHuaWei() {
        return MANUFACTURER_HUAWEI.equalsIgnoreCase(Build.MANUFACTURER) && isAppInstalled(PACKAGE_NAME_HIMOVE);
    }

    /**
     * Lowercases the manufacturer and matches by substring, so "Samsung" or any name containing
     * samsung passes.
     */
    public static boolean isSamsung(){
        String manufacturer = Build.MANUFACTURER;
        if(TextUtils.isEmpty(manufacturer)) return false;
        return manufacturer.toLowerCase().contains(MANUFACTURER_SAMSUNG);
    }
}
