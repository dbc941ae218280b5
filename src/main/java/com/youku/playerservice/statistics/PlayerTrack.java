/*
 * Collects playback statistics for a Player by registering one event listener and turning player
 * callbacks into calls on a per-request Track and an optional HeartBeatReporter. Most callbacks
 * read the values they need from the player on the calling thread, then post the rest of the work
 * to a private HandlerThread, so Track updates run one at a time in the order they were posted. A
 * new Track is built on each new request or replay, after trackVideoSwitch has closed the previous
 * one with a quit code. Quit and failure cases become string error codes passed to the Track's
 * error tracker. On player destroy, a final trackDestroy is posted and the worker thread is then
 * asked to quit.
 */
package com.youku.playerservice.statistics;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.playerservice.IPlayerTrack;
import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.Player;
import com.youku.playerservice.SimplePlayerAllEventListener;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.util.MappingTable;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.playerservice.util.concurrent.Callable;
import com.youku.uplayer.LogTag;

/**
 * Implements IPlayerTrack for one Activity and one Player passed to the constructor; the fields
 * below are shared between the caller's thread and the worker thread.
 */
public class PlayerTrack implements IPlayerTrack {
    /**
     * LOG TAG 标识符
     */
    private static final String TAG = "NewPlayerTrack";
    private Activity mActivity;
    private Context mContext;
    private Player mPlayer;
    /**
     * Stays null when the remote config turns heartbeat off, and every use below checks for null
     * first.
     */
    private HeartBeatReporter mHeartBeatReporter;
    private Callable<String> mDynamicProperties;
    /**
     * Written on the worker thread each time a Track is created, and read later by
     * onGetVideoInfoFailed to choose between 0 and 29200.
     */
    private boolean hasInternetOnPlayVideo;// 记录点击播放时是否有网
    /**
     * Single worker thread; it is started in the constructor and asked to quit in onPlayerDestroy.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("PlayerTrack-Thread");
    private final Handler mThreadHandler;
    /**
     * Null until the first onNewRequest or onRePlay runs on the worker thread; after that it is
     * replaced by a new Track for each request.
     */
    private Track mTrack;

    public void setDynamicProperties(Callable<String> callable) {
        mDynamicProperties = callable;
    }

    @Override
    public ITrack getTrack() {
        return null;
    }

    public PlayerTrack(Activity context, Player player) {
        // The thread must be started before getLooper, because getLooper returns null for a thread
        // that is not alive, and the Handler then could not be built.
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper());
        mPlayer = player;
        mActivity = context;
        // The application context is used to create Tracks and to check connectivity, while the
        // Activity itself is what is passed to the error reports.
        mContext = mActivity.getApplicationContext();

        // The same listener object is registered twice, once for first-play events and once for
        // statistic events.
        mPlayer.addFirstPlayEventListener(mPlayerAllEventListener);
        mPlayer.addPlayStatisticListener(mPlayerAllEventListener);
         String enable_heartbeat =
         OrangeConfigProxy.getInstance().getConfig("player_common_config",
         "enable_heartbeat", "true");
         // The string test is exact and case-sensitive, so any value other than "true" (for
         // example "TRUE" or "false") leaves the heartbeat reporter null; "true" is also the
         // fallback argument passed to getConfig.
         if (enable_heartbeat.equals("true")) {
        mHeartBeatReporter = new HeartBeatReporter(mPlayer);
         }
    }

    /**
     * 销毁统计
     */
    public void trackDestroy(boolean isBackQuit, int currentState, int releaseState,
                             PlayVideoInfo playVideoInfo, SdkVideoInfo videoInfo) {
        // Sends exactly one quit error for the current Track and closes its VV record; nothing
        // happens if no request has created a Track yet.
        if (mTrack == null) {
            return;
        }
        // The quit type goes into the request extras before any error is reported: "返回" for a back
        // quit and "切集" otherwise.
        playVideoInfo.getExtras().putString("quitType", isBackQuit ? "返回" : "切集");
        boolean isIdleState = currentState == 0 || currentState == 1;
        // Runs for every existing Track, before the state checks below decide which code to
        // report.
        mTrack.mErrorTrack.calLoading2backTime();// 加载中返回
        // States 0 and 1 count as idle, so they report "-998" and open VV with 0. The ad check
        // comes before the real-video check, so quitting during an ad reports "-995" even when the
        // main video has not started.
        if (isIdleState) {
            mTrack.mErrorTrack.onError(mActivity, "-998", playVideoInfo, videoInfo, null);// idle状态返回
            mTrack.onVVBegin(0, videoInfo);
        } else {
            if (mTrack.mAdTrack.isAdShowing()) {
                mTrack.mErrorTrack.onError(mActivity, "-995", playVideoInfo, videoInfo, null);// 广告期间返回
                mTrack.onVVBegin(1, videoInfo);
            } else if (!mTrack.isRealVideoStarted) {
                mTrack.mErrorTrack.onError(mActivity, "-997", playVideoInfo, videoInfo, null);// 大媒资未开始播放前退出
                mTrack.onVVBegin(1, videoInfo);
            } else {
                String errorCode;
                // Release state maps as follows: 1 gives "-993", 2 gives "-994", and any other
                // value, such as 0, gives "-991". Only this branch, where the real video has
                // started, ends VV rather than beginning it.
                if (releaseState != 2 && releaseState != 1) {
                    errorCode = "-991";
                } else if (releaseState == 1) {
                    errorCode = "-993";
                } else if (releaseState == 2) {
                    errorCode = "-994";
                } else {
                    errorCode = "-998";// 防止风格中出现空errorCode值
                }
                mTrack.mErrorTrack.onError(mActivity, errorCode, playVideoInfo, videoInfo, null);
                mTrack.onVVEnd(videoInfo);
            }
        }
    }

    /**
     * Each callback reads the player values it needs on the thread that delivers the event, before
     * posting, so the worker sees them as they were when the event happened.
     */
    SimplePlayerAllEventListener mPlayerAllEventListener = new SimplePlayerAllEventListener() {

        @Override
        public void onError(final MediaPlayer mp, final int what, final int extra, final int msg, final Object obj) {
            // Error callback with an extra message object: the ad tracker can claim the error
            // first; if it does not, network errors are recorded here and VV is ended for any
            // error.
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            final PlayVideoInfo playVideoInfo = mPlayer.getPlayVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onError  what=" + what + " extra=" + extra + "， msg =" + msg);
                    // When the ad tracker returns true, the error is treated as an ad error and no
                    // further reporting or VV end happens.
                    if (mTrack.mAdTrack.onError(mp, what, extra, msg, obj, playVideoInfo, videoInfo)) {
                        Logger.d(TAG, "onError  广告异常");
                    } else {
                        if (isNetworkError(what, extra)) {
                            Logger.d(TAG, "播放器出现网络错误 MediaPlayer onError ，what="
                                + what + "， extra=" + extra + "， msg =" + msg);
                            // For extra 14000 the message text goes into the shared error-detail
                            // map under key 14000 (a null obj is stored as "null"); for other
                            // extras a non-null message is cached on the error tracker before the
                            // error is reported.
                            if (extra == 14000) {
                                MappingTable.getErrorDetailMap().put(14000, obj + "");
                            } else {
                                if (obj != null) {
                                    mTrack.mErrorTrack.setPlayerErrorMsg(obj);// 缓存播放器错误信息
                                }
                            }
                            mTrack.onError(what, extra, playVideoInfo, videoInfo);
                        }
                        // Runs for every error the ad tracker did not claim, network or not.
                        mTrack.onVVEnd(videoInfo);
                    }
                }
            });
        }

        @Override
        public boolean onError(final MediaPlayer player, final int what, final int extra) {
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            final PlayVideoInfo playVideoInfo = mPlayer.getPlayVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onError  what=" + what + " extra=" + extra);
                    TLogUtil.playLog("播放器出现错误 MediaPlayer onError what=" + what + " extra=" + extra);
                    // what 400 is logged and then dropped: no error report and no VV end.
                    if (what == 400){
                        Logger.d(TAG, "MEDIA_LOADING_NO_NETWORK, do not report");
                        return;
                    }
                    // Only non-network errors are reported here. For example, what=1006 with
                    // extra=30005 is a network error, so it is left to the five-argument onError.
                    if (!isNetworkError(what, extra)) {
                        mTrack.onError(what, extra, playVideoInfo, videoInfo);
                    }
                    mTrack.onVVEnd(videoInfo);
                }
            });
            return false;
        }

        @Override
        public void onRelease() {
            // Bitrate, frame rate and the player info for key 2 are read before posting, so the
            // worker stores the values as they were at release time.
            final double avgVideoBitrate = mPlayer.getAvgVideoBitrate();
            final double videoFrameRate = mPlayer.getVideoFrameRate();
            final String hlsInfo = mPlayer.getPlayerInfoByKey(2);
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    // A release can arrive before any request has created a Track.
                    if (mTrack == null) {
                        return;
                    }
                    mTrack.mVVTrack.pause();
                    mTrack.mVVTrack.avgVideoBitrate = avgVideoBitrate;
                    mTrack.mVVTrack.videoFrameRate = videoFrameRate;
                    mTrack.mVVTrack.setHLSInfo(hlsInfo);
                }
            });
        }

        @Override
        public void onPlayerDestroy() {
            // Player state is read now, because the destroy runs on the worker thread after this
            // method has returned.
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            final PlayVideoInfo playVideoInfo = mPlayer.getPlayVideoInfo();
            final int releaseState = mPlayer.getReleaseState();
            final int currentState = mPlayer.getCurrentState();
            runOnSingleThread(new Runnable() {

                @Override
                public void run() {
                    Logger.d(TAG, "onPlayerDestroy ");
                    // Always reports the quit as a back quit.
                    trackDestroy(true, currentState, releaseState, playVideoInfo, videoInfo);
                }
            });
            // On API 18 and up, quitSafely still runs messages that were already due, including
            // the trackDestroy just posted; plain quit on older versions may drop it. Any
            // exception here is printed and not rethrown.
            try {
                if (Build.VERSION.SDK_INT >= 18) {
                    mHandlerThread.quitSafely();
                } else {
                    mHandlerThread.quit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPreparing() {
            // Both onPreparing and onStart start the VV timer with the video info read at event
            // time.
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onPreparing ");
                    mTrack.mVVTrack.start(videoInfo);
                }
            });
        }

        @Override
        public void onStart() {
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onStart ");
                    mTrack.mVVTrack.start(videoInfo);
                }
            });
        }

        @Override
        public void onPause() {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.mVVTrack.pause();
                }
            });
        }

        @Override
        public void onGetVideoInfoSuccess(final SdkVideoInfo videoInfo) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onGetVideoInfoSuccess ");
                    mTrack.mAdTrack.onGetVideoInfoSuccess(videoInfo);
                }
            });
        }

        @Override
        public void onGetVideoInfoFailed(final VideoRequestError e) {
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            final PlayVideoInfo playVideoInfo = mPlayer.getPlayVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onGetVideoInfoFailed code:" + e.getErrorCode());
                    String infoCode = Integer.toString(e.getErrorCode());
                    int errorCode = hasInternetOnPlayVideo ? 0 : 29200;
                    mTrack.mErrorTrack.onError(mContext, getErrorCode(infoCode, e), playVideoInfo,
                        videoInfo, new TrackVpmErrorInfo(e, errorCode, false));
                    mTrack.onVVBegin(0, videoInfo);
                }
            });
        }

        // Uses the mapped code from getError when there is one, and falls back to the raw decimal
        // code. For example, 1010 maps to null in getError, so "1010" is returned.
        private String getErrorCode(String infoErrorCode, VideoRequestError e) {
            Logger.d(TAG, "getErrorCode code=" + (infoErrorCode != null ? infoErrorCode : ""));
            String _errorCode = getError(e);
            if (_errorCode != null) {
                return _errorCode;
            } else {
                return infoErrorCode;
            }
        }

        // Maps a request error code to a reported code. The listed codes give null; 40000 to 49999
        // are kept as they are; any other positive code has 20000 added, so 3002 becomes "23002"
        // and 39999 becomes "59999". Zero, negative codes and a null error give null.
        private String getError(VideoRequestError e) {
            if (e == null) {
                return null;
            }
            int infoCode = e.getErrorCode();
            Logger.d(TAG, "getError code=" + infoCode);
            if (infoCode == 1010 || infoCode == 2004 || infoCode == 1002 || infoCode == 1006
                || infoCode == 1007 || infoCode == 1009 || infoCode == 1111
                || infoCode == 3001 || infoCode == 1023
                || infoCode == 30000) {
                return null;
            }
            if (infoCode >= 40000 && infoCode < 50000) {
                return infoCode + "";
            }
            // 转换新错误码
            if (infoCode > 0) {
                infoCode += 20000;
                return infoCode + "";
            }
            return null;
        }

        @Override
        public void onDropVideoFrames(final int dropSize) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.mImpairmentTrack.onDropVideoFrames(dropSize);
                }
            });
        }

        @Override
        public void onStartLoading(final Object obj) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onStartLoading ----> obj:" + obj);
                    if (obj != null) {
                        mTrack.mErrorTrack.setPlayerLoadingMsg(obj);
                    }
                }
            });
        }

        @Override
        public void onStartLoading() {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    // Loading while an ad shows is only logged, so ad buffering does not start
                    // impairment or error loading timing.
                    if (mTrack.mAdTrack.isAdShowing()) {
                        Logger.d(TAG, "adv onStartLoading, just show loading.");
                        return;
                    }
                    Logger.d(TAG, "onStartLoading ");
                    mTrack.mImpairmentTrack.onPlayLoadingStart();
                    mTrack.mErrorTrack.onStartLoading();
                }
            });
        }

        @Override
        public void onEndLoading(final Object obj) {
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onEndLoading ");
                    Logger.d(LogTag.TAG_PLAYER, "onEndLoading ----> obj:" + obj);
                    if (obj != null) {
                        mTrack.mErrorTrack.setPlayerLoadingEndMsg(obj);
                    }
                    mTrack.mImpairmentTrack.onPlayLoadingEnd(videoInfo);
                    mTrack.mErrorTrack.onEndLoading();
                }
            });
        }

        @Override
        public void onTimeOut() {
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.onVVEnd(videoInfo);
                }
            });
        }

        /**
         * IP 地址更新回调
         *
         * @param fenpian
         *            该资源分片的信息
         * @param IP
         *            地址,可以通过PlayerUtil.intToIP() 方法转单纯IP
         */
        @Override
        public void onVideoRealIpUpdate(final int fenpian, final int IP) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onVideoRealIpUpdate:" + fenpian + "  " + IP);
                    TLogUtil.playLog("视频播放第" + fenpian + "分片，ip ：" + IP);
                    if (mPlayer.getVideoInfo() != null) {
                        mPlayer.getVideoInfo().setCDNIP(PlayerUtil.intToIP(IP));
                        mTrack.mVVTrack.onVideoRealIpUpdate(fenpian, IP, mPlayer.getVideoInfo());
                    }
                }
            });
        }

        @Override
        public void onReceivePlayByPreload(final String url) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "OnPreLoadPlayListener");
                    mTrack.isFromPreload = true;
                }
            });
        }

        @Override
        public void onVideoCurrentIndexUpdate(final int currentIndex) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onVideoCurrentIndexUpdate ------> " + currentIndex);
                    mTrack.mVVTrack.setVideoCurrentIndex(currentIndex);
                }
            });
        }

        @Override
        public void onCdnSwitch() {
            mPlayer.getPlayVideoInfo().getExtras().putString("shiftCDN", "1");
            Logger.d(TAG, "setOnCdnSwitchListener ------> onCdnSwitch");
        }

        @Override
        public void onNewRequest(final PlayVideoInfo playVideoInfo) {
            Logger.d(TAG, "onNewRequest");
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            mPlayer.getReleaseState();
            mPlayer.getCurrentState();
            final PlayTimeTrack playTimeTrack = mPlayer.getPlayTimeTrack();
            runOnSingleThread(new Runnable() {

                @Override
                public void run() {
                    trackVideoSwitch(mTrack, videoInfo);
                    mTrack = new Track(mContext, playVideoInfo, mPlayer, PlayerTrack.this);
                    mTrack.onNewRequest();
                    // Connectivity is checked as the Track is created, and onGetVideoInfoFailed
                    // reads the result later.
                    hasInternetOnPlayVideo = PlayerUtil.hasInternet(mContext);

                    // The null check uses the value read before posting, while the call itself
                    // reads the play-time track from the player again.
                    if (null != playTimeTrack) {
                        mPlayer.getPlayTimeTrack().onPlayRequest();
                    }
                }
            });
        }

        @Override
        public void onRePlay() {
            Logger.d(TAG, "onRePlay");
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            final PlayVideoInfo playVideoInfo = mPlayer.getPlayVideoInfo();
            mPlayer.getReleaseState();
            mPlayer.getCurrentState();
            final PlayTimeTrack playTimeTrack = mPlayer.getPlayTimeTrack();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    trackVideoSwitch(mTrack, videoInfo);
                    mTrack = new Track(mContext, playVideoInfo, mPlayer, PlayerTrack.this);
                    mTrack.onNewRequest();
                    hasInternetOnPlayVideo = PlayerUtil.hasInternet(mContext);

                    if (null != playTimeTrack) {
                        mPlayer.getPlayTimeTrack().onPlayRequest();
                    }
                }
            });
        }

        @Override
        public void onInfo(final int what, final int arg1, final int arg2, final Object obj, final long native_MainThread) {
            final PlayVideoInfo playVideoInfo = mPlayer.getPlayVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onInfo:" + what + " arg1:" + arg1 + " arg2:" + arg2 + " obj:" + obj
                        + " native_MainThread:" + native_MainThread);
                    switch (what) {
                        case 60001:
                            Logger.d(TAG, "MEDIA_INFO_HEARTBEAT_INCOMEINTERVAL is received " + arg1);
                            onNetWorkIncome(arg1);
                            break;
                        case 60002:
                            Logger.d(TAG, "MEDIA_INFO_HEARTBEAT_DOWNLOADSPEEDS is received " + obj);
                            onNetWorkSpeed(obj);
                            break;
                        case 8002:
                            Logger.d(TAG, "MEDIA_PREPARE_REAL_VIDEO_START obj:" + obj + "native_MainThread:"
                                + native_MainThread);
                            Logger.d(TAG, "isPlayFromCache:" + arg1);
                            if (null != mHeartBeatReporter) {
                                mHeartBeatReporter.setEnableAASC(arg2);
                            }
                            mTrack.mVVTrack.setPrepareInfo(arg1, arg2, obj, native_MainThread);
                            break;
                        case 3200:
                            Logger.d(TAG, "MEDIA_INFO_LOOP_PLAY is received " + obj);
                            mTrack.mVVTrack.onMediaInfoLoopPlay();
                            // These two listener methods post their own work to this same thread,
                            // so it runs after this runnable: the old Track is marked for loop
                            // play and closed, a new Track is built, and then its real video start
                            // is recorded.
                            onNewRequest(playVideoInfo);
                            onRealVideoStart();
                            break;
                        case 1032:
                            if (mHeartBeatReporter != null) {
                                mHeartBeatReporter.setPlayCoreParams(obj + "");
                            }
                            break;
                        case 4:
                            if (mTrack != null) {
                                mTrack.mOneChangeTrack.setPlayCoreSeekParrms(obj + "");
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void onCurrentPositionUpdate(final int msec, final int bufferedPercent) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    if (mHeartBeatReporter != null) {
                        String videoCodec = mTrack.getVideoCodec();
                        mHeartBeatReporter.OnCurrentPositionChangeListener(msec, videoCodec);
                    }
                    mTrack.mOneChangeTrack.onCurrentPositionUpdate(msec, bufferedPercent);
                }
            });
        }

        /**
         * 播放真实视频开始
         */
        @Override
        public void onRealVideoStart() {
            // The play-time track, the Track's real-start state and a VV begin with 2 are updated
            // in that order.
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onRealVideoStart");
                    mPlayer.getPlayTimeTrack().onRealVideoStart();
                    mTrack.onRealVideoStart(videoInfo);
                    mTrack.onVVBegin(2, videoInfo);
                }
            });
        }

        @Override
        public void onRealVideoCompletion() {
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "onRealVideoCompletion ");
                    mTrack.onRealVideoCompletion(videoInfo);
                }
            });
        }

        @Override
        public void onSeekTo() {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.mOneChangeTrack.onSeekTo();
                }
            });
        }

        @Override
        public void onSeekComplete(MediaPlayer player) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.mOneChangeTrack.onSeekEnd(mPlayer.getVideoInfo());
                }
            });
        }

        @Override
        public void onQualityChangeSuccess() {
            // Success and failure of a quality change pass the same values, read before posting,
            // and differ only in the boolean.
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            final double avgVideoBitrate = mPlayer.getAvgVideoBitrate();
            final double videoFrameRate = mPlayer.getVideoFrameRate();
            final double currentPosition = mPlayer.getCurrentPosition();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.onChangeVideoQualityEnd(true, avgVideoBitrate, videoFrameRate, currentPosition,
                        videoInfo);
                }
            });
        }

        @Override
        public void onQualitySmoothChangeFail() {
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            final double avgVideoBitrate = mPlayer.getAvgVideoBitrate();
            final double videoFrameRate = mPlayer.getVideoFrameRate();
            final double currentPosition = mPlayer.getCurrentPosition();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.onChangeVideoQualityEnd(false, avgVideoBitrate, videoFrameRate, currentPosition,
                        videoInfo);
                }
            });
        }

        @Override
        public void onChangeVideoQuality(final int mode, final int fromQuality, final int toQuality) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    if (mTrack != null) {
                        mTrack.mVVTrack.addSwitchCounts();
                        mTrack.mOneChangeTrack.onChangeVideoQualityStart(mode, fromQuality, toQuality);
                    }
                }
            });
        }

        @Override
        public boolean onStartPlayAD(final int index) {
            final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.mAdTrack.onPreAdStart(index);
                    mTrack.mVVTrack.onAdStart(videoInfo);
                }
            });
            return false;
        }

        @Override
        public boolean onEndPlayAD(final int index) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.mAdTrack.onPreAdEnd(index);
                }
            });
            return false;
        }

        @Override
        public boolean onStartPlayMidAD(final int index) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.mAdTrack.onMidAdStart(index);
                }
            });
            return false;
        }

        @Override
        public boolean onEndPlayMidAD(final int index) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.mAdTrack.onMidAdEnd(index);
                }
            });
            return false;
        }

        @Override
        public void onLoadingMidADStart() {
            super.onLoadingMidADStart();
        }

        /**
         * 获取播放视频使用的cpu
         * @param cpu
         */
        @Override
        public void onCpuUsage(int cpu) {
            mTrack.mVVTrack.onCpuUsage(cpu);
        }
    };

    /**
     * Forwards to the heartbeat only when it is enabled; onNetWorkSpeed below does the same.
     */
    private void onNetWorkIncome(int incomeinterval) {
        if (mHeartBeatReporter != null) {
            mHeartBeatReporter.onNetWorkIncome(incomeinterval);
        }
    }

    private void onNetWorkSpeed(Object obj) {
        if (mHeartBeatReporter != null) {
            mHeartBeatReporter.onNetWorkSpeed(obj);
        }
    }

    /**
     * Closes the previous Track when a new request arrives. Missing video info counts as idle and
     * reports "-998" with a null info. Otherwise the ad and not-started cases match trackDestroy.
     * After a real start, a completed video reports nothing, and any other video reports "-991"
     * and ends VV.
     */
    private void trackVideoSwitch(Track track, SdkVideoInfo videoInfo) {
        Logger.d(TAG, "trackVideoSwitch ");
        if (track == null) {
            return;
        }
        PlayVideoInfo playVideoInfo = track.getPlayVideoInfo();
        // Always records the quit type "切集" in the old Track's request extras.
        playVideoInfo.getExtras().putString("quitType", "切集");
        if (videoInfo == null) {
            track.mErrorTrack.onError(mActivity, "-998", playVideoInfo, null, null);// idle状态返回
            track.onVVBegin(0, videoInfo);
        } else {
            if (track.mAdTrack.isAdShowing()) {
                track.mErrorTrack.onError(mActivity, "-995", playVideoInfo, videoInfo, null);// 广告期间返回
                track.onVVBegin(1, videoInfo);
            } else if (!track.isRealVideoStarted) {
                track.mErrorTrack.onError(mActivity, "-997", playVideoInfo, videoInfo, null);// 大媒资未开始播放前退出
                track.onVVBegin(1, videoInfo);
            } else {
                // A video that played to completion gets neither a quit error nor a second VV end.
                if (track.isRealVideoCompletion) {
                    return;
                }
                track.mErrorTrack.onError(mActivity, "-991", playVideoInfo, videoInfo, null);
                track.onVVEnd(videoInfo);
            }
        }
    }

    /**
     * Runs on the caller's thread and only resets the VV start time of the current Track.
     */
    public void onActivityPause() {
        if (mTrack != null) {
            mTrack.mVVTrack.upsStartTime = 0;
        }
    }

    /**
     * All work goes through one looper, so runnables run one at a time in the order they are
     * posted; after the thread has quit, they are not run.
     */
    private void runOnSingleThread(Runnable runnable) {
        mThreadHandler.post(runnable);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    @Override
    public void onVVEnd() {
        if (mTrack == null) {
            return;
        }
        final SdkVideoInfo videoInfo = mPlayer.getVideoInfo();
        if (videoInfo != null) {
            runOnSingleThread(new Runnable() {
                @Override
                public void run() {
                    mTrack.onVVEnd(videoInfo);
                }
            });
        }
    }

    /**
     * True only when what is one of the five listed codes and extra is in 30000 to 39999, 11010 to
     * 11017, or exactly 14000. For example, what=1006 with extra=11012 gives true, while what=1006
     * with extra=20000 gives false.
     */
    private boolean isNetworkError(int what, int extra) {
        boolean b = what == 1006 || what == 1010
            || what == 2004 || what == 1023
            || what == 1111;
        boolean e = (extra >= 30000 && extra < 40000);
        boolean t = extra >= 11010 && extra <= 11017;
        boolean e14000 = extra == 14000;
        return b && (e || t || e14000);
    }

}
