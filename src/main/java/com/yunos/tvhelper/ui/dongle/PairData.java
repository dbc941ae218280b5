/*
 * Holds the values a pairing flow needs: the pairing mode (BLE or Wi-Fi), device names and
 * addresses, Wi-Fi and hotspot credentials, and result and option flags. It travels as a
 * Serializable under the "pairData" key, written by saveBundle and read by restoreBundle. Helper
 * methods derive the shown name, the pairing hotspot name and a colon-separated MAC.
 */
package com.yunos.tvhelper.ui.dongle;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 记录配网过程中需要的数据
 */
public class PairData implements Serializable {
    public static final int PAIR_MODE_BLE = 0; // 蓝牙配网
    public static final int PAIR_MODE_WIFI = 1; // WiFi配网

    public int pairMode;
    public String deviceName; // 设备名
    public String displayName; // 用户设置的名字
    public String newDisplayName; // 用户修改的名字
    public String deviceIP; // 设备IP
    public String deviceMac;
    public int wifiSecurity; // wifi加密方式
    public String wifiSSID;
    public String wifiSecret; // wifi密码
    public String apSsid; // wifi热点
    public String apSecret; // 热点密码
    public boolean isNewPair; // 是否是新配网设置
    public int resultReason; // 配网结果
    public boolean supportRename; // 是否支持起名
    public boolean openBt; // 是否打开蓝牙
    public String wifiMac; // 设备wifi MAC
    public boolean hotelMode; // 是否是hotel模式

    /**
     * A non-empty user-edited name wins; otherwise displayName is returned, even when it is null
     * or empty.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(newDisplayName)) {
            return newDisplayName;
        }
        return displayName;
    }

    /**
     * For deviceName "abc" this gives "abc-pz". A null deviceName yields "null-pz" through string
     * concatenation.
     */
    public String getDonglePairApName() {
        return deviceName + "-pz";
    }

    public String getDongleHotelName() {
        return deviceName;
    }

    /**
     * Splits deviceMac into pairs joined by colons: "a1b2c3" gives "a1:b2:c3". With an odd length
     * the last single character is not included: "a1b2c" gives "a1:b2". An empty or null MAC
     * returns null.
     */
    public String getFormatMac() {
        if (TextUtils.isEmpty(deviceMac)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int length = deviceMac.length();
        for (int i = 0; i < length; i++) {
            if (i < length - 1 && i % 2 == 0) {
                if (i > 0) {
                    sb.append(":");
                }
                sb.append(deviceMac.substring(i, i + 2));
            }
        }

        return sb.toString();
    }

    /**
     * Always returns true. The bundle must not be null.
     */
    public boolean saveBundle(Bundle bundle) {
        bundle.putSerializable("pairData", this);
        return true;
    }

    /**
     * Returns null for a null bundle or when no "pairData" entry exists. The cast assumes the
     * entry was stored by saveBundle.
     */
    public static PairData restoreBundle(Bundle bundle) {
        return null == bundle ? null : (PairData) bundle.getSerializable("pairData");
    }
}
