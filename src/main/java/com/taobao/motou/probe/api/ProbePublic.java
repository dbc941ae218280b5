/*
 * Holds the probe data types shared with callers: Device, which parser builds from a broadcast
 * text line of space-separated key=value pairs; Message builders for replies; and the listener
 * that receives a probe result. decodeMSG unwraps values marked with an "enc|" prefix, and parser
 * uses it for the name and SSID fields.
 */
package com.taobao.motou.probe.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.motou.share.util.SysUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Pattern;

public class ProbePublic {
    /**
     * Matches a whitespace character followed by a letters-only key and '=', so splitting on it
     * leaves just the values.
     */
    static final Pattern pattern = Pattern.compile("\\s[a-zA-Z]{1,}=");

    public static class Device {
        public String deviceName;
        public String displayName;
        public String ip;
        public String motouVersion;
        public String bindSSID;
        public String bindBSSID;
        public boolean apMode;
        public String msg;
        public int pairState;
        public String dlnaUUID;

        /**
         * Falls back to deviceName whenever displayName is null or empty.
         */
        public String getDisplayName() {
            if (TextUtils.isEmpty(displayName)) {
                return deviceName;
            }

            return displayName;
        }

        public String getIp() {
            if (apMode) {
                return SysUtils.getProperty("debug.motou.dongle.ap.ip", "192.168.49.1");
            }
            return ip;
        }

        public boolean isRecommend() {
            return true;
        }

        /**
         * Always returns a Device holding the raw text in msg; fields are filled only when the
         * text starts with dongle_MagicCast, and otherwise only the SSID fallback below applies.
         */
        public static Device parser(String msg, String ssid) {
            Device dev = new Device();
            dev.msg = msg;
            if (msg != null && msg.startsWith("dongle_MagicCast")) {
                msg = msg.replaceFirst("dongle_MagicCast", "");
                // Padding both ends gives the first key a leading whitespace for the pattern and
                // the last value a trailing space for the contains checks.
                msg = " " + msg + " ";
                String[] kvs = pattern.split(msg);
                if (kvs != null) {
                    for (String str1 : kvs) {
                        String str = str1.trim();
                        // Each value goes to the key found by searching for " key=value " in the
                        // padded text. The leading space keeps "ssid=" from matching inside
                        // "bssid=" and "name=" from matching "deviceName=". Keys are tried in this
                        // order, so a value shared by two keys goes to the earlier one only.
                        if (!TextUtils.isEmpty(str) && msg.contains(" apMode="+str+" ")) {
                            dev.apMode = "1".equals(str.trim());
                        } else if (!TextUtils.isEmpty(str) && msg.contains(" pairState="+str+" ")) {
                            try {
                                // A non-numeric pairState is logged and leaves the default 0.
                                dev.pairState = Integer.valueOf(str.trim());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(str) && msg.contains(" ip="+str+" ")) {
                            dev.ip = str.trim();
                        } else if (!TextUtils.isEmpty(str) && msg.contains(" name="+str+" ")) {
                            dev.deviceName = str.trim();
                        } else if (!TextUtils.isEmpty(str) && msg.contains(" deviceName="+str+" ")) {
                            dev.displayName = decodeMSG(str.trim());
                        } else if (!TextUtils.isEmpty(str) && msg.contains(" version="+str+" ")) {
                            dev.motouVersion = str.trim();
                        } else if (!TextUtils.isEmpty(str) && msg.contains(" bssid="+str+" ")) {
                            dev.bindBSSID = str.trim();
                        } else if (!TextUtils.isEmpty(str) && msg.contains(" ssid="+str+" ")) {
                            dev.bindSSID = decodeMSG(str.trim());
                        } else if (!TextUtils.isEmpty(str) && msg.contains(" uuid="+str+" ")) {
                            dev.dlnaUUID = str.trim();
                        }
                    }
                }
            }
            // The caller's SSID is used only for non-AP devices that reported none; a null or
            // non-matching msg still gets it.
            if (TextUtils.isEmpty(dev.bindSSID) && !dev.apMode) {
                dev.bindSSID = ssid;
            }
            return dev;
        }

        /**
         * Two devices are equal when both deviceName and displayName match, with null matching
         * null; ip and the other fields are not compared.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof Device) {
                Device dev2 = (Device)o;
                return TextUtils.equals(dev2.deviceName, this.deviceName) && TextUtils.equals(dev2.displayName, this.displayName);
            }
            return false;
        }

        @Override public String toString() {
            return JSON.toJSONString(this);
        }
    }

    public static class Message {
        public static String getDLNAResultMsg(boolean succeed) {
            return String.format("dlnaDevice option=1 result=%s", (succeed ? "1" : "0"));
        }

        public static String getBindSucceedMsg(String bindSSID) {
            return "motou_bind_succeed;" + bindSSID;
        }
    }

    public interface IProbeResultListener {
        void onSucceed(List<Device> devices);
        void onFail();
    }

    /**
     * Null or empty input is returned unchanged. A value like "enc|a%20b" loses the prefix and is
     * URL-decoded as UTF-8 to "a b", and null is returned if that charset is unsupported.
     */
    public static String decodeMSG(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        final String pref = "enc|";
        if (value.startsWith(pref)) {
            value = value.substring(pref.length());
            try {
                return URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return null;
        }
        return value;
    }

    //绑定状态为2表示已经绑定，再绑定可能会出现异常问题
    public static final int PAIR_STATE_PROBE = 2;
    //等待dlna回复
    public static final int PAIR_STATE_WAIT_DLNA_RESP = 3;
    //结束状态
    public static final int PAIR_STATE_END = 200;

}
