/*
 * Tracks the statistics of one playback. It creates the impairment, error, VV, one-change and ad
 * sub-trackers, passing each a reference to this Track, and derives a VV id once at construction.
 * It then forwards player events to the sub-trackers. A VV is active from onVVBegin with
 * playerType 2 until onVVEnd. That flag decides whether errors are reported and makes repeated
 * begin and end calls do nothing. User flags are read through the player config's dynamic
 * properties, and each reader returns false or "" when those properties are absent.
 */
package com.youku.playerservice.statistics;

import android.content.Context;

import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.taobao.orange.util.MD5Util;
import com.ut.device.UTDevice;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.statistics.track.OneChangeTrack;
import com.youku.playerservice.util.SessionUnitil;

public class Track {
    public static final String TAG = "Track";
    public static final String VPM_VERSION = "1.0";
    public boolean isRealVideoCompletion;
    public boolean isFromPreload;
    public boolean isRealVideoStarted = false;
    public double mSpeedX;
    public final ImpairmentTrack mImpairmentTrack;
    public final ErrorTrack mErrorTrack;
    public final VVTrack mVVTrack;
    public final OneChangeTrack mOneChangeTrack;
    public final AdTrack mAdTrack;
    private final Player mPlayer;
    private String mVVId;
    private Context mContext;
    private PlayVideoInfo mPlayVideoInfo;
    /**
     * Starts at -1 so that the first getVPMIndex call returns 0.
     */
    private int VPMIndex = -1;
    /**
     * Only onVVBegin with playerType 2 sets this, and only onVVEnd clears it. onError reports
     * nothing while it is false.
     */
    private boolean isVVActive;

    public Track(Context context, PlayVideoInfo playVideoInfo, Player player, PlayerTrack playerTrack) {
        this.mContext = context;
        this.mPlayer = player;
        this.mPlayVideoInfo = playVideoInfo;
        mImpairmentTrack = new ImpairmentTrack(this);
        mErrorTrack = new ErrorTrack(this);
        mVVTrack = new VVTrack(playerTrack, this);
        mOneChangeTrack = new OneChangeTrack(this);
        mAdTrack = new AdTrack(playerTrack, this);
        // The VV id is the MD5 of the current millis, then the vid, then the device utdid. For
        // example, time 1000 and vid "abc" give the play id "1000abc", and the utdid is appended
        // before hashing.
        long playTime = System.currentTimeMillis();
        String vid = playVideoInfo.getVid();
        String utDid = UTDevice.getUtdid(context);
        String playId = String.valueOf(playTime) + vid;
        mVVId = MD5Util.md5(playId + utDid);
    }

    public String getVVId() {
        return mVVId;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    public Context getContext() {
        return mContext;
    }

    public PlayVideoInfo getPlayVideoInfo() {
        return mPlayVideoInfo;
    }

        /*
          ---------------------------- Player 通知事件 ----------------------------
         */

    public void onNewRequest() {
        // The session lives in a static field, so it is shared by every Track. It is replaced
        // before the VV tracker sees the request.
        SessionUnitil.playEvent_session = SessionUnitil.creatSession(mContext);

        mVVTrack.onNewRequest();
    }

    public void onRealVideoStart(final SdkVideoInfo sdkVideoInfo) {
        mVVTrack.onRealVideoStart(sdkVideoInfo);
        isRealVideoStarted = true;
    }

    public void onRealVideoCompletion(final SdkVideoInfo sdkVideoInfo) {
        // The VV is ended before the completion flag is set. onVVEnd may return early, but the
        // flag is still set.
        onVVEnd(sdkVideoInfo);
        isRealVideoCompletion = true;
    }

    public void onError(int type, int extra, PlayVideoInfo playVideoInfo, SdkVideoInfo sdkVideoInfo) {
        // errors are only reported while a VV is active
        if (sdkVideoInfo == null || !isVVActive) {
            return;
        }
        // For non-local play types, codes in the first list report -996. For local play, codes in
        // the second list report -106. Code 1 reports -996 for any play type. Any other
        // combination reports nothing: for example, type 1009 on non-local play is dropped.
        if ((type == 1006 || type == 1005 || type == 2004 || type == 1111 ||
            type == 1008 || type == 1010 || type == 1023 || type == 3001 || type == 3002)
                && !"local".equals(sdkVideoInfo.getPlayType())) {
            // 播放中断
            mErrorTrack.onError(mContext, "-996", playVideoInfo, sdkVideoInfo, new TrackVpmErrorInfo(null, extra, false));
        } else if ("local".equals(sdkVideoInfo.getPlayType())&&(type==1006||type==2004||type==1005||type==1009||type==3001||type==3002)) {
            mErrorTrack.onError(mContext,"-106", playVideoInfo, sdkVideoInfo, new TrackVpmErrorInfo(null, extra, false));
            }
        else if(type==1){
            mErrorTrack.onError(mContext,"-996", playVideoInfo, sdkVideoInfo, new TrackVpmErrorInfo(null, extra, false));
        }

    }

    public void onChangeVideoQualityEnd(boolean result, double openTime, double firstFrameAfterOpenTime, double waitingTime, SdkVideoInfo sdkVideoInfo) {
        mOneChangeTrack.onChangeVideoQualityEnd(result, openTime, firstFrameAfterOpenTime, waitingTime, sdkVideoInfo, false);
    }

    public void pause() {
        mVVTrack.pause();
    }

    /*
   * 是否是VIP, true : 是
   */
    public boolean isVip() {
        // String.equalsIgnoreCase returns false for a null argument, so only a result of "1" or
        // its case variants counts as VIP.
        if (mPlayer.getPlayerConfig().getDynamicProperties() == null) {
            return false;
        }
        return "1".equalsIgnoreCase((String) mPlayer.getPlayerConfig().getDynamicProperties().call("isVip"));
    }

    public boolean isLogin() {
        if (mPlayer.getPlayerConfig().getDynamicProperties() == null) {
            return false;
        }
        return "1".equalsIgnoreCase((String) mPlayer.getPlayerConfig().getDynamicProperties().call("isLogin"));
    }

    //交换机标识，取自 extras 的 shiftCDN，默认返回0
    public String isCdnSwitch(PlayVideoInfo playVideoInfo) {
        return playVideoInfo.getExtras().getString("shiftCDN", "0");
    }

    public String isCDN(PlayVideoInfo playVideoInfo) {
        return mVVTrack.isCDN();
    }

    public String getUserId() {
        if (mPlayer.getPlayerConfig().getDynamicProperties() == null) {
            return "";
        }
        // The result of call is cast to String without a null check. Unlike isVip and isLogin, it
        // is not compared to anything.
        return (String) mPlayer.getPlayerConfig().getDynamicProperties().call("userId");
    }

    public String getVideoCodec() {
        MotuVideoCode motuVideoCode = mVVTrack.getVideoCode();
        // The codec's numeric value is returned as text. The result is "-1" when the VV tracker
        // has no codec.
        return motuVideoCode != null ? motuVideoCode.getValue() + "" : "-1";
    }

    public int getVPMIndex() {
        // Pre-increment means each call advances the counter and returns the new value: 0, 1, 2
        // and so on.
        return ++VPMIndex;
    }

    public void onVVBegin(int playerType, SdkVideoInfo sdkVideoInfo) {
        if (isVVActive) {
            return;
        }
        mVVTrack.onVVBegin(mContext, playerType, sdkVideoInfo);
        mAdTrack.onVVBegin();
        // Other player types still notify the VV and ad trackers but leave the VV inactive. In
        // that case later onVVBegin calls run again, and onError and onVVEnd keep ignoring events.
        if (playerType == 2) {
            isVVActive = true;
        }
    }

    public void onVVEnd(SdkVideoInfo sdkVideoInfo) {
        // Outside an active VV this does nothing. If the info or its PlayVideoInfo is null, it
        // returns early and the VV stays active. Otherwise it pauses first, then ends the VV
        // tracker, and clears the flag last.
        if (isVVActive) {
            if (sdkVideoInfo == null) {
                return;
            }
            if (sdkVideoInfo.getPlayVideoInfo() == null) {
                return;
            }
            pause();
            mVVTrack.onVVEnd(mContext, sdkVideoInfo);
            isVVActive = false;
        }
    }

}
