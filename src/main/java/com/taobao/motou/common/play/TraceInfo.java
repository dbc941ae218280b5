/*
 * Record of one cast attempt; its public fields are filled directly, and toProperties turns them
 * into a Properties map for reporting.
 */
package com.taobao.motou.common.play;

import android.text.TextUtils;

import java.util.Properties;

/**
 * one play one object
 */
public class TraceInfo {
    public String play_url;// 视频地址链接
    public String mttk;// 多屏互动播放mttk
    public boolean is_mt;// 是否是移动投屏 or 手机作为主设备

    public String url; // url
    public String vid; // vid
    public String show_id; // showId
    public String site; // site
    public String device_udn; // 设备udn


    public String ip;
    // 起播时间
    public long start_cast_time;

    //  success
    public int code;

    // error_msg
    public String error_msg;

    // 耗时总时间
    public int cost;

    // dlna-video 接口耗时
    public int dlna_request_cost;

    // mtop 接口耗时
    public int mtop_cost;

    // ups-video 接口耗时
    public int ups_cost;

    // 从起播至播放开始耗时
    public long mil_seconds;

    // 标识是否是重播
    public boolean recast;

    public boolean is_send;


    /**
     * String fields are added only when non-empty, because Properties, being a Hashtable, rejects
     * null values. Numbers are always written as decimal strings and is_mt as "true" or "false".
     * play_url, start_cast_time, recast and is_send are left out. For example, with vid "" and
     * cost 120, the map has no vid key and cost maps to "120".
     */
    public Properties toProperties() {

        Properties properties = new Properties();

        if (!TextUtils.isEmpty(mttk))
            properties.put("mttk", mttk);

        if (!TextUtils.isEmpty(url))
            properties.put("url", url);

        if (!TextUtils.isEmpty(vid))
            properties.put("vid", vid);

        if (!TextUtils.isEmpty(show_id))
            properties.put("show_id", show_id);

        if (!TextUtils.isEmpty(site))
            properties.put("site", site);

        if (!TextUtils.isEmpty(error_msg))
            properties.put("error_msg", error_msg);

        if (!TextUtils.isEmpty(device_udn))
            properties.put("device_udn", device_udn);

        if (!TextUtils.isEmpty(ip))
            properties.put("ip", ip);

        properties.put("cost", "" + cost);

        properties.put("dlna_request_cost", "" + dlna_request_cost);

        properties.put("mtop_cost", "" + mtop_cost);

        properties.put("ups_cost", "" + ups_cost);

        properties.put("code", "" + code);

        properties.put("mil_seconds", "" + mil_seconds);

        properties.put("is_mt", is_mt ? "true" : "false");

        return properties;
    }
}
