/*
 * Deprecated process-wide singleton holding the SDK-level settings: platform, pid, app and OS
 * versions, user id and cookie, MAC and client IP, UPS host, request host and IP, language,
 * context, an Mtop instance and decoding flags. getInstance() creates it lazily; callers then set
 * fields one by one, and getters read them back with no validation. Three getters derive their
 * answer from more than one field: isLogin, isUseH265 and isUseMTOP.
 */
package com.youku.playerservice;

import android.content.Context;
import android.text.TextUtils;

import com.youku.player.util.PlayerEgg;

import mtopsdk.mtop.intf.Mtop;

@Deprecated
public class PlayerSdkConfig {

    /**
     * Defaults to "YoukuPlayerSdk" until setTag replaces it.
     */
    private String mTag = "YoukuPlayerSdk";
    private int mPlantform;
    private String mAppVersion;
    @Deprecated
    private String mCookie;
    private String mPid;
    private String mUserId;
    private String mMacAddress;
    /**
     * ups返回的ccode信息
     */
    @Deprecated
    private String mUpsCCode;
    private static PlayerSdkConfig sInstance = null;
    private String mClientIP;
    private Context mContext;
    /**
     * 是否强制使用H265
     */
    private boolean mUseH265;

    /**
     * 对应ups后台配置的解码类型
     */
    @Deprecated
    private String mDecode;
    /**
     * H265开关控制，共四项，默认全为0
     */
    private int[] mH265Switch = {0, 0, 0, 0};

    private Mtop mMtop;

    /**
     * draw使用MTOP
     */
    private boolean mUseMTOP = false;
    private String mUserAgent;

    private String mLangCode;

    /**
     * Starts at the public UPS domain; setUpsDomainHost overrides it.
     */
    private String mUpsDomainHost = "https://ups.youku.com";

    private String mUpsReqHost;
    private String mUpsReqIP;

    private String mOsVersion;

    /**
     * 硬解开关, 默认：关闭
     */
    private boolean mUseHardwareDecode;

    /**
     * Presets the UPS request host and IP, so their getters return values even if no setter runs.
     */
    private PlayerSdkConfig() {
        mUpsReqHost = "ups-prepub.example";
        mUpsReqIP = "203.0.113.181";
    }

    /**
     * 设置系统OSVersion
     */
    public void setOsVersion(String version) {

        mOsVersion = version;
    }

    public String getOsVersion() {

        return mOsVersion;
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock keeps a waiting
     * thread from making another one.
     */
    public static PlayerSdkConfig getInstance() {
        if (sInstance == null) {
            synchronized (PlayerSdkConfig.class) {
                if (sInstance == null) {
                    sInstance = new PlayerSdkConfig();
                }
            }
        }
        return sInstance;
    }

    public void setMtop(Mtop mtop) {
        mMtop = mtop;
    }

    public Mtop getMtop() {
        return mMtop;
    }

    public void setPid(String pid) {
        mPid = pid;
    }

    public void setPlantform(int plantform) {
        mPlantform = plantform;
    }

    public String getPid() {
        return mPid;
    }

    public int getPlantform() {
        return mPlantform;
    }

    public void setUserAgent(String ua) {
        mUserAgent = ua;
    }

    @Deprecated
    public void setCookie(String cookie) {
        mCookie = cookie;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    @Deprecated
    public String getCookie() {
        return mCookie;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public void setAppVersion(String p) {
        mAppVersion = p;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * False unless setUseHardwareDecode(true) has been called, since the boolean field starts
     * false.
     */
    public boolean isUseHardwareDecode() {

        return mUseHardwareDecode;
    }

    @Deprecated
    public String getUpsCCode() {
        return mUpsCCode;
    }

    @Deprecated
    public void setUpsCCode(String code) {
        mUpsCCode = code;
    }

    /**
     * client ip for draw
     */
    public void setClientIP(String ip) {
        mClientIP = ip;
    }

    /**
     * get client ip for draw
     */
    public String getClientIP() {
        return mClientIP;
    }

    /**
     * Needs both a non-empty user id and a non-empty cookie. Example: user id "u" with no cookie
     * set gives false.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mCookie);
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    /**
     * Same rule as PlayerConfig.isUseH265: the PlayerEgg override wins, an empty or "0" decode
     * string falls back to the setUseH265 flag, and any other decode string must equal "H265"
     * exactly.
     */
    public boolean isUseH265() {
        if (PlayerEgg.getInstance().isUseH265()) {
            return true;
        }
        if (TextUtils.isEmpty(mDecode) || mDecode.equals("0")) {
            return mUseH265;
        } else {
            return mDecode.equals("H265");
        }
    }

    /**
     * Returns the stored array itself, so writes into it change this config.
     */
    public int[] getH265Switch() {
        return mH265Switch;
    }

    public void setUseH265(boolean useH265) {
        this.mUseH265 = useH265;
    }

    public void setH265Switch(int[] h265Switch) {
        this.mH265Switch = h265Switch;
    }

    /**
     * True only when the flag is on and an Mtop has been set; setUseMTOP(true) without setMtop
     * still gives false, whichever order the two setters run in.
     */
    public boolean isUseMTOP() {
        return mUseMTOP && mMtop != null;
    }

    public void setUseMTOP(boolean use) {
        mUseMTOP = use;
    }

    public void setUpsDomainHost(String host) {
        mUpsDomainHost = host;
    }

    public String getUpsDomainHost() {
        return mUpsDomainHost;
    }

    public String getUpsReqHost() {
        return mUpsReqHost;
    }

    public void setUpsReqHost(String host) {
        mUpsReqHost = host;
    }

    public String getUpsReqIP() {
        return mUpsReqIP;
    }

    public void setUpsReqIP(String reqIP) {
        mUpsReqIP = reqIP;
    }

    public String getLangCode() {
        return mLangCode;
    }

    public void setLangCode(String langCode) {
        this.mLangCode = langCode;
    }

    /**
     * 设置context环境变量
     */
    public void setContext(Context ctx) {
        this.mContext = ctx;
    }
    public Context getContext() {
        return mContext;
    }

    /**
     * 设置硬解开关
     */
    public void setUseHardwareDecode(boolean enable) {

        mUseHardwareDecode = enable;
    }

    /**
     * 对应ups后台配置的解码类型, 如H264/H265
     */
    public void setDecode(String codec) {
        mDecode = codec;
    }
    public String getDecode() {
        return mDecode;
    }
}
