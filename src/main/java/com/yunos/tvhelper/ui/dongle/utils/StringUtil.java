package com.yunos.tvhelper.ui.dongle.utils;

/**
 * The charset the dongle should use for an SSID.
 */
public class StringUtil {

    /**
     * Android decodes SSIDs as UTF-8; bytes that are no UTF-8 come out as U+FFFD, which here means
     * the router names its network in the other common charset, GBK.
     */
    public static String getEncoding(String ssid) {
        // A null SSID is treated as UTF-8.
        if (ssid != null && ssid.indexOf('\uFFFD') >= 0) {
            return "GBK";
        }
        return "UTF-8";
    }
}
