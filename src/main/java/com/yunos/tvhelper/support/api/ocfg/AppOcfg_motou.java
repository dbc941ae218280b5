/*
 * Keeps motou playback, search and history settings read from a Properties set, and tells
 * registered listeners after each update. onUpdated assigns the string and flag fields inside one
 * try block, then the three tuning ints through getIntProperty, and finally calls each listener's
 * onUpdated, so listeners see the new values. Fields keep their initialisers until the first
 * update, and some of those differ from the update defaults: for example, hisInterval starts at 5
 * but becomes 6 when the key is absent.
 */
package com.yunos.tvhelper.support.api.ocfg;

import android.support.annotation.NonNull;

import com.taobao.motou.share.util.DeviceUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.OrangePublic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AppOcfg_motou implements OrangePublic.IAppOCfg {

    private static final String DEFAULT_INTERVAL = "6";
    private static final String DEFAULT_SEARCH_GLOBAL = "0";
    private static final String DEFAULT_GUIDE_VID = "XMzg5ODE2OTE2OA==";
    private static final String DEFAULT_GUIDE_PLAY_URL = "https://media.example/mt.mp4";
    public int hisInterval = 5;
    public boolean searchGlobal = false;

    public boolean skipHeadAndTail = false;
    public String guideVid = "";
    public String devToAppVer = "";
    public String guidePlayUrl = "";
    public String supportedSiteWhenSearch = "-1";

    public int downloadDescDedupTimeInterval = 10;
    public int getDevicePlayStatusIntervalWhenLongPolling = 1000;
    public int httpsConnectionManagerMaxConnectionAge = 14;
    public boolean supportSerializedPlay = true;
    public boolean useOldMode;

    public boolean useHttpSeekAndSetAVTransportURI = false;
    public boolean useHttpDevice = false;

    static final String SITE_SUPPORTED = "14,19,27";
    static final String MORE_WEBSITE_URL = "www.baidu.com";
    public String moreWebsiteUrl;
    private List<OrangePublic.IAppOCfgListener> listeners = new ArrayList<>();

    @Override
    public void onUpdated(@NonNull Properties props) {
        try {
            guideVid = props.getProperty("guide_vid", DEFAULT_GUIDE_VID);
            // A NumberFormatException here or on the next line jumps to the catch. Every later
            // assignment in this block and the DeviceUtils.setVersionConf call are then skipped,
            // and those fields keep their earlier values. For example, history_upload_interval
            // "abc" updates guideVid only.
            hisInterval = Integer.parseInt(props.getProperty("history_upload_interval", DEFAULT_INTERVAL));
            searchGlobal = 1 == Integer.parseInt(props.getProperty("search_global", DEFAULT_SEARCH_GLOBAL));
            devToAppVer = props.getProperty("dev_to_app_ver_map", "");
            guidePlayUrl = props.getProperty("guide_play_url", DEFAULT_GUIDE_PLAY_URL);
            supportedSiteWhenSearch = props.getProperty("supported_site_when_search", SITE_SUPPORTED);
            moreWebsiteUrl = props.getProperty("more_website_url", MORE_WEBSITE_URL);
            useHttpSeekAndSetAVTransportURI = "true".equals(props.getProperty("useHttpSeekAndSetAVTransportURI", "false"));
            useHttpDevice = "true".equals(props.getProperty("useHttpDevice", "false"));
            skipHeadAndTail = "true".equals(props.getProperty("skip_head_and_tail", "true"));
            supportSerializedPlay = "true".equals(props.getProperty("support_serialized_play", "true"));
            useOldMode = "true".equals(props.getProperty("use_old_mode", "false"));
            DeviceUtils.setVersionConf(devToAppVer);
        } catch (NumberFormatException e) {
            LogEx.i("", "get devpicker_ignore_last_dev failed");
        }

        // Each of these runs even when the block above failed, and a bad value falls back for its
        // own key without touching the others.
        downloadDescDedupTimeInterval = getIntProperty(props, "downloadDescDedupTimeInterval", 10);

        getDevicePlayStatusIntervalWhenLongPolling = getIntProperty(props, "getDevicePlayStatusIntervalWhenLongPolling",
                1000);

        httpsConnectionManagerMaxConnectionAge = getIntProperty(props, "httpsConnectionManagerMaxConnectionAge",
                14);

        LogEx.i("AppOcfg_motou", "orange cfg=" + props);
        for (OrangePublic.IAppOCfgListener listener : listeners) {
            listener.onUpdated();
        }
    }

    /**
     * The default also serves as the string default for a missing key, so both a missing key and
     * an unparsable value such as "abc" return default_. Only the unparsable case is logged.
     */
    private int getIntProperty(Properties props, String key, int default_){
        int time = default_;
        try {
            time = Integer.parseInt(props.getProperty(key, String.valueOf(default_)));
        } catch (NumberFormatException e) {
            LogEx.i("", "getIntProperty error key:" + key);
        }

        return time;
    }

    public void registerUpdateListener(OrangePublic.IAppOCfgListener listener){
        // contains uses equals, so an equal listener is added only once and is notified once per
        // update.
        if(!this.listeners.contains(listener)) this.listeners.add(listener);
    }

    public void unregisterUpdateListener(OrangePublic.IAppOCfgListener listener){
        this.listeners.remove(listener);
    }
}
