/*
 * Holds the integer result codes that pair controllers pass to their callbacks, for dongle
 * connection, message sending, configuration replies, Wi-Fi connection, service detection and
 * scanning, plus one test that groups them.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller;

public class Result {

    /**
     * Connecting to the dongle failed.
     */
    public static final int CODE_CONNECT_DONGLE_FAIL = 0x66;
    // 连接dongle超时
    public static final int CODE_CONNECT_DONGLE_TIMEOUT = 0x67;
    // 发送消息失败
    public static final int CODE_SEND_MSG_FAIL = 0x68;
    // 配置结果消息为1
    public static final int CODE_RECEIVE_CONFIGURATION_ERROR = 0x01;
    // 配置结果消息为0
    public static final int CODE_RECEIVE_CONFIGURATION_OK = 0x00;
    // wifi连接成功
    public static final int CODE_WIFI_CONNECT_OK = 0x02;
    // wifi密码错误
    public static final int CODE_WIFI_CONNECT_PASSWORD_ERROR = 0x03;
    // 连接Wifi超时
    public static final int CODE_WIFI_CONNECT_TIMEOUT = 0x04;
    // 连接wifi失败
    public static final int CODE_WIFI_CONNECT_ERROR = 0x05;
    // 检测udp/dlna服务失败
    public static final int CODE_DETECT_UDP_FAIL = 0x0b;
    /**
     * DLNA service detection failed; the comment above covers this code and the UDP one.
     */
    public static final int CODE_DETECT_DLNA_FAIL = 0x0c;
    // 酒店模式连接成功
    public static final int CODE_WIFI_HOTEL_MODE_CONNECT_OK = 0x06;
    // 扫描失败
    public static final int CODE_SCAN_FAIL = 0x64;
    // 扫描超时
    public static final int CODE_SCAN_TIMEOUT = 0x65;
    /**
     * This value is above CODE_SCAN_FAIL, so isMsgSendSucceed returns false for it.
     */
    public static final int CODE_DETECT_CONFIG_OK = 0xc8;

    /**
     * Returns true for any code below CODE_SCAN_FAIL (0x64): CODE_WIFI_CONNECT_TIMEOUT 0x04 gives
     * true, while CODE_CONNECT_DONGLE_FAIL 0x66 and CODE_SEND_MSG_FAIL 0x68 give false.
     */
    public static boolean isMsgSendSucceed(int errCode) {
        return errCode < CODE_SCAN_FAIL;
    }
}
