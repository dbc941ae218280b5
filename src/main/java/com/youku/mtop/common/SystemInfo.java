/*
 * Builds a snapshot of device, app and client identity values when an instance is created, and
 * serializes it in toString. Each field initializer reads shared static state (Device,
 * YoukuConfig, Profile, YoukuURL, the MTop instance and the service context) at construction, so
 * that state must be set up before an instance is built, and later changes to it are not seen.
 * toString keys every field by the matching SystemInfoEnum constant and hands the map to
 * Utils.convertMapToDataStr. idfa, scale and security stay null unless a caller assigns them.
 */
package com.youku.mtop.common;

import com.youku.analytics.data.Device;
import com.youku.config.Profile;
import com.youku.config.YoukuConfig;
import com.youku.mtop.MTopManager;
import com.youku.mtop.util.Utils;
import com.youku.network.YoukuURL;
import com.youku.service.YoukuService;

import java.util.HashMap;
import java.util.Map;

public class SystemInfo {
    /**
     * 调用方的包名
     */
    public String appPackageId = YoukuService.context.getPackageName();
    /**
     * 手机型号
     */
    public String brand = Device.brand;
    /**
     * 操作系统版本
     */
    public String btype = Device.btype;
    /**
     * 设备标识(由mtop提供的utdid)
     */
    public String deviceId = MTopManager.getMtopInstance().getUtdid();
    /**
     * 设备标识guid
     */
    public String guid = YoukuConfig.GUID;
    /**
     * ios设备标识
     */
    public String idfa;
    /**
     * 网络类型
     */
    public String network = Device.network;
    /**
     * 用户运营商
     */
    public String operator = Device.operator;
    /**
     * 操作系统
     */
    public String os = Device.os;
    /**
     * 手机ROM版本
     */
    public String osVer = Device.os_ver;
    /**
     * 优酷唯一标识
     */
    public String ouid = "";
    /**
     * MTOP免登类型
     */
    public String pid = Profile.Wireless_pid;
    /**
     * 手机屏幕较大边像素*较小边像素
     */
    public String resolution = Math.max(Device.ht, Device.wt) + "*"
            + Math.min(Device.ht, Device.wt);
    /**
     * ios分辨率等级
     */
    public String scale;
    /**
     * 签名
     */
    public String security;
    /**
     * 时间戳(秒),含服务端时间偏移
     */
    public Long time = System.currentTimeMillis() / 1000L + YoukuURL.TIMESTAMP;
    /**
     * 调用端版本号
     */
    public String ver = YoukuConfig.versionName;

    /**
     * 获得系统信息字符串
     */
    @Override
    public String toString() {
        // A HashMap does not keep the put order below, so any key ordering in the output is left
        // to convertMapToDataStr.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(SystemInfoEnum.appPackageId, appPackageId);
        data.put(SystemInfoEnum.brand, brand);
        data.put(SystemInfoEnum.btype, btype);
        data.put(SystemInfoEnum.deviceId, deviceId);
        data.put(SystemInfoEnum.guid, guid);
        // idfa, scale and security may still be null here; HashMap accepts null values, and how
        // they render depends on convertMapToDataStr.
        data.put(SystemInfoEnum.idfa, idfa);
        data.put(SystemInfoEnum.network, network);
        data.put(SystemInfoEnum.operator, operator);
        data.put(SystemInfoEnum.os, os);
        data.put(SystemInfoEnum.osVer, osVer);
        data.put(SystemInfoEnum.ouid, ouid);
        data.put(SystemInfoEnum.pid, pid);
        // resolution puts the larger of Device.ht and Device.wt first, so ht 1080 and wt 1920 give
        // "1920*1080" in either orientation.
        data.put(SystemInfoEnum.resolution, resolution);
        data.put(SystemInfoEnum.scale, scale);
        data.put(SystemInfoEnum.ver, ver);
        data.put(SystemInfoEnum.security, security);
        // time is seconds fixed at construction plus the YoukuURL.TIMESTAMP offset, so a string
        // built later still carries the creation time.
        data.put(SystemInfoEnum.time, time);
        // 将MAP转成字符串类型
        return Utils.convertMapToDataStr(data);
    }
}
