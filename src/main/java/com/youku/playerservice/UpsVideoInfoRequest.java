/*
 * Fetches playback info for one video through OnlineVideoRequest and reports at most one success
 * or failure to a VideoInfoRequest.Callback. request builds an SdkVideoInfo, applies the UpsSwitch
 * version flags and starts the online call. For a cached video it also posts a delayed task that
 * succeeds with local info. The listener and that task share mRequestDone, so whichever finishes
 * first wins and the others are dropped. cancel sets a flag that every path checks before calling
 * back.
 */
package com.youku.playerservice;

import android.content.Context;
import android.os.Handler;

import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.request.OnVideoRequestListener;
import com.youku.playerservice.data.request.OnlineVideoRequest;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.util.TLogUtil;
import com.youku.playerservice.util.UpsSwitch;
import com.youku.upsplayer.data.ConnectStat;

import java.util.Map;

public class UpsVideoInfoRequest implements VideoInfoRequest {
    /**
     * With 2000 ms, a cached video whose online reply comes at 2500 ms falls back to local info,
     * while a reply at 800 ms is used.
     */
    private static final int CACHE_URL_TIMEOUT = 2000;
    private static final String TAG = "UpsVideoInfoRequest";
    private PlayTimeTrack mPlayTimeTrack;
    private Context mContext;
    private PlayerConfig mPlayerConfig;
    private PlayVideoInfo mPlayVideoInfo;
    /**
     * Set by whichever of onSuccess, onFailed or the cache timeout runs first, so later ones do
     * nothing; reset at the start of each request.
     */
    private boolean mRequestDone = false;
    /**
     * Handler() binds to the Looper of the constructing thread, so this object must be built on a
     * thread that has one; the cache timeout runs there.
     */
    private Handler mHandler = new Handler();
    private boolean canceled;
    private boolean mSupportSubtitle = false;

    public UpsVideoInfoRequest(
            Context context,
            PlayerConfig config,
            PlayTimeTrack playTimeTrack) {
        this.mContext = context;
        this.mPlayTimeTrack = playTimeTrack;
        this.mPlayerConfig = config;
    }

    @Override
    public void setSupportSubtitle(boolean supportSubtitle) {
        mSupportSubtitle = supportSubtitle;
    }


    protected boolean isCanceled() {
        return canceled;
    }

    @Override
    public void request(final PlayVideoInfo playVideoInfo, final Callback callback) {
        mPlayVideoInfo = playVideoInfo;
        OnlineVideoRequest videoRequest = new OnlineVideoRequest(mContext, mPlayerConfig, mPlayTimeTrack);
        videoRequest.setSupportSubtitle(mSupportSubtitle);
        final SdkVideoInfo sdkVideoInfo = new SdkVideoInfo(playVideoInfo);

        if (mContext != null && UpsSwitch.isUseUpsV2(mContext)) {
            Logger.d(TAG, "use ups v2");
            sdkVideoInfo.setUpsInterfaceVersion(2);
            sdkVideoInfo.setUpsV2Compressed(UpsSwitch.isUpsV2Compress(mContext));
        }
        sdkVideoInfo.setUseQxd(false);
        // Drops a timeout left from an earlier request on this instance, so it cannot finish the
        // new one.
        mHandler.removeCallbacksAndMessages(null);
        mRequestDone = false;
        Map<String, String> dynamMap = playVideoInfo.adMap;
        if (!playVideoInfo.noAdv) {
            videoRequest.setAdMap(dynamMap);
        }
        videoRequest.requestVideo(sdkVideoInfo, "normal_load", new OnVideoRequestListener() {

            @Override
            public void onSuccess(final SdkVideoInfo video) {
                if (!mRequestDone) {
                    mRequestDone = true;
                    onCallbackSuccess(video, playVideoInfo, callback);
                }
            }

            @Override
            public void onFailed(final VideoRequestError e) {
                if (!mRequestDone) {
                    Logger.e(TAG, "onFailed error.code=" + e.getErrorCode());
                    mRequestDone = true;
                    // The switch defaults to "1" when unset, so a -6004 error uploads a log unless
                    // the config sets another value.
                    if ("1".equals(OrangeConfigProxy.getInstance().getConfig("youku_player_config", "tlog_upload_6004", "1")) && -6004 == e.getErrorCode()) {
                        Logger.e(TAG, "26004 uploadTlog");
                        TLogUtil.uploadtlog("26004");
                    }
                    onCallbackFailed(e, playVideoInfo, callback);
                }
            }

            @Override
            public void onStat(ConnectStat stat) {
                // Stats are gated only by cancel, not by mRequestDone, so they can arrive after
                // the result.
                if (!isCanceled())
                    callback.onStat(stat);
            }
        });

        if (playVideoInfo.isCache()) {
            // 本地url和超时任务去抢占。只有超时任务抢到了，这个视频才使用本地url，否则舍弃本地url
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mRequestDone) {
                        mRequestDone = true;
                        // Built only from the caller's PlayVideoInfo plus its title, with nothing
                        // from the online reply.
                        SdkVideoInfo video = new SdkVideoInfo(playVideoInfo);
                        video.setTitle(mPlayVideoInfo.getTitle());
                        onCallbackSuccess(video, playVideoInfo, callback);
                    }
                }
            }, CACHE_URL_TIMEOUT);
        }
    }

    @Override
    public PlayVideoInfo getPlayVideoInfo() {
        return mPlayVideoInfo;
    }


    @Override
    public void cancel() {
        // Nothing here stops the online call or a pending timeout; their results are dropped by
        // the isCanceled checks.
        canceled = true;
    }

    /**
     * Both the online reply and the cache timeout come through here, so an override sees every
     * success.
     */
    public void onCallbackSuccess(SdkVideoInfo video, PlayVideoInfo videoInfo, Callback callback) {
        if (!isCanceled()) {
            callback.onSuccess(video);
        }
    }

    protected void onCallbackFailed(VideoRequestError error, PlayVideoInfo mPlayVideoInfo,
                                    Callback callback) {
        Logger.e(TAG, "OnlineVideoRequest 播放信息获取失败");
        if (isCanceled()) {
            Logger.d(TAG, "playRequest isCanceled, return ");
            return;
        }
        callback.onFailure(error);
    }

    public static final class Factory implements VideoInfoRequest.Factory {
        private Context mContext;
        private PlayerConfig mPlayerConfig;
        private PlayTimeTrack mPlayTimeTrack;

        public Factory(
                Context context,
                PlayerConfig config,
                PlayTimeTrack playTimeTrack) {
            this.mContext = context;
            this.mPlayTimeTrack = playTimeTrack;
            this.mPlayerConfig = config;
        }

        @Override
        public VideoInfoRequest createVideoInfoRequest(PlayVideoInfo playVideoInfo) {
            return new UpsVideoInfoRequest(mContext, mPlayerConfig, mPlayTimeTrack);
        }
    }
}
