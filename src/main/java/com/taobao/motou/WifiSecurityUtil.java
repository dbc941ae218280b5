/*
 * Classifies the security of a Wi-Fi network as one of the SECURITY_ codes.
 * getCurrentNetworkSecurity finds the saved configuration for the connected network and passes it
 * to getSecurity, which checks its key management flags.
 */
package com.taobao.motou;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.List;

public class WifiSecurityUtil {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int SECURITY_INVALID = 4;

    public static int getCurrentNetworkSecurity(WifiManager manager, WifiInfo wifiInfo) {
        final String ssid = com.youku.aop.assist.tools.WifiInfo.getSSID(wifiInfo);
        if (!TextUtils.isEmpty(ssid)) {
            // Every quote is removed, not only a surrounding pair; saved SSIDs get the same
            // treatment so both sides compare alike.
            String validSSID = ssid.replace("\"", "");
            List<WifiConfiguration> existedWifiList = manager.getConfiguredNetworks();
            if (existedWifiList != null) {
                for (WifiConfiguration wifiConfiguration : existedWifiList) {
                    String netSSID = wifiConfiguration.SSID;
                    if(StrUtil.isValidStr(netSSID)) {
                        netSSID = netSSID.replace("\"", "");
                        // Both the SSID and the network id must match, so a saved network with the
                        // same name but another id is skipped.
                        if (validSSID.equals(netSSID) && wifiInfo.getNetworkId() == wifiConfiguration.networkId) {
                            //当前连接的wifi
                            return getSecurity(wifiConfiguration);
                        }
                    }
                }
            }
        }

        // Returned for an empty SSID, a null configured-network list, or no match.
        return SECURITY_INVALID;
    }

    public static int getSecurity(WifiConfiguration config) {
        // Checked in the order PSK, then EAP or 802.1X, then WEP; a config with none of these and
        // no first WEP key counts as open.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }
}
