/*
 * Reads Wi-Fi identifiers (the device's own MAC, the gateway's MAC, and the connected network's
 * BSSID and SSID) and caches each in a static field. Every public getter returns "" when
 * Utils.getForbidden() is true. Otherwise it first registers one shared connectivity receiver,
 * then reuses the cached value unless that value is still null or Utils.isOpen is false, in which
 * case it queries again. The router MAC comes from the DHCP gateway address matched against the
 * kernel neighbour table, and connectivity broadcasts refresh it only after a getter has filled
 * it. Caught lookup failures become a zeroed MAC or an empty string.
 */
package com.youku.phone.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;

public class WifiInfoUtil {
    private static String macAddress;
    private static String wifiRouterMacAdress;
    private static String BSSID;
    private static String SSID;

    /**
     * Set once the receiver is registered; registration happens under the class lock, so
     * concurrent first calls register only once.
     */
    private static volatile boolean isHasReceiver = false;
    /**
     * Reacts to connectivity changes by recomputing the cached router MAC, so that value follows
     * network switches while the other cached fields do not.
     */
    private static BroadcastReceiver mNetBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWifiRouterMac(context);
        }
    };

    public static String getMacAddress(Context context) {
        Utils.Trace("getMacAddress");
        if (Utils.getForbidden())
            return "";
        registerReceiver(context);
        // Recomputes when nothing is cached yet or when Utils.isOpen is false; otherwise the first
        // result is returned on every later call.
        if (null == macAddress || !Utils.isOpen) {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    // From API 23 the address is read from the wlan0 network interface instead of
                    // WifiInfo; a missing interface gives the zeroed MAC.
                    NetworkInterface nif = NetworkInterface.getByName("wlan0");
                    if (nif == null) {
                        macAddress = "00:00:00:00:00:00";
                    } else {
                        // A null hardware address fails at macBytes.length and lands in the catch
                        // below, giving the zeroed MAC.
                        byte[] macBytes = nif.getHardwareAddress();
                        StringBuilder b = new StringBuilder();
                        for (int i = 0; i < macBytes.length; i++) {
                            byte b2 = macBytes[i];
                            // Each byte becomes two uppercase hex digits, with a colon after every
                            // byte but the last, e.g. bytes 0x0A, 0xFF give "0A:FF".
                            b.append(String.format("%02X%s", b2, (i < macBytes.length - 1) ? ":" : ""));
                        }
                        macAddress = b.toString();
                    }
                } catch (Throwable throwable) {
                    macAddress = "00:00:00:00:00:00";
                }
            } else {
                try {
                    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();

                    if (info != null) {
                        macAddress = info.getMacAddress();
                    }
                    // Both a null and an empty address from WifiInfo are replaced by the zeroed
                    // MAC.
                    if (TextUtils.isEmpty(macAddress)) {
                        macAddress = "00:00:00:00:00:00";
                    }
                } catch (Throwable e) {
                    macAddress = "00:00:00:00:00:00";
                }
            }
        }
        return macAddress;
    }

    public static String getWifiRouterMac(Context context) {
        Utils.Trace("getMacAddress");
        if (Utils.getForbidden())
            return "";

        registerReceiver(context);
        // A failed lookup is stored as "", which counts as cached, so while Utils.isOpen is true
        // it is only redone by a connectivity broadcast.
        if (null == wifiRouterMacAdress || !Utils.isOpen) {
            wifiRouterMacAdress = getSysWifiRouterMac(context);
            if (null == wifiRouterMacAdress) {
                wifiRouterMacAdress = "";
            }
        }
        return wifiRouterMacAdress;
    }

    private static void updateWifiRouterMac(Context context) {
        // Does nothing while the field is still null, leaving the first lookup to
        // getWifiRouterMac.
        if (null != wifiRouterMacAdress) {
            wifiRouterMacAdress = getSysWifiRouterMac(context);
            if (null == wifiRouterMacAdress) {
                wifiRouterMacAdress = "";
            }
        }
    }

    /**
     * Finds the gateway IP from DHCP, then scans "ip neigh show" output for a line starting with it
     * and takes the fifth whitespace-separated field as the MAC. Returns null on any failure or
     * when no line matches.
     */
    private static String getSysWifiRouterMac(Context context) {
        if (context == null) {
            return null;
        }
        String routerIp;
        InputStream procIn;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return null;
            }
            DhcpInfo info = wifi.getDhcpInfo();
            // formatIp treats the low byte of DhcpInfo.gateway as the first octet of the dotted
            // address.
            routerIp = formatIp(info.gateway);

            Process proc = Runtime.getRuntime().exec("ip neigh show");
            // Waits for the command to exit before its output is read.
            proc.waitFor();
            procIn = proc.getInputStream();
        } catch (Exception e) { // 捕获所有异常 包括RuntimeException
            e.printStackTrace();
            return null;
        }
        String routeMac = null;
        InputStreamReader procInSR = null;
        BufferedReader brReader = null;
        try {
            procInSR = new InputStreamReader(procIn);
            brReader = new BufferedReader(procInSR);
            String line;
            while ((line = brReader.readLine()) != null) {
                if (line.startsWith(routerIp + " ")) {
                    String[] cells = line.split("\\s+");
                    if (cells.length >= 5) {
                        routeMac = cells[4];
                    }
                    // A matching line without a fifth field leaves routeMac null, and the scan
                    // goes on to later lines.
                    if (!TextUtils.isEmpty(routeMac)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reader, stream reader and process stream are closed separately, so a failing close
            // does not skip the others.
            if (brReader != null) {
                try {
                    brReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (procInSR != null) {
                try {
                    procInSR.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (procIn != null) {
                try {
                    procIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return routeMac;
    }

    private static String formatIp(long lRouteIp) {
        byte[] bData = new byte[4];
        bData[0] = (byte) ((lRouteIp >> 24) & 0xff);
        bData[1] = (byte) ((lRouteIp >> 16) & 0xff);
        bData[2] = (byte) ((lRouteIp >> 8) & 0xff);
        bData[3] = (byte) (lRouteIp & 0xff);
        int[] iNum = new int[4];
        iNum[0] = 0x000000ff & bData[3];
        iNum[1] = 0x000000ff & bData[2];
        iNum[2] = 0x000000ff & bData[1];
        iNum[3] = 0x000000ff & bData[0];
        for (int i = 0; i < 4; i++) {
            if (iNum[i] < 0 || iNum[i] > 255) {
                return null;
            }
        }
        return Integer.toString(iNum[0]) + "." + Integer.toString(iNum[1]) + "."
                + Integer.toString(iNum[2]) + "." + Integer.toString(iNum[3]);
    }

    @RequiresPermission("android.permission.ACCESS_WIFI_STATE")
    public static String getBSSID(Context context) {
        Utils.Trace("getBSSID");
        if (Utils.getForbidden())
            return "";

        registerReceiver(context);
        if (null == BSSID || !Utils.isOpen) {
            try {
                WifiInfo wm = null;
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Short-circuit evaluation assigns wm only when the active network is Wi-Fi, so
                // any other network leaves wm null and BSSID "".
                if (null == info
                        || info.getType() != ConnectivityManager.TYPE_WIFI
                        || null == (wm = ((WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo())
                        || TextUtils.isEmpty(wm.getBSSID())) {
                    BSSID = "";
                }
                // Whenever wm was obtained, its BSSID replaces the "" set above.
                if (wm != null) {
                    BSSID = wm.getBSSID();
                } else {
                    BSSID = "";
                }
            } catch (Exception e) {
                BSSID = "";
            }
        }
        return BSSID;
    }

    @RequiresPermission("android.permission.ACCESS_WIFI_STATE")
    public static String getSSID(Context context) {
        Utils.Trace("getSSID");
        if (Utils.getForbidden())
            return "";

        registerReceiver(context);

        if (null == SSID || !Utils.isOpen) {
            try {
                WifiInfo wm = null;
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (null == info
                        || info.getType() != ConnectivityManager.TYPE_WIFI
                        || null == (wm = ((WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo())
                        || TextUtils.isEmpty(wm.getSSID())) {
                    SSID = "";
                }
                if (wm != null) {
                    // WifiInfo wraps a UTF-8 SSID in double quotes; stripping one from each end
                    // turns "\"HomeNet\"" into HomeNet.
                    SSID = wm.getSSID().trim();
                    if (SSID.startsWith("\"")) {
                        SSID = SSID.substring(1);
                    }
                    if (SSID.endsWith("\"")) {
                        SSID = SSID.substring(0, SSID.length() - 1);
                    }
                }
                if (SSID == null) {
                    SSID = "";
                }
            } catch (Exception e) {
                SSID = "";
            }
        }
        return SSID;
    }

    private static void registerReceiver(Context context) {
        // The flag is only set when a context was given, so a call with a null context leaves
        // registration to a later call.
        synchronized (WifiInfoUtil.class) {
            if (isHasReceiver) {
                return;
            }
            if (context != null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // Registers on the application context, so the receiver is tied to the app rather
                // than to the caller's component.
                context.getApplicationContext().registerReceiver(mNetBroadcastReceiver, intentFilter);
                isHasReceiver = true;
            }
        }
    }
}
