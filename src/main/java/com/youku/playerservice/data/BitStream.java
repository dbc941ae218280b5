/*
 * Describes one playable stream. The logo, quality type, stream and media types, H.265 flag and
 * length are fixed at construction, since they have no setters. VR type, file size and the HDR and
 * HFR flags start from constructor arguments and can be changed later. The segment list, playlist
 * text and URL, audio and subtitle languages and dimensions start as null or 0 until their setters
 * are called.
 */
package com.youku.playerservice.data;

import java.util.List;

public class BitStream {
    private String mLogo;
    private int mQualityType;
    private int mVrType;
    private long mFileSize;
    private String mStreamType;
    private String mMediaType;
    private boolean mIsH265;
    private int mLength;
    private List<StreamSegItem> mStreamSegList;
    private String mAudioLang;
    private String mSubtitleLang;
    private String mM3u8Text;
    private String mM3u8Url;
    private int mWidth;
    private int mHeight;

    private boolean mHdr;
    private boolean mHfr;

    /**
     * The arguments take vrType before qualityType, the reverse of the field order; both are int,
     * so swapping them still compiles and silently mixes up the values.
     */
    public BitStream(String logo, int vrType, int qualityType, String streamType, String mediaType, boolean isH265, int length, long fileSize
            , boolean hdr, boolean hfr) {
        this.mLogo = logo;
        this.mVrType = vrType;
        this.mQualityType = qualityType;
        this.mStreamType = streamType;
        this.mMediaType = mediaType;
        this.mIsH265 = isH265;
        this.mLength = length;
        this.mFileSize = fileSize;
        this.mHdr = hdr;
        this.mHfr = hfr;
    }

    public String getLogo() {
        return mLogo;
    }

    public int getQualityType() {
        return mQualityType;
    }

    public int getmVrType() {
        return mVrType;
    }

    public void setmVrType(int mVrType) {
        this.mVrType = mVrType;
    }

    /**
     * Overwrites the file size given to the constructor; getSize reads the same field.
     */
    public void setSize(long size) {
        mFileSize = size;
    }

    public long getSize() {
        return mFileSize;
    }

    public int getLength() {
        return mLength;
    }

    public String getAudioLang() {
        return mAudioLang;
    }

    public String getStreamType() {
        return mStreamType;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public boolean isH265() {
        return mIsH265;
    }

    /**
     * Keeps the caller's list reference as it is, so later changes to that list show through
     * getStreamSegList.
     */
    public void setStreamSegList(List<StreamSegItem> list) {
        mStreamSegList = list;
    }

    public List<StreamSegItem> getStreamSegList() {
        return mStreamSegList;
    }

    public void setM3u8Url(String m3u8Url) {
        mM3u8Url = m3u8Url;
    }

    public String getM3u8Url() {
        return mM3u8Url;
    }

    public void setAudioLang(String audioLang) {
        this.mAudioLang = audioLang;
    }

    public void setSubtitleLang(String subtitleLang) {
        mSubtitleLang = subtitleLang;
    }

    public String getSubtitleLang() {
        return mSubtitleLang;
    }

    public String getM3u8Text() {
        return mM3u8Text;
    }

    /**
     * Unlike the other setters it returns this, so calls can be chained.
     */
    public BitStream setM3u8Text(String text) {
        mM3u8Text = text;
        return this;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public boolean isHdr() {
        return mHdr;
    }

    public void setHdr(boolean hdr) {
        mHdr = hdr;
    }

    public boolean isHfr() {
        return mHfr;
    }

    public void setHfr(boolean hfr) {
        mHfr = hfr;
    }
}
