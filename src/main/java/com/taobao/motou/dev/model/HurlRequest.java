/*
 * Carries every parameter of a cast-to-device play request as one mutable bean: the target client,
 * scene and mode, media ids and titles, position and duration, DRM and quality settings, H5-cast
 * extras, timing counters and an open map of custom properties. Each setter returns the same
 * instance, so a caller can build a request in one chained expression, and later readers take the
 * values back through the getters. No setter validates or copies its argument. Fields keep their
 * Java defaults (null, 0, false) until set, except the DRM type, which starts at 1.
 */
package com.taobao.motou.dev.model;

import android.text.TextUtils;

import com.youku.dlnadmc.api.PlayRequest;

import java.util.HashMap;
import java.util.Map;

public class HurlRequest {
    /**
     * Each constant bundles a display label, a definition key string and an integer quality code.
     * The quality codes do not follow declaration order: ordinal() and mQuality match for HD2, HD,
     * SD and HD3 (0, 1, 2, 4), but LC has ordinal 3 and quality 5.
     */
    public enum Definition {
        HD2("超清", "hd2", 0),
        HD("高清", "mp4hd", 1),
        SD("标清", "flvhd", 2),
        LC("流畅", "3gphd", 5),
        HD3("1080p", "hd3", 4);
        public String mDefinition;
        public int mQuality;
        public String mDefinitionKey;

        /**
         * The argument order (label, key, quality) differs from the field order, so HD(label,
         * "mp4hd", 1) ends up with mDefinitionKey "mp4hd" and mQuality 1.
         */
        Definition(String definition, String definitionKey, int quality) {
            mDefinition = definition;
            mQuality = quality;
            mDefinitionKey = definitionKey;
        }
    }

    private DeviceClient mClient;
    private DevProject.DevProjScene mScene;
    private DevProject.DevProjMode mMode;
    private long mDuration;
    private long mProgress;
    /**
     * Starts at 1 rather than 0, so a request whose DRM type is never set still reports 1 from
     * getDrmType().
     */
    private int mDrmType = 1;
    /**
     * Set independently of definition and definitionName below; nothing here keeps these values in
     * step with each other or with the Definition enum.
     */
    private int mQuality;
    private String mPlayUrl;
    private String mVid;
    private String mTitle;
    private String mShowId;
    private String mShowTitle;
    private long mTailTime;
    /**
     * Values are typed Object because the map overload of addCustomProp accepts any value, yet
     * getCustomProp casts whatever it finds to String.
     */
    private Map<String, Object> mCustomProp = new HashMap<String, Object>();
    /**
     * Holds a PlayRequest from the DLNA library next to the fields of this class; setting it
     * copies nothing into or out of them.
     */
    private PlayRequest mRealRequest;

    //for ut
    private long utStartTime;
    private int utRetryTime;
    private long utCreatePlayMetaDataTime;
    private long utGetExtraMediaInfoTime;

    // H5 投屏需要使用到的参数
    private String from;
    private String desc;
    private String pageUrlWhenH5Cast;
    private long requestSeqWhenH5Cast;
    private String httpHeadersWhenH5Cast;
    /**
     * This flag is set on its own: filling in the H5 page URL, headers or sequence does not turn
     * it on.
     */
    private boolean h5Cast;

    private String definitionName;
    private int definition;

    private String creator;
    private String source;
    private String langCode;
    private String lang;
    private String drmSignR1;
    private String encryptRServer;
    private String copyrightKey;

    public String getFrom() {
        return from;
    }

    public HurlRequest setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getPageUrlWhenH5Cast() {
        return pageUrlWhenH5Cast;
    }

    public HurlRequest setPageUrlWhenH5Cast(String pageUrlWhenH5Cast) {
        this.pageUrlWhenH5Cast = pageUrlWhenH5Cast;
        return this;
    }

    public String getHttpHeadersWhenH5Cast() {
        return httpHeadersWhenH5Cast;
    }

    public HurlRequest setHttpHeadersWhenH5Cast(String httpHeadersWhenH5Cast) {
        this.httpHeadersWhenH5Cast = httpHeadersWhenH5Cast;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public HurlRequest setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public boolean isH5Cast() {
        return h5Cast;
    }

    public HurlRequest setH5Cast(boolean h5Cast) {
        this.h5Cast = h5Cast;
        return this;
    }

    public long getRequestSeqWhenH5Cast() {
        return requestSeqWhenH5Cast;
    }

    public HurlRequest setRequestSeqWhenH5Cast(long requestSeqWhenH5Cast) {
        this.requestSeqWhenH5Cast = requestSeqWhenH5Cast;
        return this;
    }

    public HurlRequest setDefinitionName(String definition) {
        definitionName = definition;
        return this;
    }

    public String getDefinitionName() {
        return definitionName;
    }

    public HurlRequest setDefinition(int definition) {
        this.definition = definition;
        return this;
    }

    public int getDefinition() {
        return definition;
    }

    public String getCreator() {
        return creator;
    }

    public HurlRequest setCreator(String creator) {
        this.creator = creator;
        return this;
    }

    public String getSource() {
        return source;
    }

    public HurlRequest setSource(String source) {
        this.source = source;
        return this;
    }

    public String getLangCode() {
        return langCode;
    }

    public HurlRequest setLangCode(String langCode) {
        this.langCode = langCode;
        return this;
    }

    public String getLang() {
        return lang;
    }

    public HurlRequest setLang(String lang) {
        this.lang = lang;
        return this;
    }

    public String getDrmSignR1() {
        return drmSignR1;
    }

    public HurlRequest setDrmSignR1(String drmSignR1) {
        this.drmSignR1 = drmSignR1;
        return this;
    }

    public String getEncryptRServer() {
        return encryptRServer;
    }

    public HurlRequest setEncryptRServer(String encryptRServer) {
        this.encryptRServer = encryptRServer;
        return this;
    }

    public String getCopyrightKey() {
        return copyrightKey;
    }

    public HurlRequest setCopyrightKey(String copyrightKey) {
        this.copyrightKey = copyrightKey;
        return this;
    }

    public DeviceClient getClient() {
        return mClient;
    }

    public DevProject.DevProjScene getScene() {
        return mScene;
    }

    public DevProject.DevProjMode getProjMode() {
        return mMode;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getProgress() {
        return mProgress;
    }

    public int getDrmType() {
        return mDrmType;
    }

    public int getQuality() {
        return mQuality;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public String getVid() {
        return mVid;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getShowId() {
        return mShowId;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    /**
     * Returns def only when the key is absent. A key stored with a null value yields null, so
     * after addCustomProp("a", null), getCustomProp("a", "x") returns null, not "x". A non-String
     * value added through the map overload makes the cast throw ClassCastException.
     */
    public String getCustomProp(String key, String def) {
        if (mCustomProp.containsKey(key)) {
            return (String) mCustomProp.get(key);

        }
        return def;
    }

    public HurlRequest setClient(DeviceClient client) {
        mClient = client;
        return this;
    }

    public HurlRequest setScene(DevProject.DevProjScene scene) {
        mScene = scene;
        return this;
    }

    public HurlRequest setProjMode(DevProject.DevProjMode mode) {
        mMode = mode;
        return this;
    }

    public HurlRequest setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    /**
     * Nothing ties progress to duration; any long value, including a negative one, is stored as
     * given.
     */
    public HurlRequest setProgress(long progress) {
        mProgress = progress;
        return this;
    }

    public HurlRequest setDrmType(int drmType) {
        mDrmType = drmType;
        return this;
    }

    public HurlRequest setQuality(int quality) {
        mQuality = quality;
        return this;
    }

    public HurlRequest setPlayUrl(String playUrl) {
        mPlayUrl = playUrl;
        return this;
    }

    public HurlRequest setVid(String vid) {
        mVid = vid;
        return this;
    }

    public HurlRequest setTitle(String title) {
        mTitle = title;
        return this;
    }

    public HurlRequest setShowId(String showId) {
        mShowId = showId;
        return this;
    }

    public HurlRequest setShowTitle(String showTitle) {
        mShowTitle = showTitle;
        return this;
    }

    public long getUtCreatePlayMetaDataTime() {
        return utCreatePlayMetaDataTime;
    }

    public HurlRequest setUtCreatePlayMetaDataTime(long utCreatePlayMetaDataTime) {
        this.utCreatePlayMetaDataTime = utCreatePlayMetaDataTime;
        return this;
    }

    public long getUtGetExtraMediaInfoTime() {
        return utGetExtraMediaInfoTime;
    }

    public HurlRequest setUtGetExtraMediaInfoTime(long utGetExtraMediaInfoTime) {
        this.utGetExtraMediaInfoTime = utGetExtraMediaInfoTime;
        return this;
    }

    public long getUtStartTime() {
        return utStartTime;
    }

    public HurlRequest setUtStartTime(long utStartTime) {
        this.utStartTime = utStartTime;
        return this;
    }

    public HurlRequest setUtRetryTime(int utRetryTime) {
        this.utRetryTime = utRetryTime;
        return this;
    }

    public int getUtRetryTime() {
        return utRetryTime;
    }

    public HurlRequest setRealRequest(PlayRequest request) {
        mRealRequest = request;
        return this;
    }

    public HurlRequest setTailTime(long time) {
        mTailTime = time;
        return this;
    }

    public long getTailTime() {
        return mTailTime;
    }

    public PlayRequest getRealRequest() {
        return mRealRequest;
    }

    /**
     * A null or empty key is dropped silently, checked with TextUtils.isEmpty, while a null value
     * is stored; an existing key is overwritten.
     */
    public HurlRequest addCustomProp(String key, String val) {
        if (!TextUtils.isEmpty(key)) {
            mCustomProp.put(key, val);
        }
        return this;
    }

    /**
     * Merges every entry and replaces same-named keys, and a null map is ignored. Unlike the
     * single-pair overload, it lets empty or null keys (HashMap allows one null key) and
     * non-String values through.
     */
    public HurlRequest addCustomProp(Map<String, Object> customProp) {
        if (customProp != null) {
            mCustomProp.putAll(customProp);
        }
        return this;
    }

}
