/*
 * Identifies a video to cast: by vid for Youku content and by play URL otherwise. equals picks the
 * identity that matches the isYouku flag.
 */
package com.taobao.motou.common.play;

import android.text.TextUtils;

import com.taobao.motou.dev.util.AppSourceMgr;

public class VideoInfo {
    public String vid;
    public String realVid;
    public boolean isYouku;
    public String from;
    public String playUrl;  //缓存播放地址

    public boolean isH5Cast;
    public String pageUrlForH5Cast;
    public String headerForH5Cast;

    public VideoInfo() {
    }

    /**
     * Copies only vid, realVid, isYouku and playUrl; from and the H5 cast fields stay at their
     * defaults, and a null source gives an empty object.
     */
    public VideoInfo(VideoInfo videoInfo) {
        if (videoInfo != null) {
            this.vid = videoInfo.vid;
            this.realVid = videoInfo.realVid;
            this.isYouku = videoInfo.isYouku;
            this.playUrl = videoInfo.playUrl;
        }
    }

    /**
     * A bare vid is treated as Youku content with an empty play URL.
     */
    public VideoInfo(String vid) {
        this.vid = vid;
        this.isYouku = true;
        this.playUrl = "";
    }

    public VideoInfo(String vid, String playUrl) {
        this.vid = vid;
        // Marked as Youku only when AppSourceMgr maps the URL to the YOUKU client.
        this.isYouku = AppSourceMgr.getClientName(playUrl) == AppSourceMgr.ClientApp.YOUKU;
        this.playUrl = playUrl;
    }

    public boolean isLive() {
        // Youku content without a vid counts as live.
        return isYouku && TextUtils.isEmpty(vid);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof VideoInfo) {
            VideoInfo other = (VideoInfo) o;

            if (other.isYouku != this.isYouku) {
                return false;
            }

            // For Youku, two empty vids match. Otherwise both the decoded vid and the decoded
            // realVid must be non-empty and equal; for example, the same vid with realVid null on
            // both sides gives false.
            if (this.isYouku) {
                if (TextUtils.isEmpty(vid) && TextUtils.isEmpty(other.vid)) {
                    return true;
                }

                String decodeVid = VideoUtils.getDecodeVid(vid);
                String decodeOtherVid = VideoUtils.getDecodeVid(other.vid);

                String realDecodeVid = VideoUtils.getDecodeVid(realVid);
                String realDecodeOtherVid = VideoUtils.getDecodeVid(other.realVid);

                if (!TextUtils.isEmpty(decodeVid) && decodeVid.equals(decodeOtherVid)
                        && !TextUtils.isEmpty(realDecodeVid) && realDecodeVid.equals(realDecodeOtherVid)) {
                    return true;
                }
            } else {
                // Other sources match on playUrl, and two empty URLs count as equal.
                if (TextUtils.isEmpty(playUrl) && TextUtils.isEmpty(other.playUrl)) {
                    return true;
                }
                if (!TextUtils.isEmpty(playUrl) && playUrl.equals(other.playUrl)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "vid='" + vid + '\'' +
                ",realVid=" + realVid +
                "', isYouku=" + isYouku +
                ", from=" + from +
                ", playUrl='" + playUrl + '\'' +
                '}';
    }
}
