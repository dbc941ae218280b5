/*
 * Plain data holder that the host app fills in and passes to LegoApp.init, which rejects it unless
 * checkValid passes. LegoApp's getters read its public fields directly, and toString renders it as
 * JSON for logging.
 */
package com.yunos.lego;

import android.app.Application;
import android.support.annotation.DrawableRes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LegoAppInfo {
    /**
     * Excluded from JSON, so toString does not try to serialize the Application object.
     */
    @JSONField(serialize = false)
    public Application mAppCtx;

    public String mAppName;
    public String mAppShortName;
    @DrawableRes
    public int mAppIcon;

    public int mVerCode;
    public String mVerName;

    public Properties mExtProps;
    public Map<String, LegoPublic.LegoModStat> mModStats;

    public LegoPublic.LegoAppEnv mEnv;
    public String mChannelId;
    public String mTtid;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public LegoAppInfo() {
        // -1 marks the icon and version code as unset so that checkValid can reject them; the
        // property set and map start empty, not null.
        mAppIcon = -1;
        mVerCode = -1;
        mExtProps = new Properties();
        mModStats = new HashMap<>();
    }

    /**
     * Checks fields in a fixed order, logs only the first failure and returns false. mExtProps,
     * mModStats and mTtid are not checked; an empty mTtid is allowed because LegoApp.ttid() builds
     * a default.
     */
    boolean checkValid() {
        if (mAppCtx == null) {
            LogEx.e(tag(), "invalid context");
        } else if (!StrUtil.isValidStr(mAppName)) {
            LogEx.e(tag(), "invalid app name");
        } else if (!StrUtil.isValidStr(mAppShortName)) {
            LogEx.e(tag(), "invalid short name");
        } else if (-1 == mAppIcon) {
            LogEx.e(tag(), "invalid app icon");
        } else if (mVerCode < 0) {
            LogEx.e(tag(), "invalid ver code");
        } else if (!StrUtil.isValidStr(mVerName)) {
            LogEx.e(tag(), "invalid ver name");
        } else if (mEnv == null) {
            LogEx.e(tag(), "invalid env");
        } else if (!StrUtil.isValidStr(mChannelId)) {
            LogEx.e(tag(), "invalid channel id");
        } else {
            return true;
        }

        return false;
    }
}
