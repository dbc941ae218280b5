/*
 * Holds the settings one player instance is built with: platform and player ids, app and OS
 * versions, user agent, MAC address, UPS host/IP overrides, view type, decoding choices, a
 * dynamic-properties callback, plus a free-form Bundle and tag map. Values are set through chained
 * setters, each returning the same object, or through the deprecated Builder, whose build() copies
 * five fields onto a default-constructed instance. Nothing here checks ranges or nulls; the object
 * is a plain holder that the player reads. The deprecated H265 getter merges three sources (a
 * PlayerEgg override, the UPS decode string and a local flag) into one answer.
 */
package com.youku.playerservice;

import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.util.PlayerEgg;
import com.youku.playerservice.util.concurrent.Callable;

import java.util.HashMap;
import java.util.Map;

public class PlayerConfig {

    /**
     * Values for mPlayerViewType; since an int field starts at 0, a config whose view type is
     * never set means SurfaceView.
     */
    public static final int PLAYER_VIEW_TYPE_SURFACE_VIEW = 0;
    public static final int PLAYER_VIEW_TYPE_TEXTURE_VIEW = 1;
    public static final int PLAYER_VIEW_TYPE_MOVEABLE_TEXTURE_VIEW = 2; //浮窗

    /**
     * 平台Id.
     */
    private int platformId;

    /**
     * 播放器类型.
     */
    private String pid;

    /**
     * 播放器视图类型，默认SurfaceView.
     */
    private int mPlayerViewType;

    /**
     * 播放器模式.
     */
    private int mPlayerMode;

    /**
     * 版本名，业务方版本号.
     */
    private String mAppVersion;

    /**
     * 播放器使用的系统版本号.
     */
    private String mOsVersion;

    /**
     * UA信息.
     */
    private String userAgent;

    /**
     * 请求UPS设备的MAC地址
     */
    private String mMacAddress;

    /**
     * UPS请求域名， 默认：https://ups.youku.com
     */
    private String mUpsDomainHost;

    /**
     * UPS请求HOST.
     */
    private String mUpsReqHost;

    /**
     * UPS请求IP.
     */
    private String mUpsReqIP;

    /**
     * UPS类型.
     */
    private int mUpsType;

    /**
     * 是否硬解.
     */
    private boolean mUseHardwareDecode;

    /**
     * 是否强制使用H265，默认false：不强制.
     */
    @Deprecated
    private boolean mIsUseH265;

    /**
     * 对应ups后台配置的解码类型, 如H264/H265.
     */
    @Deprecated
    private String mDecode;

    /**
     * 50FPS视频, 终端设备的软解能力.
     */
    private String mDecodeResolution50FPS;

    /**
     * H265开关控制，共四项，默认全为0.
     */
    @Deprecated
    private int[] mH265Switch = {0, 0, 0, 0};

    /**
     * draw动态数据.
     */
    private Callable<String> mDynamicProperties;

    /**
     * CCode信息.
     */
    @Deprecated
    private String mCCode;

    /**
     * 存储其他数据，特定场景下需要.
     */
    private Bundle mExtras;

    /**
     * 存储TAG数据，特定场景下需要.
     */
    private Map<String, Object> mTags;

    /**
     * Sets the default UPS domain and creates the extras Bundle and tag map, so getExtras(),
     * addTag() and rmTag() can be called right away without a null check; the four H265 switch
     * slots are set to 0 again, matching the field initializer.
     */
    public PlayerConfig() {

        mUpsDomainHost = "https://ups.youku.com";
        mExtras = new Bundle();
        mTags = new HashMap<String, Object>();
        mH265Switch[0] = 0;
        mH265Switch[1] = 0;
        mH265Switch[2] = 0;
        mH265Switch[3] = 0;
    }

    /**
     * Runs this() first so the UPS default, Bundle and tag map exist, then copies only the five
     * Builder fields; every other setting keeps its default.
     */
    @Deprecated
    private PlayerConfig(Builder builder) {

        this();
        platformId = builder.platformId;
        pid = builder.pid;
        mAppVersion = builder.verName;
        userAgent = builder.userAgent;
        mPlayerViewType = builder.mPlayerViewType;
    }

    public int getPlatformId() {

        return platformId;
    }

    /**
     * Setters return this so a config can be assembled in one chained expression, as the SDK's
     * createPlayer methods do.
     */
    public PlayerConfig setPlatformId(int platformId) {

        this.platformId = platformId;
        return this;
    }

    public String getPid() {

        return pid;
    }

    public PlayerConfig setPid(String pid) {

        this.pid = pid;
        return this;
    }

    /**
     * getVerName/setVerName and getAppVersion/setAppVersion read and write the same mAppVersion
     * field, so whichever setter runs last wins.
     */
    public String getVerName() {

        return mAppVersion;
    }

    public PlayerConfig setVerName(String verName) {

        this.mAppVersion = verName;
        return this;
    }

    public String getUserAgent() {

        return userAgent;
    }

    public PlayerConfig setUserAgent(String userAgent) {

        this.userAgent = userAgent;
        return this;
    }

    public int getPlayerViewType() {

        return mPlayerViewType;
    }

    public PlayerConfig setPlayerViewType(int playerViewType) {

        this.mPlayerViewType = playerViewType;
        return this;
    }

    public String getOsVersion() {

        return mOsVersion;
    }

    public PlayerConfig setOsVersion(String osVersion) {

        this.mOsVersion = osVersion;
        return this;
    }

    public String getAppVersion() {

        return mAppVersion;
    }

    public PlayerConfig setAppVersion(String appVersion) {

        this.mAppVersion = appVersion;
        return this;
    }

    public String getMacAddress() {

        return mMacAddress;
    }

    public PlayerConfig setMacAddress(String macAddress) {

        this.mMacAddress = macAddress;
        return this;
    }

    public String getUpsDomainHost() {

        return mUpsDomainHost;
    }

    public PlayerConfig setUpsDomainHost(String upsDomainHost) {

        this.mUpsDomainHost = upsDomainHost;
        return this;
    }

    public String getUpsReqHost() {

        return mUpsReqHost;
    }

    public PlayerConfig setUpsReqHost(String upsReqHost) {

        this.mUpsReqHost = upsReqHost;
        return this;
    }

    public String getUpsReqIP() {

        return mUpsReqIP;
    }

    public PlayerConfig setUpsReqIP(String upsReqIP) {

        this.mUpsReqIP = upsReqIP;
        return this;
    }

    /**
     * The PlayerEgg override is checked first and forces true. Otherwise an empty or "0" decode
     * string falls back to the setUseH265 flag, and any other decode string decides on its own by
     * an exact, case-sensitive match with "H265". Example: decode "H264" with the flag set to true
     * gives false.
     */
    @Deprecated
    public boolean isUseH265() {

        if (PlayerEgg.getInstance().isUseH265()) {

            return true;
        }

        if (TextUtils.isEmpty(mDecode) || mDecode.equals("0")) {

            return mIsUseH265;
        } else {

            return mDecode.equals("H265");
        }
    }

    @Deprecated
    public PlayerConfig setUseH265(boolean mIsH265) {

        this.mIsUseH265 = mIsH265;
        return this;
    }

    @Deprecated
    public String getDecode() {

        return mDecode;
    }

    @Deprecated
    public PlayerConfig setDecode(String decode) {

        this.mDecode = decode;
        return this;
    }

    /**
     * Hands out the stored array itself, so writing into the returned array changes this config.
     */
    @Deprecated
    public int[] getH265Switch() {

        return mH265Switch;
    }

    @Deprecated
    public PlayerConfig setH265Switch(int[] h265Switch) {

        // Keeps the caller's array reference; later changes the caller makes to that array show up
        // here.
        this.mH265Switch = h265Switch;
        return this;
    }

    /**
     * Unlike most setters here this returns void, so it cannot sit inside a setter chain.
     */
    public void setDecodeResolution50FPS(String decodeResolution50FPS) {

        this.mDecodeResolution50FPS = decodeResolution50FPS;
    }

    public String getDecodeResolution50FPS() {

        return this.mDecodeResolution50FPS;
    }

    public int getUpsType() {

        return mUpsType;
    }

    public PlayerConfig setUpsType(int upsType) {

        this.mUpsType = upsType;
        return this;
    }

    public boolean isUseHardwareDecode() {

        return mUseHardwareDecode;
    }

    public PlayerConfig setUseHardwareDecode(boolean mUseHardWareDecode) {

        this.mUseHardwareDecode = mUseHardWareDecode;
        return this;
    }

    public Callable<String> getDynamicProperties() {

        return mDynamicProperties;
    }

    public PlayerConfig setDynamicProperties(Callable<String> dynamicProperties) {

        this.mDynamicProperties = dynamicProperties;
        return this;
    }

    public String getCCode() {

        return mCCode;
    }

    public PlayerConfig setCCode(String mCCode) {

        this.mCCode = mCCode;
        return this;
    }

    /**
     * Returns the Bundle held by this config; callers put extra data straight into it.
     */
    public Bundle getExtras() {

        return mExtras;
    }

    /**
     * Backed by a HashMap, so putting an existing key replaces the earlier value.
     */
    public void addTag(String key, Object value) {

        mTags.put(key, value);
    }

    public void rmTag(String key) {

        // Removing a key that was never added leaves the map unchanged.
        mTags.remove(key);
    }

    public int getPlayerMode() {

        return mPlayerMode;
    }

    public PlayerConfig setPlayerMode(int PlayerMode) {

        this.mPlayerMode = PlayerMode;
        return this;
    }

    /**
     * 播放器视图类型，默认SurfaceView.
     * <p>
     * 0 : SurfaceView 1 : TextureView 2 : MoveableTextureView
     */
    @Deprecated
    public int getmPlayerViewType() {

        return mPlayerViewType;
    }

    /**
     * Writes the same field as setPlayerViewType, so the two setter names are interchangeable.
     */
    @Deprecated
    public PlayerConfig setmPlayerViewType(int mPlayerViewType) {

        this.mPlayerViewType = mPlayerViewType;
        return this;
    }

    /**
     * Collects only platform id, pid, version name, user agent and view type; the view type starts
     * as SurfaceView here.
     */
    @Deprecated
    public static class Builder {

        private int platformId;
        private String pid;
        private String verName;
        private String userAgent;
        private int mPlayerViewType = PLAYER_VIEW_TYPE_SURFACE_VIEW;

        public Builder setPlatformId(int platformId) {

            this.platformId = platformId;
            return this;
        }

        public Builder setPid(String pid) {

            this.pid = pid;
            return this;
        }

        public Builder setVerName(String verName) {

            this.verName = verName;
            return this;
        }

        public Builder setUserAgent(String userAgent) {

            this.userAgent = userAgent;
            return this;
        }

        public Builder setPlayerViewType(int mPlayerViewType) {

            this.mPlayerViewType = mPlayerViewType;
            return this;
        }

        public PlayerConfig build() {

            // Each call makes a new PlayerConfig, so one Builder can produce several configs that
            // share no state.
            return new PlayerConfig(this);
        }

    }

}
