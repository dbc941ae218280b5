/*
 * Holds the media state reported for a renderer: track count, duration, current URI and its
 * metadata, a live flag, an end position, and private fields such as title, ids and H5-cast data.
 * Equality looks only at the four core fields, so two infos that differ only in private data, the
 * live flag or the end position compare equal.
 */
package com.youku.dlnadmc.api;

import android.text.TextUtils;

public class MediaInfo {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 3;

    private int nrTracks;
    /**
     * Compared in equals together with nrTracks.
     */
    private long mediaDuration;
    /**
     * Current URI and its metadata are the two text fields equals compares, with nulls allowed.
     */
    private String currentUri;
    private String currentUriMetaData;

    private boolean isLive;

    /**
     * The private fields below are stored and returned as plain values. None of them take part in
     * equals, and only privateTitle appears in toString.
     */
    private String privateTitle;
    private String privateVId;
    private String privateShowId;
    private String privateProjMode;
    private String privateDesc;
    private String privateFrom;
    private String privatePageUrlWhenH5Cast;
    private String privateHttpHeadersWhenH5Cast;
    private int privateH5Cast;
    private long privateRequestSeqWhenH5Cast;
    /**
     * Read and written only through its accessors, and excluded from both equals and toString.
     */
    private long endPosition;

    // Dlna中的类别值
    private int type;

    /**
     * Every field starts at its default: zero for numbers, false for isLive, null for strings.
     */
    public MediaInfo() {
    }

    public int getNrTracks() {
        return nrTracks;
    }

    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    public String getCurrentUri() {
        return currentUri;
    }

    public String getCurrentUriMetaData() {
        return currentUriMetaData;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public void setNrTracks(int nrTracks) {
        this.nrTracks = nrTracks;
    }


    public void setCurrentUri(String currentUri) {
        this.currentUri = currentUri;
    }

    public void setCurrentUriMetaData(String currentUriMetaData) {
        this.currentUriMetaData = currentUriMetaData;
    }

    public String getPrivateTitle() {
        return privateTitle;
    }

    public void setPrivateTitle(String privateTitle) {
        this.privateTitle = privateTitle;
    }

    public String getPrivateVId() {
        return privateVId;
    }

    public void setPrivateVId(String privateVId) {
        this.privateVId = privateVId;
    }

    public String getPrivateShowId() {
        return privateShowId;
    }

    public void setPrivateShowId(String privateShowId) {
        this.privateShowId = privateShowId;
    }

    public String getPrivateProjMode() {
        return privateProjMode;
    }

    public void setPrivateProjMode(String privateProjMode) {
        this.privateProjMode = privateProjMode;
    }

    public String getPrivateDesc() {
        return privateDesc;
    }

    public void setPrivateDesc(String privateDesc) {
        this.privateDesc = privateDesc;
    }

    public String getPrivateFrom() {
        return privateFrom;
    }

    public void setPrivateFrom(String privateFrom) {
        this.privateFrom = privateFrom;
    }

    public String getPrivatePageUrlWhenH5Cast() {
        return privatePageUrlWhenH5Cast;
    }

    public void setPrivatePageUrlWhenH5Cast(String privatePageUrlWhenH5Cast) {
        this.privatePageUrlWhenH5Cast = privatePageUrlWhenH5Cast;
    }

    public String getPrivateHttpHeadersWhenH5Cast() {
        return privateHttpHeadersWhenH5Cast;
    }

    public void setPrivateHttpHeadersWhenH5Cast(String privateHttpHeadersWhenH5Cast) {
        this.privateHttpHeadersWhenH5Cast = privateHttpHeadersWhenH5Cast;
    }

    public int getPrivateH5Cast() {
        return privateH5Cast;
    }

    public void setPrivateH5Cast(int privateH5Cast) {
        this.privateH5Cast = privateH5Cast;
    }

    public long getPrivateRequestSeqWhenH5Cast() {
        return privateRequestSeqWhenH5Cast;
    }

    public void setPrivateRequestSeqWhenH5Cast(long privateRequestSeqWhenH5Cast) {
        this.privateRequestSeqWhenH5Cast = privateRequestSeqWhenH5Cast;
    }

    public void setEndPosition(long endPosition) {
        this.endPosition = endPosition;
    }

    public long getEndPosition() {
        return endPosition;
    }

    public int getType(){
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;

        if (obj instanceof MediaInfo) {
            MediaInfo other = (MediaInfo) obj;
            // TextUtils.equals treats two null URIs as equal. For example, two infos with the same
            // tracks, duration, URI and metadata but a different privateTitle are equal.
            return nrTracks == other.nrTracks
                    && mediaDuration == other.mediaDuration
                    && TextUtils.equals(currentUri,other.currentUri)
                    && TextUtils.equals(currentUriMetaData,other.currentUriMetaData);
        }

        // A non-MediaInfo argument falls back to identity and so yields false.
        return super.equals(obj);
    }

    @Override
    public String toString(){
        // Shows title, nrTracks, mediaDuration, isLive and currentUri only. The metadata and the
        // other private fields are left out, and null values print as null.
        String ret = "title:" + privateTitle + " nrTracks:" + nrTracks + " mediaDuration:" + mediaDuration + " isLive:" + isLive + " currentUri:" + currentUri ;
        return  ret;

    }
}
