/*
 * Mutable holder for ad request fields, which callers fill directly through the public fields.
 * Defaults are empty playlistCode and playlistId, playType ONLINE, custom 1, and zero for the
 * other ints.
 */
package com.youku.playerservice.ad;

public class AdRequestParams {

    public String cid;
    public String showId;
    public String vid;

    public String ev;
    public int position;
    public String playlistCode = "";
    public String playlistId = "";

    public int offlineVideo = 0;
    /**
     * Starts as ONLINE, so callers need to change it only for other play types.
     */
    public PlayType playType = PlayType.ONLINE;
    public String ct;

    public String sc;
    public String vl;
    public String quality;
    public String gd;
    public String title;
    public String adext;
    public int ft = 0;
    public int vt = 0;
    public double pt;
    public String sessionid;
    public String uid;

    public int isvert = 0;

    public boolean isVip;
    public int width;
    public int height;
    public int loopAdStyle;
    public String trailType;
    public String cs;


    public int liveState;//直播状态
    public int liveAdFlag;
    public String liveId;//直播Id
    public boolean isFullscreen;// 是否是全屏
    public int mediaType;
    public int paid;

    public int custom = 1;

    public int closed = 0;

    public int ps;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("AdRequestParams:");
        sb.append("position = " + position);
        sb.append(",ps = " + ps);
        sb.append(",vid = " + vid);
        sb.append(",sid = " + sessionid);
        sb.append("}");
        return sb.toString();
    }

}
