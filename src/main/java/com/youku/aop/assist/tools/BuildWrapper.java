/*
 * Stands in for android.os.Build.getSerial(): it prints the platform call's name to stdout and
 * returns whatever DeviceInfoUtil.getSerial() gives.
 */
package com.youku.aop.assist.tools;

import com.youku.phone.deviceinfo.DeviceInfoUtil;

public class BuildWrapper {
    public static String getSerial() {
        System.out.println("android.os.Build.getSerial()");
        return DeviceInfoUtil.getSerial();
    }
}
