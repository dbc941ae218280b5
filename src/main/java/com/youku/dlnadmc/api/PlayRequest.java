/*
 * A mutable holder for one DLNA play request: target device, playback range, media type, video
 * details, caller statistics, DRM values, timing marks and H5 cast details. Every field is read
 * and written through a plain getter and setter pair with no validation, so each value comes back
 * exactly as it was stored. Callers fill an instance field by field, and no order of setter calls
 * is required.
 */
package com.youku.dlnadmc.api;

public class PlayRequest {
    /**
     * from and udn have no default, so their getters return null until the matching setter is
     * called.
     */
    private String from;
    private String udn;
    /**
     * Both positions default to 0 and are stored as given; nothing checks that either is
     * non-negative or that startPosition comes before endPosition.
     */
    private long startPosition;
    private long endPosition;
    /**
     * Starts at DLNA_MEDIA_TYPE_VIDEO, which is 1. The constant is declared below, but it is
     * static, so it is set when the class loads, before any instance initializer reads it.
     */
    private int mediaType = DLNA_MEDIA_TYPE_VIDEO;
    /**
     * Codes for mediaType: 1 video, 2 image, 3 audio. setMediaType accepts any int, so values
     * outside these three are kept as given.
     */
    public static int DLNA_MEDIA_TYPE_VIDEO = 1;
    public static int DLNA_MEDIA_TYPE_IMAGE = 2;
    public static int DLNA_MEDIA_TYPE_AUDIO = 3;

    // video play
    private String videoUrl;
    /**
     * definition is an int code and definitionName is a separate string. Setting one never changes
     * the other, so keeping them in step is up to the caller.
     */
    private int definition;
    private String copyrightKey;
    private String title; // video title
    /**
     * Its accessors are spelled getvId and setvId, with a lowercase v.
     */
    private String vId;
    private String showId;
    private String lang;
    private String langCode;
    private String creator;

    private String definitionName;

    // stat
    private String source;
    /**
     * Caller statistics are plain strings; the class never fills them in from the running app or
     * device.
     */
    private String callerOS;
    private String callerVersion;
    private String callerName;
    private String callerPkg;

    // drm
    private int drmType;
    /**
     * drmType defaults to 0 and is independent of drmSignR1 and encryptRServer; no check ties a
     * DRM type to whether these strings are set.
     */
    private String drmSignR1;
    private String encryptRServer;

    //time
    private long cfgStartTime;
    /**
     * Timing values default to 0 and hold whatever the caller records.
     * cfgSetAVTransportURITriedTimes is a count that this class never increments itself.
     */
    private long cfgGetExtraMediaInfoTime;
    private long cfgCreatePlayMetaDataTime;
    private long cfgSetAVTransportURITime;
    private int cfgSetAVTransportURITriedTimes;

    // h5cast
    private int h5Cast;

    /**
     * The three WhenH5Cast fields are stored whatever h5Cast holds. httpHeadersWhenH5Cast keeps
     * all headers in one string that is never parsed here.
     */
    private long requestSeqWhenH5Cast;
    private String pageUrlWhenH5Cast;
    private String httpHeadersWhenH5Cast;
    
    /**
     * desc is free text with no default and no length limit.
     */
    private String desc;

    public void setUdn(String udn) {
        this.udn = udn;
    }

    public String getUdn() {
        return udn;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getvId() {
        return vId;
    }

    public void setvId(String vId) {
        this.vId = vId;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDefinitionName() {
        return definitionName;
    }

    public void setDefinitionName(String definitionName) {
        this.definitionName = definitionName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCallerOS() {
        return callerOS;
    }

    public void setCallerOS(String callerOS) {
        this.callerOS = callerOS;
    }

    public String getCallerVersion() {
        return callerVersion;
    }

    public void setCallerVersion(String callerVersion) {
        this.callerVersion = callerVersion;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallerPkg() {
        return callerPkg;
    }

    public void setCallerPkg(String callerPkg) {
        this.callerPkg = callerPkg;
    }

    public String getDrmSignR1() {
        return drmSignR1;
    }

    public void setDrmSignR1(String drmSignR1) {
        this.drmSignR1 = drmSignR1;
    }

    public String getEncryptRServer() {
        return encryptRServer;
    }

    public void setEncryptRServer(String encryptRServer) {
        this.encryptRServer = encryptRServer;
    }

    public String getCopyrightKey() {
        return copyrightKey;
    }

    public void setCopyrightKey(String copyrightKey) {
        this.copyrightKey = copyrightKey;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public int getDrmType() {
        return drmType;
    }

    public void setDrmType(int drmType) {
        this.drmType = drmType;
    }

    public long getCfgStartTime() {
        return cfgStartTime;
    }

    public void setCfgStartTime(long cfgStartTime) {
        this.cfgStartTime = cfgStartTime;
    }

    public long getCfgGetExtraMediaInfoTime() {
        return cfgGetExtraMediaInfoTime;
    }

    public void setCfgGetExtraMediaInfoTime(long cfgGetExtraMediaInfoTime) {
        this.cfgGetExtraMediaInfoTime = cfgGetExtraMediaInfoTime;
    }

    public long getCfgCreatePlayMetaDataTime() {
        return cfgCreatePlayMetaDataTime;
    }

    public void setCfgCreatePlayMetaDataTime(long cfgCreatePlayMetaDataTime) {
        this.cfgCreatePlayMetaDataTime = cfgCreatePlayMetaDataTime;
    }

    public long getCfgSetAVTransportURITime() {
        return cfgSetAVTransportURITime;
    }

    public void setCfgSetAVTransportURITime(long cfgSetAVTransportURITime) {
        this.cfgSetAVTransportURITime = cfgSetAVTransportURITime;
    }

    public int getCfgSetAVTransportURITriedTimes() {
        return cfgSetAVTransportURITriedTimes;
    }

    public void setCfgSetAVTransportURITriedTimes(int cfgSetAVTransportURITriedTimes) {
        this.cfgSetAVTransportURITriedTimes = cfgSetAVTransportURITriedTimes;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getH5Cast() {
        return h5Cast;
    }

    public void setH5Cast(int h5Cast) {
        this.h5Cast = h5Cast;
    }

    public long getRequestSeqWhenH5Cast() {
        return requestSeqWhenH5Cast;
    }

    public void setRequestSeqWhenH5Cast(long requestSeqWhenH5Cast) {
        this.requestSeqWhenH5Cast = requestSeqWhenH5Cast;
    }

    public String getPageUrlWhenH5Cast() {
        return pageUrlWhenH5Cast;
    }

    public void setPageUrlWhenH5Cast(String pageUrlWhenH5Cast) {
        this.pageUrlWhenH5Cast = pageUrlWhenH5Cast;
    }

    public String getHttpHeadersWhenH5Cast() {
        return httpHeadersWhenH5Cast;
    }

    public void setHttpHeadersWhenH5Cast(String httpHeadersWhenH5Cast) {
        this.httpHeadersWhenH5Cast = httpHeadersWhenH5Cast;
    }
    
    public void setDesc(String desc) {
      this.desc = desc;
    }
    
    public String getDesc() {
      return desc;
    }

    /**
     * Replaces the video default without any range check.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
    
    public int getMediaType() {
        return mediaType;
    }
    
    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }
    
    public long getEndPosition() {
        return endPosition;
    }
}
