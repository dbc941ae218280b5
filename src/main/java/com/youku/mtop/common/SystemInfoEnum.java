/*
 * Holds the key names SystemInfo.toString uses when it puts its fields into the map. Each
 * constant's value equals its own name, so the serialized keys match SystemInfo's field names one
 * for one.
 */
package com.youku.mtop.common;

/**
 * These are compile-time String constants in a plain class rather than a Java enum, so their
 * values are inlined into callers and a changed value only reaches SystemInfo after it is
 * recompiled.
 */
public class SystemInfoEnum {
    /**
     * APK包名或IPhoneId
     */
    public static final String appPackageId = "appPackageId";
    /**
     * 手机型号
     */
    public static final String brand = "brand";
    /**
     * 操作系统版本
     */
    public static final String btype = "btype";
    /**
     * 设备标识
     */
    public static final String deviceId = "deviceId";
    /**
     * 设备标识guid
     */
    public static final String guid = "guid";
    /**
     * ios设备标识
     */
    public static final String idfa = "idfa";
    /**
     * 网络类型
     */
    public static final String network = "network";
    /**
     * 用户运营商
     */
    public static final String operator = "operator";
    /**
     * 操作系统
     */
    public static final String os = "os";
    /**
     * 手机ROM版本
     */
    public static final String osVer = "osVer";
    /**
     * 优酷唯一标识
     */
    public static final String ouid = "ouid";
    /**
     * MTOP免登类型
     */
    public static final String pid = "pid";
    /**
     * 手机屏幕较大边像素*较小边像素
     */
    public static final String resolution = "resolution";
    /**
     * ios分辨率等级
     */
    public static final String scale = "scale";
    /**
     * 签名
     */
    public static final String security = "security";
    /**
     * 时间戳
     */
    public static final String time = "time";
    /**
     * 调用端版本号
     */
    public static final String ver = "ver";
}
