/*
 * Plain mutable holder that pairs a video quality code with HDR and HFR flags and an audio
 * language, all set by the constructor.
 */
package com.youku.playerservice.data;

public class StreamMetaInfo {
    public String mAudiolang;
    public boolean mHdr;
    public boolean mHfr;
    public int mVideoQuality;

    public StreamMetaInfo(int videoQuality, boolean hdr, boolean hfr, String audioLang) {
        this.mVideoQuality = videoQuality;
        this.mHdr = hdr;
        this.mHfr = hfr;
        this.mAudiolang = audioLang;
    }
}
