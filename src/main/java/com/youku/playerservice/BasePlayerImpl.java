/*
 * Wraps one BaseMediaPlayer behind the Player API, registers itself as that player's callback
 * target, and passes each callback on to the registered PlayEventListener or PlayStatisticListener
 * lists. A play request runs playVideo, then stop, then playVideoInternal. That path either builds
 * an SdkVideoInfo straight from the request or fetches one through a VideoInfoRequest placed last
 * in a request interceptor chain; on success the info goes to the media player and start()
 * follows. Public actions and many callbacks check and move the integer pair
 * mCurrentState/mTargetState. Start, seek, error, loading, completion, request and data-source
 * switching each run a copy of an interceptor list with the real action appended as its last link.
 */
package com.youku.playerservice;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.ut.device.UTDevice;
import com.youku.nativeplayer.Profile;
import com.youku.player.util.Logger;
import com.youku.player.util.OrangeConfigProxy;
import com.youku.player.util.OrangeNamespaceConfig;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.QualityWeight;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.error.VideoRequestError;
import com.youku.playerservice.player.BaseMediaPlayer;
import com.youku.playerservice.statistics.ATPlayerTimeTrack;
import com.youku.playerservice.statistics.ITrack;
import com.youku.playerservice.statistics.PlayTimeTrack;
import com.youku.playerservice.statistics.proxy.VpmProxy;
import com.youku.playerservice.util.DefinitionInfo;
import com.youku.playerservice.util.ListUtils;
import com.youku.playerservice.util.PlayerUtil;
import com.youku.playerservice.util.TLogUtil;
import com.youku.uplayer.AssSubtitle;
import com.youku.uplayer.LogTag;
import com.youku.uplayer.MediaPlayerProxy;
import com.youku.uplayer.OnCombineVideoListener;
import com.youku.uplayer.OnLoadingStatusListenerNoTrack;
import com.youku.uplayer.OnNetworkSpeedPerMinute;
import com.youku.uplayer.OnScreenShotFinishListener;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.PreVideoSegs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves both as the Player facade and as the media player's listener, because it implements both
 * listener interfaces itself, so every media callback passes through a method here before any
 * registered listener sees it.
 */
public class BasePlayerImpl implements Player, PlayEventListener, PlayStatisticListener {

    public static String TAG = "BasePlayerImpl";

    /**
     * The request currently being played. It is set by playVideoInternal and by changeVideoInfo.
     * onGetVideoInfoSuccess reads its file type, so it must be set before info arrives.
     */
    protected PlayVideoInfo mPlayVideoInfo;
    /**
     * Created once in the constructor and never reassigned in this class, so it is never null
     * after construction.
     */
    private BaseMediaPlayer mMediaPlayer;

    /**
     * Stored by setTrack together with the PlayTimeTrack it yields, and returned as is by
     * getTrack.
     */
    @Deprecated
    protected ITrack mTrack;
    /**
     * Timing tracker that can be null until setTrack or setPlayTimeTrack runs. The request, info
     * and stat paths check for null before using it, and both setters also hand it to the media
     * player.
     */
    private PlayTimeTrack mPlayTimeTrack;
    private Context mContext;
    private PlayerConfig mPlayerConfig;

    /**
     * Info for the current video. It is replaced on direct play, on request success, on a failure
     * that carries info, and by changeVideoInfo. onComplete, onCurrentPositionUpdate,
     * onRealVideoStart, onQualityChangeSuccess, onVideoSizeChanged, changeLanguage and replay
     * dereference it without a check, so they expect info to be present.
     */
    private SdkVideoInfo mVideoInfo;
    /**
     * Plain ArrayList walked with for-each on every event, so adding or removing a listener from
     * inside a callback during dispatch throws ConcurrentModificationException.
     */
    private List<PlayEventListener> mPlayEventListeners = new ArrayList<>();
    /**
     * Receives only statistic callbacks, which include the per-minute network data re-issued
     * through onInfo. It is cleared together with the event list in onPlayerDestroy.
     */
    private List<PlayStatisticListener> mPlayStatisticListeners = new ArrayList<>();
    /**
     * Main-looper handler. Its only use is the delayed surface notification in changeSurface, and
     * destroy drops any task still pending on it.
     */
    private Handler mPlayerHandler = new Handler(Looper.getMainLooper());

    // After get VideoInfo before start
    private List<Interceptor<Void>> mPendingStartInterceptors = new ArrayList<>();
    // Intercept before seek
    private List<Interceptor<Integer>> mSeekInterceptors = new ArrayList<>();
    // Intercept on error
    private List<Interceptor<ErrorParam>> mErrorInterceptors = new ArrayList<>();
    // Intercept on network error
    private List<Interceptor<ErrorParam>> mNetworkErrorInterceptors = new ArrayList<>();

    /**
     * Runs ahead of the state switch in startInternal on every start(), including starts issued
     * internally by seek, replay, changeLanguage and the end of onGetVideoInfoSuccess.
     */
    private List<Interceptor<Void>> mStartInterceptors = new ArrayList<>();

    /**
     * Shared by onStartLoading and onNoTrackStartLoading, so an interceptor added here runs for
     * both loading signals.
     */
    private List<Interceptor<Void>> mStartLoadingInterceptors = new ArrayList<>();

    /**
     * Used only by switchDataSource. Its chain carries the fixed value -1 rather than a position.
     */
    private List<Interceptor<Integer>> mSwitchDataSourceInterceptors = new ArrayList<>();

    /**
     * Runs before the info request is sent in getUpsDataAndPlay. The direct-play branch of
     * playVideoInternal never uses it.
     */
    private List<Interceptor<PlayVideoInfo>> mRequestInterceptors = new ArrayList<>();

    /**
     * Wraps onCompletion. Reaching the chain's end stops playback and then notifies listeners.
     */
    private List<Interceptor<Void>> mCompleteInterceptors = new ArrayList<>();


    private int mRequestTimeout;
    private List<String> definitions = null;
    /**
     * Cleared for every new request in playVideoInternal and set only by onRealVideoStart.
     * realStarted() exposes it.
     */
    private boolean realStarted;

    /**
     * Built with this player as its argument. changeVideoQuality only delegates to it.
     */
    private VideoQualityManager mVideoQualityManager;
    /**
     * Set when a seek is issued. onSeekComplete, onRealVideoStart, stop and release clear it.
     * While it is true, onCurrentPositionUpdate drops position reports. When a stop or release
     * happens in state 8, it decides which release reason is recorded.
     */
    private boolean isSeeking;
    /**
     * Holds 0 until setPlaySpeed stores a value. onQualityChangeSuccess reapplies it to the media
     * player only when it is nonzero.
     */
    private double mPlaySpeed;
    private int mPlayTimeout;

    // mCurrentState是实际播放的状态，mTargetState是期望要达到的状态
    public final static int NOLOADING_RELEASE = 0;
    public final static int SEEKING_RELEASE = 1;
    public final static int BUFFERING_RELEASE = 2;

    /**
     * Written only by stop and release, and only when mCurrentState is 8 at that moment. A stop or
     * release from any other state leaves the previous value in place, so after one seek-time
     * release it keeps reading SEEKING_RELEASE until a later release from state 8 overwrites it.
     */
    public int mReleaseState = NOLOADING_RELEASE;

    /**
     * Values written in this class: 0 initially, 1 on a new request, 2 after info arrives, 3 on
     * info failure, 4 when start() leaves 2, 10 or 11, 5 at pre-ad start, 6 at real-video start or
     * resume, 7 at mid-ad start, 8 during loading, 9 when paused, 10 after release and 11 after
     * stop.
     */
    private int mCurrentState = 0;
    /**
     * Changes together with mCurrentState, except in the ad, loading and info-success callbacks,
     * which move only the current value. onEndLoading copies this value back into mCurrentState,
     * so it is the state that loading returns to.
     */
    private int mTargetState = 0;

    /**
     * Integer property keys mapped to string values. setPlayerTimeout fills it and sends the whole
     * map through setPropertyTimeout. Its concurrent map type allows it to be read and written
     * from different threads without external locking.
     */
    private Map<Integer, String> mPlayerTimeout = new ConcurrentHashMap<Integer, String>();
    /**
     * Free key/value store for callers through setTag and getTag. It is a HashMap, so null keys
     * and values are accepted and a repeated key replaces the old value.
     */
    private Map<String, Object> mTags = new HashMap<>();

    /**
     * The last request created by playVideoInternal. It is cancelled at the start of the next play
     * and by every stop(), whatever the state.
     */
    protected VideoInfoRequest mVideoInfoRequest;

    /**
     * Consulted first by createVideoInfoRequest. Changing it affects only requests created after
     * the change.
     */
    protected VideoInfoRequest.Factory mVideoInfoRequestFactory;


    /**
     * Single external target for screenshot callbacks. Setting a new one replaces the old, and
     * while it is null those callbacks are dropped.
     */
    private OnScreenShotFinishListener mOnScreenShotFinishListener;
    /**
     * Single external target for video-combine callbacks, handled the same way as the screenshot
     * listener.
     */
    private OnCombineVideoListener mOnCombineVideoListener;

    /**
     * Creates the media player and gives it the config first, because the later setPlayerMode call
     * reads the mode from that same config. It then initialises the native Profile with the
     * config's user agent, registers this object for the media callbacks, installs the default
     * data source processor (setDataSourceProcessor can replace it) and builds the quality
     * manager. No time tracker exists until setTrack or setPlayTimeTrack is called.
     */
    public BasePlayerImpl(Context context, PlayerConfig playerConfig) {
        mContext = context;
        mPlayerConfig = playerConfig;
        mMediaPlayer = new BaseMediaPlayer();
        mMediaPlayer.setPlayerConfig(mPlayerConfig);
        Profile.initProfile("YoukuNativePlayer", mPlayerConfig.getUserAgent(), context);
        addListener();
        mMediaPlayer.setDataSourceProcessor(new DefaultDataSourceProcessor());
        mMediaPlayer.setPlayerMode(playerConfig.getPlayerMode());
        mVideoQualityManager = new VideoQualityManager(this);
    }

    /**
     * Registers this object for almost every media-player callback. Three anonymous adapters
     * handle the rest: one turns the no-track loading callbacks into calls on
     * onNoTrackStartLoading and onNoTrackEndLoading, and one turns the per-minute network
     * callbacks into onInfo calls on the statistic listeners.
     */
    private void addListener() {
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        mMediaPlayer.setOnRealVideoCompletionListener(this);

        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnCurrentPositionUpdateListener(this);
        mMediaPlayer.setOnScreenShotFinishListener(this);
        mMediaPlayer.setOnCombineVideoListener(this);

        mMediaPlayer.setOnADPlayListener(this);
        mMediaPlayer.setOnPostADPlayListener(this);
        mMediaPlayer.setOnADCountListener(this);
        mMediaPlayer.setOnMidADPlayListener(this);
        mMediaPlayer.setOnRealVideoStartListener(this);
        mMediaPlayer.setOnLoadingStatusListener(this);
        // The no-track loading pair is routed into this class's own methods rather than straight
        // to listeners, so the start side also passes through the start-loading interceptors.
        mMediaPlayer.setOnLoadingStatusListenerNoTrack(new OnLoadingStatusListenerNoTrack() {
            @Override
            public void onStartLoading() {
                onNoTrackStartLoading();
            }

            @Override
            public void onEndLoading() {
                onNoTrackEndLoading();
            }
        });

        mMediaPlayer.setOnTimeOutListener(this);
        mMediaPlayer.setOnInfoListener(this);

        mMediaPlayer.setOnNetworkSpeedListener(this);
        // These per-minute values are not forwarded under their own callbacks. Each one is
        // re-issued to every statistic listener as onInfo with a fixed info code; the integer
        // value travels in arg1 (the CDN speed object in obj), and the other arguments are zero.
        mMediaPlayer.setOnNetworkSpeedPerMinute(new OnNetworkSpeedPerMinute() {
            @Override
            public void onSpeedUpdate(int speed) {
                for (PlayStatisticListener mPlayStatisticListener : mPlayStatisticListeners) {
                    mPlayStatisticListener.onInfo(2300, speed, 0, null, 0);
                }
            }

            @Override
            public void onNetWorkIncome(int income) {
                for (PlayStatisticListener mPlayStatisticListener : mPlayStatisticListeners) {
                    mPlayStatisticListener.onInfo(60001, income, 0, null, 0);
                }
            }
            @Override
            public void onNetWorkSpeed(Object cdn_speed) {
                for (PlayStatisticListener mPlayStatisticListener : mPlayStatisticListeners) {
                    mPlayStatisticListener.onInfo(60002, 0, 0, cdn_speed, 0);
                }
            }
        });

        mMediaPlayer.setOnPlayHeartListener(this);
        mMediaPlayer.setOnVideoIndexUpdateListener(this);
        mMediaPlayer.setOnVideoRealIpUpdateListener(this);
        mMediaPlayer.setOnConnectDelayListener(this);
        mMediaPlayer.setOnQualityChangeListener(this);
        mMediaPlayer.setOnHttp302DelayListener(this);
        mMediaPlayer.setOnIsInitialListener(this);
        mMediaPlayer.setOnDropVideoFramesListener(this);
        mMediaPlayer.setOnVideoRealIpUpdateListener(this);
        mMediaPlayer.setOnNetworkErrorListener(this);
        mMediaPlayer.setOnPreLoadPlayListener(this);
        mMediaPlayer.setOnVideoCurrentIndexUpdateListener(this);
        mMediaPlayer.setOnCdnSwitchListener(this);
        mMediaPlayer.setOnCpuUsageListener(this);
        mMediaPlayer.setOnSliceUpdateListener(this);
        mMediaPlayer.setOnSubtitleListener(this);
    }

    /**
     * Rejects a null request or an empty vid with IllegalArgumentException before touching any
     * state. Otherwise it stops current playback, which also cancels any pending request, and only
     * then starts the new one. For example, playVideo(null) throws and leaves the running video
     * untouched.
     */
    @Override
    public void playVideo(PlayVideoInfo playVideoInfo) {
        if (playVideoInfo == null || TextUtils.isEmpty(playVideoInfo.vid)) {
            throw new IllegalArgumentException("Invalid playVideoInfo");
        }
        stop();
        playVideoInternal(playVideoInfo);
    }

    /**
     * Resets both states to 1, clears realStarted and records the request. After notifying
     * listeners it takes one of two paths: a direct path that builds the info from data already in
     * the request, or a request path that fetches the info. Either path ends in
     * onGetVideoInfoSuccess or onGetVideoInfoFailed, unless a subclass hook returns early.
     */
    protected void playVideoInternal(PlayVideoInfo playVideoInfo) {
        Logger.d(LogTag.TAG_PLAYER, "playVideo:" + playVideoInfo.vid);
        TLogUtil.playLog("playVideo:" + playVideoInfo.vid);
        TimeTrace.startTrace();
        ATPlayerTimeTrack.startATRecord();
        mCurrentState = 1;
        mTargetState = 1;
        realStarted = false;
        mPlayVideoInfo = playVideoInfo;

        // Cancels the request left from the previous video before a new one is created further
        // down in this method.
        if (mVideoInfoRequest != null) {
            mVideoInfoRequest.cancel();
        }
        TimeTrace.trace("ADControlRelease");

        // Listeners hear about the new request before either path runs, so onNewRequest always
        // precedes the info success or failure for this request.
        for (PlayEventListener playEventListener : mPlayEventListeners) {
            playEventListener.onNewRequest(playVideoInfo);
        }

        TimeTrace.trace("VideoInfoGettingDone");

        // Direct play expects the request to carry either a URL or a stream segment list. The info
        // is built locally, no network request is sent, and the method returns at the end of this
        // block.
        if (playVideoInfo.isPlayDirectly()) {
            // Marks the request extras so code reading "preloadInfo" can tell that this play used
            // the direct path.
            playVideoInfo.getExtras().putString("preloadInfo", "playDirectly");
            Logger.d("LogTag.TAG_PLAYER", "StartPlayTrack ups预缓存起播");
            // A URL takes precedence over a segment list. The URL form also copies the ckey, psid
            // and DRM key into the new info.
            if (playVideoInfo.getUrl() != null) {
                mVideoInfo = new SdkVideoInfo(playVideoInfo.getUrl());
                mVideoInfo.antiTheaftBean.ckey = playVideoInfo.getCkey();
                mVideoInfo.antiTheaftBean.psid = playVideoInfo.getPsid();
                mVideoInfo.setCurrentQuality(playVideoInfo.getRequestQuality());
                mVideoInfo.setDirectUrlDrmKey(playVideoInfo.getDrmKey());
            } else if (playVideoInfo.getStreamSegList() != null) {
                mVideoInfo = new SdkVideoInfo(playVideoInfo.getStreamSegList(), playVideoInfo.getSegsTotalVideoMilliSeconds(), playVideoInfo.getStartTime());
                mVideoInfo.setCurrentQuality(playVideoInfo.getRequestQuality());
            }
            // A negative point means no start position. For a point of 30000 the progress becomes
            // 30000, and that value is what seek-free playback starts from.
            if (playVideoInfo.getPoint() >= 0) {
                mVideoInfo.setProgress(playVideoInfo.getPoint());
            }
            mVideoInfo.setPlayVideoInfo(playVideoInfo);
            mVideoInfo.setTitle(playVideoInfo.getTitle());
            mVideoInfo.setVid(playVideoInfo.getVid());
            mVideoInfo.setShowId(playVideoInfo.getShowId());
            // The HLS flag is true only when the request's play type equals 4.
            mVideoInfo.setHLS(playVideoInfo.getPlayType() == 4);
            mVideoInfo.setIsPanorama(playVideoInfo.panorama);

            // The two calls run back to back with no request between them, so the tracker records
            // a request phase of zero length for direct play.
            if (mPlayTimeTrack != null) {
                mPlayTimeTrack.onStartReqUps();
                mPlayTimeTrack.onEndReqUps();
            }

            // A cached video plays even without connectivity. Otherwise a missing connection
            // becomes a failure with error code 400, carrying the info just built, and goes
            // through the same path as a failed request.
            if (PlayerUtil.hasInternet(mContext) || playVideoInfo.isCache) {
                onGetVideoInfoSuccess(mVideoInfo);
            } else {
                VideoRequestError error = new VideoRequestError(mVideoInfo);
                //请求没网络按play fail处理
                error.setErrorCode(400);
                onGetVideoInfoFailed(error);
            }
            return;
        }

        // readHistoryInfo, isPreloadStrategy and isUseGoPlayCacheManager are hooks for subclasses.
        // In this class they do nothing or return false, so the base class always reaches
        // getUpsDataAndPlay.
        readHistoryInfo(playVideoInfo);
        // The request is stored before either early return, so a later stop() can still cancel it
        // and getVideoInfoRequest returns it even when a hook takes over.
        mVideoInfoRequest = createVideoInfoRequest(playVideoInfo);
        if (isPreloadStrategy(playVideoInfo)) {
            return;
        }
        TimeTrace.trace("startRequest");
        // Cached requests skip the cache-manager hook entirely and go straight to the normal
        // request.
        if (!playVideoInfo.isCache() && isUseGoPlayCacheManager(playVideoInfo)) {
            Logger.d("LogTag.TAG_PLAYER", " UseGoPlayCacheManager");
            return;
        }

        if (mPlayTimeTrack != null) {
            mPlayTimeTrack.onRequestVideo();
        }

        getUpsDataAndPlay(mVideoInfoRequest, playVideoInfo);
        Logger.d("LogTag.TAG_PLAYER", " Un---UseGoPlayCacheManager");
    }

    /**
     * Left empty because this class dispatches onNewRequest to its listeners itself in
     * playVideoInternal, and does not react to the event on its own behalf.
     */
    @Override
    public void onNewRequest(PlayVideoInfo playVideoInfo) {
    }

    protected boolean isUseGoPlayCacheManager(PlayVideoInfo playVideoInfo) {
        return false;
    }

    public boolean isPreloadStrategy(PlayVideoInfo vi) {
        return false;
    }

    protected void readHistoryInfo(PlayVideoInfo playVideoInfo) {

    }

    /**
     * Copies the request interceptors, so interceptors added while the chain runs do not join this
     * run, and appends a final link that sends the request. The final link sends the playVideoInfo
     * captured here, not a value read from the chain. Success and failure are routed into
     * onGetVideoInfoSuccess and onGetVideoInfoFailed. onStat copies the upstream timing record
     * into the time tracker when one is set.
     */
    protected void getUpsDataAndPlay(final VideoInfoRequest request, final PlayVideoInfo playVideoInfo) {

        List<Interceptor<PlayVideoInfo>> intercepts = new ArrayList<>(mRequestInterceptors);

        intercepts.add(new Interceptor<PlayVideoInfo>() {
            @Override
            public void intercept(Chain<PlayVideoInfo> chain) {
                request.request(playVideoInfo, new VideoInfoRequest.Callback() {
                    @Override
                    public void onSuccess(SdkVideoInfo videoInfo) {
                        onGetVideoInfoSuccess(videoInfo);
                    }

                    @Override
                    public void onFailure(VideoRequestError error) {
                        onGetVideoInfoFailed(error);
                    }

                    @Override
                    public void onStat(ConnectStat stat) {
                        if (mPlayTimeTrack != null) {
                            mPlayTimeTrack.mUpsTimeTraceBean = stat.mUpsTimeTraceBean;
                        }
                    }
                });
            }
        });

        new RealInterceptionChain<PlayVideoInfo>(intercepts, 0, playVideoInfo).proceed();
    }

    /**
     * Uses the factory's request when both the factory and its result are non-null. Otherwise it
     * falls back to a UpsVideoInfoRequest built from the context, the config and the current time
     * tracker, which may be null.
     */
    protected VideoInfoRequest createVideoInfoRequest(PlayVideoInfo playVideoInfo) {
        if (mVideoInfoRequestFactory != null) {
            VideoInfoRequest request = mVideoInfoRequestFactory.createVideoInfoRequest(playVideoInfo);
            if (request != null) {
                return request;
            }
        }
        return new UpsVideoInfoRequest(mContext, mPlayerConfig, mPlayTimeTrack);
    }

    @Override
    public void start() {
        startInternal();
    }

    /**
     * Runs the start interceptors, then the state switch. From 9 it moves to 6/6 and fires onStart
     * before resuming the media player. From 2, 10 or 11 it moves to 4/4 and fires onPreparing
     * before starting the media player. Any other state is only logged. For example, start()
     * called while the request is still pending (state 1), or while already playing (state 6),
     * changes nothing.
     */
    private void startInternal() {
        List<Interceptor<Void>> intercepts = new ArrayList<>(mStartInterceptors);

        intercepts.add(new Interceptor<Void>() {
            @Override
            public void intercept(com.youku.playerservice.Interceptor.Chain<Void> chain) {
                Logger.d(LogTag.TAG_PLAYER, "start");
                TLogUtil.playLog("start");
                if (mCurrentState == 9) {
                    // resume from pause
                    mCurrentState = 6;
                    mTargetState = 6;
                    onStart();
                    mMediaPlayer.start();
                } else if (mCurrentState == 2 || mCurrentState == 10 || mCurrentState == 11) {
                    // start from video info ready, released or stopped
                    mCurrentState = 4;
                    mTargetState = 4;
                    onPreparing();
                    mMediaPlayer.start();
                } else {
                    Logger.e(LogTag.TAG_PLAYER, "start in wrong state, mCurrentState=" + mCurrentState + " mTargetState=" + mTargetState);
                }
            }
        });

        new RealInterceptionChain<Void>(intercepts, 0).proceed();
    }

    /**
     * Works only when the info has an after-video. It fetches that video's segments for the
     * current quality; the info stores the duration rounded to whole seconds, while the media
     * player gets the unrounded seconds. For example, 15400 ms is stored as 15 and passed as 15.4
     * together with the URL and the given position.
     */
    public void addAfterVideoInfo(int position) {
        if (mVideoInfo == null || !mVideoInfo.hasAfterVideo())
            return;
        PreVideoSegs preVideoSegs = mVideoInfo.getAfterVideoStreamSeg(getVideoInfo().getCurrentQuality());

        if (preVideoSegs != null) {
            mVideoInfo.afterVideoDuration = (Math.round(preVideoSegs.total_milliseconds_video * 1.0f / 1000));
            mMediaPlayer.setAfterVideoUrl(getAfterVideoUrl(preVideoSegs), preVideoSegs.total_milliseconds_video * 1.0f / 1000, position);
        }
    }

    /**
     * Prefers cdn_url and falls back to rtmp_url when cdn_url is null or empty. A null segment
     * object yields the empty string.
     */
    private String getAfterVideoUrl(PreVideoSegs segs) {
        String url = "";
        if (segs != null) {
            url = !TextUtils.isEmpty(segs.cdn_url) ? segs.cdn_url : segs.rtmp_url;
        }
        return url;
    }


    @Override
    public void pause() {
        pauseInternal();
    }

    /**
     * Pausing is refused, with only a log line, in states 0 to 3, 10 and 11. In state 4, where
     * start was issued but neither an ad nor the real video has begun, the player is released
     * instead, ending in 10. Every other state moves to 9/9, fires onPause and pauses the media
     * player. For example, a pause during loading (8) or during a mid ad (7) ends in 9.
     */
    private void pauseInternal() {
        Logger.d(LogTag.TAG_PLAYER, "pause");
        TLogUtil.playLog("pause");
        if (mCurrentState == 10
                || mCurrentState == 11
                || mCurrentState == 0
                || mCurrentState == 1
                || mCurrentState == 3
                || mCurrentState == 2) {
            Logger.e(LogTag.TAG_PLAYER, "pause in wrong state, mCurrentState=" + mCurrentState);
        } else if (mCurrentState == 4) {
            // release() from state 4 goes through its full path: the media player is paused and
            // released, listeners get onRelease, and the state becomes 10.
            release();
        } else {
            mCurrentState = 9;
            mTargetState = 9;
            onPause();
            mMediaPlayer.pause();
        }
    }

    /**
     * Cancels any pending info request regardless of state. If loading is in progress (state 8),
     * it records whether the loading came from a seek before clearing isSeeking. Media work
     * happens only outside states 0 to 3, 10 and 11. For example, stop during a request (state 1)
     * cancels the request but leaves the state at 1.
     */
    @Override
    public void stop() {
        Logger.d(LogTag.TAG_PLAYER, "stop");
        TLogUtil.playLog("stop");
        if (mVideoInfoRequest != null) {
            mVideoInfoRequest.cancel();
        }
        //如果在缓冲的时候调用到此处需要根据isSeeking的状态
        if (mCurrentState == 8) {
            //if true then seek buffering
            if (isSeeking) {
                mReleaseState = SEEKING_RELEASE;
            } else {
                mReleaseState = BUFFERING_RELEASE;
            }
        }
        isSeeking = false;
        // States 4 through 9 pass this check. They notify listeners with onRelease and end in
        // 11/11 after the media player is stopped.
        if (mCurrentState != 11
                && mCurrentState != 10
                && mCurrentState != 0
                && mCurrentState != 2
                && mCurrentState != 1
                && mCurrentState != 3
                ) {
            onRelease();
            // Both branches stop the media player and set 11. The only difference is the extra
            // enableVoice(1) when the voice status reads 0 outside the pre-ad (5) and mid-ad (7)
            // states.
            if (mMediaPlayer.getVoiceStatus() == 0 && mCurrentState != 7 && mCurrentState != 5) {
                mCurrentState = 11;
                mTargetState = 11;
                mMediaPlayer.stop();
                //处理逻辑：正片播放时为静音状态，stop操作要恢复不静音
                Logger.d(TAG, "正片播放时为静音状态，stop操作要恢复不静音");
                mMediaPlayer.enableVoice(1);
            } else {
                mCurrentState = 11;
                mTargetState = 11;
                mMediaPlayer.stop();
            }

        }
    }

    @Override
    public void release() {
        releaseInternal();
    }

    /**
     * Works like stop but ends in state 10 and releases the media player instead of stopping it.
     * Unlike stop, it accepts a player already stopped in 11 and does not cancel the pending info
     * request.
     */
    private void releaseInternal() {
        Logger.d(LogTag.TAG_PLAYER, "release");
        TLogUtil.playLog("release");
        //如果在缓冲的时候调用到此处需要根据isSeeking的状态
        if (mCurrentState == 8) {
            //if true then seek buffering
            if (isSeeking) {
                mReleaseState = SEEKING_RELEASE;
            } else {
                mReleaseState = BUFFERING_RELEASE;
            }
        }
        isSeeking = false;
        // Unlike stop, state 11 passes this check, so a stopped player can still be released. A
        // player already in 10 is left alone.
        if (mCurrentState != 10
                && mCurrentState != 0
                && mCurrentState != 2
                && mCurrentState != 1
                && mCurrentState != 3
                ) {
            // The media player is paused before listeners hear onRelease and before it is
            // released.
            mMediaPlayer.pause();
            onRelease();
            if (mMediaPlayer.getVoiceStatus() == 0 && mCurrentState != 7 && mCurrentState != 5) {
                mCurrentState = 10;
                mTargetState = 10;
                mMediaPlayer.release();
                //处理逻辑：静音状态下release操作要恢复不静音
                Logger.d(TAG, "静音状态，release操作要恢复不静音");
                mMediaPlayer.enableVoice(1);
            } else {
                mCurrentState = 10;
                mTargetState = 10;
                mMediaPlayer.release();
            }
        }
    }

    @Override
    public void seekTo(final int msec) {
        seekToInternal(msec);
    }

    /**
     * The wrong-state log for 0, 1 and 3 does not end the method: the seek chain still runs, and
     * its last link does nothing but log when no info is present. The chain carries msec, but the
     * last link uses the captured msec, so an interceptor cannot change the target.
     */
    private void seekToInternal(final int msec) {
        Logger.d(LogTag.TAG_PLAYER, "seekTo " + msec);
        TLogUtil.playLog("seekTo " + msec);
        if (mCurrentState == 0
                || mCurrentState == 1
                || mCurrentState == 3) {
            Logger.e(LogTag.TAG_PLAYER, "seekTo in wrong state, mCurrentState=" + mCurrentState);
        }

        List<Interceptor<Integer>> intercepts = new ArrayList<>(mSeekInterceptors);

        intercepts.add(new Interceptor<Integer>() {
            @Override
            public void intercept(com.youku.playerservice.Interceptor.Chain<Integer> chain) {
                if (getVideoInfo() != null) {
                    // A target at or past the duration is treated as the end. For example, with a
                    // duration of 120000, seekTo(130000) sets progress to 120000 and then plays
                    // the post ad or completes.
                    if (msec >= getVideoInfo().getDuration()) {
                        getVideoInfo().setProgress(getVideoInfo().getDuration());
                        // The post ad is played only when the info has an after-video and the
                        // current quality is not 9. In every other case completion runs at once.
                        if (getVideoInfo().hasAfterVideo() && mVideoInfo.getCurrentQuality() != 9) {
                            mMediaPlayer.playPostAD();
                        } else {
                            onCompletion(null);
                        }
                    } else {
                        // Progress is stored and isSeeking set before any restart, so position
                        // reports arriving before the seek finishes are discarded.
                        getVideoInfo().setProgress(msec);
                        isSeeking = true;
                        // A paused, released or stopped player is started first, which also runs
                        // the start interceptors. For example, seekTo(60000) while paused resumes
                        // from 9 to 6 and then seeks.
                        if (mCurrentState == 9 ||
                                mCurrentState == 10 ||
                                mCurrentState == 11) {
                            start();
                        }
                        onSeekTo();
                        mMediaPlayer.seekTo(msec);
                    }
                } else {
                    Logger.e(LogTag.TAG_PLAYER, "videoInfo is null!");
                }
            }
        });

        new RealInterceptionChain<Integer>(intercepts, 0, msec).proceed();
    }

    /**
     * Returns the larger of the info duration and the media player's duration. For example, info
     * 125000 and player 124800 gives 125000; without info it returns the player's value.
     */
    @Override
    public int getDuration() {
        if (mVideoInfo != null && mVideoInfo.getDuration() > mMediaPlayer.getDuration()) {
            return mVideoInfo.getDuration();
        }
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * True in states 4 through 8. A paused player (9) counts as not playing, while 4, which is set
     * before any ad or video has begun, counts as playing.
     */
    @Override
    public boolean isPlaying() {
        return (mCurrentState == 4
                || mCurrentState == 5
                || mCurrentState == 6
                || mCurrentState == 8
                || mCurrentState == 7);
    }

    @Override
    public void onCountUpdate(int count) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onCountUpdate(count);
        }
    }

    /**
     * Ignored after stop or release (10 or 11): no state change and no dispatch. Otherwise only
     * the current state moves to 5, so a later onEndLoading returns to the unchanged target. It
     * returns false in both cases.
     */
    @Override
    public boolean onStartPlayAD(int what) {
        Logger.d(LogTag.TAG_PLAYER, "onStartPlayAD");
        Logger.d(LogTag.TAG_PLAYER, "mCurrentState :" + mCurrentState);
        TLogUtil.playLog("onStartPlayAD");
        if (mCurrentState == 10 || mCurrentState == 11) {
            return false;
        }
        mCurrentState = 5;

        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onStartPlayAD(what);
        }
        return false;
    }

    /**
     * Changes no state, so mCurrentState stays 5 until the real video start or another callback
     * moves it.
     */
    @Override
    public boolean onEndPlayAD(int what) {
        Logger.d(LogTag.TAG_PLAYER, "onEndPlayAD");
        TLogUtil.playLog("onEndPlayAD");
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onEndPlayAD(what);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer d, int percent) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onBufferingUpdate(d, percent);
        }
    }

    /**
     * The mp argument can be null, because seekToInternal, onComplete and onStartPlayPostAD all
     * call this method with null. The final link stops playback before listeners hear
     * onCompletion, so they see the player already stopped, in 11 if it was active.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        List<Interceptor<Void>> intercepts = new ArrayList<>(mCompleteInterceptors);
        intercepts.add(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                Logger.d(LogTag.TAG_PLAYER, "onCompletion");
                TLogUtil.playLog("onCompletion");
                stop();
                for (PlayEventListener listener : mPlayEventListeners) {
                    listener.onCompletion(mp);
                }
            }
        });
        new RealInterceptionChain<Void>(intercepts, 0).proceed();
    }

    /**
     * Sets progress to the full duration first, so anyone reading progress during completion sees
     * the end, then takes the normal completion path. It expects info to be present.
     */
    @Override
    public void onComplete() {
        mVideoInfo.setProgress(mVideoInfo.getDuration());
        onCompletion(null);
    }

    /**
     * Reports are dropped while a seek is in flight, so a position from before the seek cannot
     * overwrite the progress that seekToInternal stored. They are also dropped after stop or
     * release. Otherwise the position becomes the info's progress and goes to listeners.
     */
    @Override
    public void onCurrentPositionUpdate(int currentPosition, int progress) {
        if (isSeeking) {
            Logger.e(LogTag.TAG_PLAYER, "player is isSeeking, do not update currentPosition:" + currentPosition);
            return;
        }
        if (mCurrentState == 10 || mCurrentState == 11) {
            Logger.e(LogTag.TAG_PLAYER, "player is released, do not update currentPosition:" + currentPosition);
            return;
        }
        mVideoInfo.setProgress(currentPosition);
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onCurrentPositionUpdate(currentPosition, progress);
        }
    }

    /**
     * Stops playback before running the error interceptors, so every interceptor and listener sees
     * a stopped player. The chain carries what and extra, with error time 0 and no extra object.
     * It returns true whether or not the chain reaches its final link.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        Logger.d(LogTag.TAG_PLAYER, "onError what:" + what + "  extra:" + extra);
        TLogUtil.playLog("onError what:" + what + "  extra:" + extra);
        stop();
        List<Interceptor<ErrorParam>> intercepts = new ArrayList<>(mErrorInterceptors);

        intercepts.add(new Interceptor<ErrorParam>() {
            @Override
            public void intercept(com.youku.playerservice.Interceptor.Chain<ErrorParam> chain) {
                for (PlayEventListener listener : mPlayEventListeners) {
                    listener.onError(mp, what, extra);
                }
            }
        });

        ErrorParam ep = new ErrorParam(what, extra, 0, null);
        new RealInterceptionChain<ErrorParam>(intercepts, 0, ep).proceed();

        return true;
    }

    /**
     * The final link moves the current state to 8 unless it is 4, so loading during startup keeps
     * state 4. The target is left alone. For example, loading while playing gives current 8 and
     * target 6, and onEndLoading restores 6; loading while paused restores 9.
     */
    @Override
    public void onStartLoading() {
        Logger.d(LogTag.TAG_PLAYER, "onStartLoading");
        TLogUtil.playLog("onStartLoading");

        List<Interceptor<Void>> intercepts = new ArrayList<>(mStartLoadingInterceptors);
        intercepts.add(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                if (mCurrentState != 4)
                    mCurrentState = 8;

                for (PlayEventListener listener : mPlayEventListeners) {
                    listener.onStartLoading();
                }
            }
        });
        new RealInterceptionChain<Void>(intercepts, 0).proceed();
    }

    /**
     * Ignored after stop or release, so a late end-of-loading cannot revive a stopped player.
     * Otherwise the current state returns to the target. For example, after loading from 4 the
     * state stays 4.
     */
    @Override
    public void onEndLoading(Object timeTrace) {
        Logger.d(LogTag.TAG_PLAYER, "onEndLoading");
        TLogUtil.playLog("onEndLoading");
        if (mCurrentState == 10 || mCurrentState == 11) {
            Logger.e(LogTag.TAG_PLAYER, "onEndLoading in wrong state, mCurrentState=" + mCurrentState);
            return;
        }
        mCurrentState = mTargetState;
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onEndLoading(timeTrace);
        }
    }

    /**
     * Sets state 7 without the 10/11 guard that onStartPlayAD applies. The target is not changed.
     */
    @Override
    public boolean onStartPlayMidAD(int what) {
        Logger.d(LogTag.TAG_PLAYER, "onStartPlayMidAD");
        TLogUtil.playLog("onStartPlayMidAD");
        mCurrentState = 7;
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onStartPlayMidAD(what);
        }
        return false;
    }

    @Override
    public boolean onEndPlayMidAD(int what) {
        Logger.d(LogTag.TAG_PLAYER, "onEndPlayMidAD");
        TLogUtil.playLog("onEndPlayMidAD");
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onEndPlayMidAD(what);

        }
        return false;
    }

    @Override
    public void onLoadingMidADStart() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onLoadingMidADStart();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPrepared(mp);
        }
    }

    /**
     * Reapplies a play speed that was set earlier (nonzero) and, for panoramic video, the VR mode
     * and type, before listeners are told. It expects info to be present.
     */
    @Override
    public void onQualityChangeSuccess() {
        if (mPlaySpeed != 0) {
            this.mMediaPlayer.setPlaySpeed(mPlaySpeed);
        }
        if (mVideoInfo.isPanorama()) {
            mMediaPlayer.switchPlayerMode(getVRMode(), getVRType());
        }
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onQualityChangeSuccess();
        }

    }

    @Override
    public void onQualitySmoothChangeFail() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onQualitySmoothChangeFail();
        }
    }

    /**
     * Marks the real start, ends any seek and moves both states to 6, then applies the VR mode for
     * panoramic video. The duration is refreshed from the media player unless the video is
     * downloading or has a time-type trial. For example, with a time-type trial the info keeps its
     * own duration.
     */
    @Override
    public void onRealVideoStart() {
        Logger.d(LogTag.TAG_PLAYER, "onRealVideoStart");
        TLogUtil.playLog("onRealVideoStart");
        realStarted = true;
        isSeeking = false;
        mCurrentState = 6;
        mTargetState = 6;
        if (mVideoInfo.isPanorama()) {
            mMediaPlayer.switchPlayerMode(getVRMode(), getVRType());
        }
        // 时间试看时不改变视频时长
        if (mVideoInfo.getTrial() == null
                || !"time".equals(mVideoInfo.getTrial().type)) {
            if (!mVideoInfo.isDownloading()) {
                mVideoInfo.setDuration(mMediaPlayer.getDuration());
            }
        }
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onRealVideoStart();
        }
    }

    public boolean isVRVideo() {
        if (mVideoInfo != null) {
            return mVideoInfo.isPanorama();
        }
        return false;
    }

    /**
     * Falls back to type 0 when there is no info or the video is not panoramic.
     */
    public int getVRType() {
        if (isVRVideo()) {
            return getVideoInfo().getVRType();
        }
        return 0;
    }

    /**
     * Falls back to mode 1 when there is no info or the video is not panoramic.
     */
    public int getVRMode() {
        if (isVRVideo()) {
            return getVideoInfo().getVRMode();
        }
        return 1;
    }

    /**
     * Clearing the flag here lets position updates reach the info and the listeners again.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.d(LogTag.TAG_PLAYER, "onSeekComplete");
        TLogUtil.playLog("onSeekComplete");
        isSeeking = false;
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onSeekComplete(mp);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.d(LogTag.TAG_PLAYER, "onVideoSizeChanged:" + width + "x" + height);
        TLogUtil.playLog("onVideoSizeChanged:" + width + "x" + height);
        // For current quality 9 the event stops here: the media player is not resized and
        // listeners are not told.
        if (mVideoInfo.getCurrentQuality() == 9) {
            return;
        }

        mMediaPlayer.updateWidthAndHeight(width, height);
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onVideoSizeChanged(mp, width, height);
        }
    }

    /**
     * Hands the info to the media player and sets its data source. It then moves only the current
     * state to 2 and informs the tracker and the listeners, sends the property map, and runs the
     * pending-start interceptors, whose final link calls start(). Because the state is 2 at that
     * point, start() moves it to 4/4. It reads the file type from mPlayVideoInfo, so a request
     * must already be recorded.
     */
    @Override
    public void onGetVideoInfoSuccess(SdkVideoInfo videoInfo) {
        Logger.d(LogTag.TAG_PLAYER, "播放信息获取成功");
        TLogUtil.playLog("播放信息获取成功");
        TimeTrace.trace("RequestDone");
        mVideoInfo = videoInfo;
        mMediaPlayer.setVideoInfo(mVideoInfo);

        mMediaPlayer.setDataSource(mVideoInfo.isHLS(), mVideoInfo.isDRMVideo(), false, true, videoInfo.isPanorama(), mPlayVideoInfo.getFileType());

        // The target stays at the value playVideoInternal set, 1, until start() sets both values
        // to 4.
        mCurrentState = 2;
        if (mPlayTimeTrack != null) {
            mPlayTimeTrack.onBeforeVideoInfoGetted();
        }
        for (PlayEventListener playEventListener : mPlayEventListeners) {
            playEventListener.onGetVideoInfoSuccess(videoInfo);
        }
        // The property map is sent before the pending-start chain runs, so the values are in place
        // before the media player starts.
        setPlayerTimeout();
        Logger.d(LogTag.TAG_PLAYER, "播放信息获取成功+1");
        TimeTrace.trace("VideoInfoGettedDone");

        List<Interceptor<Void>> intercepts = new ArrayList<>(mPendingStartInterceptors);
        intercepts.add(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                Logger.d(LogTag.TAG_PLAYER, "播放信息获取成功+2");
                if (mPlayTimeTrack != null) {
                    mPlayTimeTrack.onVideoInfoGettedDone();
                }
                TimeTrace.trace("prepareAndStartPlayVideo");
                start();
            }
        });
        new RealInterceptionChain<Void>(intercepts, 0).proceed();
    }

    private int getPreparingADTimeOutByPlayType() {
        boolean local = ("local".equals(mVideoInfo.getPlayType()) && !mVideoInfo.isDownloading());
        if (local) {
            return 5;
        }
        return 20;
    }

    /**
     * Builds the property map handed to the media player before it starts. Feeds mode skips it
     * entirely, so none of these keys are sent there. The map is a field and is never cleared, so
     * a key that is not rewritten here keeps its last value for later videos.
     */
    private void setPlayerTimeout() {
        if (isFeedsMode()) { //如果是feeds模式， 忽略设置该属性
            return;
        }

        // If the sampling lookup throws NullPointerException, the switch stays false, and key 62
        // receives "0" instead of "1".
        boolean cacuAvgSpeedSwitch = false;
        try {
            cacuAvgSpeedSwitch = VpmProxy.statCheckSampled("vpm", "playHeartbeat");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        String avgSpeedSwitch = cacuAvgSpeedSwitch ? "1" : "0";
        mPlayerTimeout.put(62,  avgSpeedSwitch);
        // Key 63 is written only when a context and info both exist. Otherwise the map keeps
        // whatever key 63 held for an earlier video.
        if(null != mContext && null != mVideoInfo) {
            String hitAdaptiveSpeed = "";
            // The config namespace depends on the HLS flag. A missing list config yields null
            // here, which sends control to the percentage fallback below.
            int[] hitAdaptiveSpeeds = parseAdaptiveSpeedConfig(OrangeConfigProxy.getInstance().getConfig(OrangeNamespaceConfig.getNetworkRetryConfig(mVideoInfo.isHLS()), "enabled_user_buckets_v2", null));
            if(null != hitAdaptiveSpeeds){
                hitAdaptiveSpeed = hitAdaptiveSpeed(UTDevice.getUtdid(mContext), hitAdaptiveSpeeds);
                Logger.d(TAG,"hitAdaptiveSpeedV2:"+hitAdaptiveSpeed);
            }else{
                // Fallback percentage config read from the same namespace, defaulting to "0". Text
                // that is not an integer also becomes 0, and 0 never hits.
                final String adaptiveSpeed = OrangeConfigProxy.getInstance().getConfig(OrangeNamespaceConfig.getNetworkRetryConfig(mVideoInfo.isHLS()), "enabled_user_buckets", "0");
                int hitAdaptiveSpeed_int = 0;
                try{
                    // For example, the text "50" parses to 50, which hitAdaptiveSpeed turns into
                    // 32 of the 64 buckets.
                    hitAdaptiveSpeed_int= Integer.parseInt(adaptiveSpeed);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
                hitAdaptiveSpeed = hitAdaptiveSpeed(UTDevice.getUtdid(mContext),hitAdaptiveSpeed_int);
                Logger.d(TAG,"hitAdaptiveSpeed:"+hitAdaptiveSpeed);

            }

            mPlayerTimeout.put(63, hitAdaptiveSpeed);

        }
        // Key 91 is copied from the player config extras, and is "0" when the extras lack the key.
        final String property_player_report_buffer = getPlayerConfig().getExtras().getString("ENABLE_REPORT_BUFFERSET", "0");
        mPlayerTimeout.put(91, property_player_report_buffer);
        // Key 107 is set to "1" for an interactive movie and reset to "0" otherwise, so the
        // entry does not carry over to later videos.
        if (mVideoInfo != null && mVideoInfo.isInteractiveMovie()) {
            mPlayerTimeout.put(107, "1");
        } else {
            mPlayerTimeout.put(107, "0");
        }
        // The whole map is sent, including keys written for earlier videos that were not rewritten
        // here.
        mMediaPlayer.setPropertyTimeout(mPlayerTimeout);
    }

    /**
     * Turns a percentage into a count of slots out of 64 with integer division, then looks up the
     * fourth character from the end of the utdid in a 64-character alphabet. It returns "1" when
     * that position is below the count. For example, 50 gives 3200/100 = 32, so a character at
     * position 10 hits. 1 gives 0, which never hits, and 100 gives 64, so every character found in
     * the alphabet hits.
     */
    private String hitAdaptiveSpeed(String utdid, int hitAdaptiveSpeed_int) {
        String adaptiveSpeed = "0";
        int index = hitAdaptiveSpeed_int * 64/100;
        // A null utdid, or one of four characters or fewer, returns "0" without a lookup.
        if(null != utdid && utdid.length()>4 && index>0) {
            int bucket = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+").indexOf(utdid.charAt(utdid.length() - 4));
            // indexOf returns -1 for a character not in the alphabet, and that case fails the
            // lower bound, so it returns "0".
            if(bucket >= 0 && bucket < index){
                adaptiveSpeed = "1";
            }
        }
        return adaptiveSpeed;
    }

    /**
     * Reduces the alphabet position of the fourth character from the end to a bucket from 0 to 9
     * with modulo 10, then returns "1" when that bucket appears in the configured list. For
     * example, position 10 gives bucket 0, which hits for the list "0,3". It expects a utdid of at
     * least four characters.
     */
    private String hitAdaptiveSpeed(String utdid, int[] hitAdaptiveSpeeds) {
        String adaptiveSpeed = "0";
        // A character missing from the alphabet gives -1 % 10 = -1, which never equals a
        // configured bucket from 0 to 9.
        int bucket = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789/+").indexOf(utdid.charAt(utdid.length()-4)) % 10;
        if(hitAdaptiveSpeeds != null) {
            for (int b:hitAdaptiveSpeeds) {
                if(bucket == b){
                    adaptiveSpeed = "1";
                    break;
                }
            }
        }
        return adaptiveSpeed;
    }

    /**
     * Parses a comma-separated list of integers. A null config yields null. Any entry that is not
     * a plain integer makes the whole result null, which sends the caller to the percentage
     * fallback. For example, "1, 2" fails on " 2" because parseInt does not trim spaces, and an
     * empty string fails because it splits into one empty entry.
     */
    private int[] parseAdaptiveSpeedConfig(String config) {
        int[] adaptiveSpeedConfigs = null;
        if(null != config){
            try {
                String[] adaptiveSpeeds = config.split(",");
                adaptiveSpeedConfigs = new int[adaptiveSpeeds.length];
                for (int i = 0; i < adaptiveSpeeds.length; i++) {
                    adaptiveSpeedConfigs[i] = Integer.parseInt(adaptiveSpeeds[i]);
                }
            } catch (NumberFormatException e ){
                return null;
            }
        }
        return adaptiveSpeedConfigs;
    }

    private int getLoadingTimeOutByPlayType() {
        boolean local = ("local".equals(mVideoInfo.getPlayType()) && !mVideoInfo.isDownloading());
        boolean isRTMP = mVideoInfo.isRTMP();
        if (local) {
            return 5;
        }
        if (isRTMP) {
            return 60;
        }
        return 20;
    }

    @Override
    public void onGetVideoInfoFailed(VideoRequestError error) {
        // Info attached to the error replaces the current info; without it, the earlier info
        // stays. This lets the no-network direct-play failure still expose the info built for it.
        if (error.getVideoInfo() != null) {
            mVideoInfo = error.getVideoInfo();
        }
        // In state 3, start and pause only log, and stop skips the media player, so nothing plays
        // until a new playVideo.
        mCurrentState = 3;
        mTargetState = 3;
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onGetVideoInfoFailed(error);
        }
    }

    @Override
    public void onStart() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onStart();
        }
    }

    @Override
    public void onPause() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPause();
        }
    }

    @Override
    public void onRelease() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onRelease();
        }
    }

    @Override
    public void onSeekTo() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onSeekTo();
        }
    }

    @Override
    public void onRePlay() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onRePlay();
        }
    }

    /**
     * Listeners are notified first and then both lists are emptied, so every later media callback
     * reaches no listener at all.
     */
    @Override
    public void onPlayerDestroy() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPlayerDestroy();
        }
        mPlayEventListeners.clear();
        mPlayStatisticListeners.clear();
    }

    @Override
    public void onChangeLanguage(String language, String subLanguage) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onChangeLanguage(language, subLanguage);
        }
    }

    @Override
    public SdkVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    @Override
    public PlayVideoInfo getPlayVideoInfo() {
        return mPlayVideoInfo;
    }

    /**
     * Drops the pending delayed surface notification before notifying listeners. It does not call
     * stop or release on the media player itself.
     */
    @Override
    public void destroy() {
        Logger.d(LogTag.TAG_PLAYER, "destroy");
        TLogUtil.playLog("destroy");
        mPlayerHandler.removeCallbacksAndMessages(null);
        onPlayerDestroy();
    }

    @Override
    public void changeVideoSize(int width, int height) {
        Logger.d(LogTag.TAG_PLAYER, "changeVideoSize:" + width + "x" + height);
        TLogUtil.playLog("changeVideoSize:" + width + "x" + height);
        mMediaPlayer.changeVideoSize(width, height);

    }

    @Override
    public void changeVideoQuality(int quality, boolean fromAuto) {
        mVideoQualityManager.changeVideoQuality(quality, fromAuto);
    }

    /**
     * Swaps in the new info and the request it carries, without changing the state. It then
     * switches the media player to the processor's URL for that info, passing the current progress
     * as an option. For example, progress 45000 sends "SwitchTargetPosition=45000".
     */
    @Override
    public void changeVideoInfo(SdkVideoInfo videoInfo) {
        mPlayVideoInfo = videoInfo.getPlayVideoInfo();
        mVideoInfo = videoInfo;
        mMediaPlayer.setVideoInfo(mVideoInfo);
        String video = mMediaPlayer.getDataSourceProcessor().getUrl(mVideoInfo);
        String mediaOption = "SwitchTargetPosition=" + mVideoInfo.getProgress();
        mMediaPlayer.switchDataSource(video, mediaOption);
    }

    /**
     * Listeners hear of the change first. The player is then released, which sets state 10; the
     * position read afterwards is stored as progress, a bit stream in the new language is chosen
     * near the current quality, and start() restarts playback from 10 into 4. It expects info with
     * a current bit stream.
     */
    @Override
    public void changeLanguage(String language, String subLanguage) {
        Logger.d(LogTag.TAG_PLAYER, "changeVideoLanguage:" + language);
        TLogUtil.playLog("changeVideoLanguage:" + language);

        onChangeLanguage(language, subLanguage);
        release();

        int currentQuality = mVideoInfo.getCurrentBitStream().getQualityType();
        int position = getCurrentPosition();
        mVideoInfo.setProgress(position);
        BitStream bitStream = changeBitStreamLanguage(mVideoInfo, language, currentQuality);
        mVideoInfo.setCurrentBitStream(bitStream);
        start();
    }

    /**
     * Among streams whose audio language matches and whose quality is not 9, an exact quality
     * match is returned at once. Otherwise the stream with the smallest weight gap wins, and the
     * first one wins a tie. For example, if the current quality has weight 3 and the candidates
     * have weights 1 and 4, the gaps are 2 and 1, so weight 4 is chosen. With no candidate, or
     * with a null or empty list, it returns null. lang must not be null.
     */
    private BitStream changeBitStreamLanguage(SdkVideoInfo videoInfo, String lang, int defaultQuality) {
        List<BitStream> list = videoInfo.getBitStreamList();
        BitStream bestBitStream = null;
        int currentWeightGap = QualityWeight.QUALITY_WEIGHT_MAX_GAP;
        if (!ListUtils.isEmpty(list)) {
            for (BitStream eachBitStream : list) {
                if (lang.equals(eachBitStream.getAudioLang()) && eachBitStream.getQualityType() != 9) {
                    //qualityType一样直接返回
                    if (eachBitStream.getQualityType() == defaultQuality) {
                        return eachBitStream;
                    }
                    QualityWeight currentWeight = QualityWeight.getQualityWeight(eachBitStream.getQualityType());
                    QualityWeight defaultWeight = QualityWeight.getQualityWeight(defaultQuality);
                    int gap = Math.abs(currentWeight.weight - defaultWeight.weight);
                    // Only a gap strictly below the starting maximum can be chosen, and a later
                    // stream must beat the best gap so far strictly to replace it.
                    if (gap < currentWeightGap) {
                        bestBitStream = eachBitStream;
                        currentWeightGap = gap;
                    }
                }

            }
            return bestBitStream;
        }
        return null;
    }

    @Override
    public void enableVoice(int status) {
        mMediaPlayer.enableVoice(status);
    }

    @Override
    public void setVideoRendCutMode(int angle, float widthPrecent, float heightPrecent) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVideoRendCutMode(angle, widthPrecent, heightPrecent);
        }
    }

    @Override
    public void setVideoOrientation(int orientation) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVideoOrientation(orientation);
        }
    }

    @Override
    public void setPlaybackParam(int paramType, String value) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlaybackParam(paramType, value);
        }
    }

    @Override
    public void addProperty(Integer paramType, String value) {
        if (mMediaPlayer != null) {
            mMediaPlayer.addProperty(paramType, value);
        }
    }

    @Override
    public void setTag(String key, Object value) {
        mTags.put(key, value);
    }

    @Override
    public Object getTag(String key) {
        return mTags.get(key);
    }

    @Override
    public int getVoiceStatus() {
        return mMediaPlayer.getVoiceStatus();
    }

    @Override
    public void setRequestTimeout(int requestTimeout) {
        mRequestTimeout = requestTimeout;
    }

    @Override
    public void setPlayTimeout(int playTimeout) {
        this.mPlayTimeout = playTimeout;
    }


    /**
     * A null listener is refused and logged, so dispatch loops never meet a null entry added
     * through this method.
     */
    @Override
    public void addPlayEventListener(PlayEventListener playEventListener) {
        if (playEventListener != null) {
            mPlayEventListeners.add(playEventListener);
        } else {
            Logger.e(TAG, "error! addPlayEventListener() playEventListener == null ");
        }
    }

    /**
     * Inserts at the head, so this listener hears each event before the ones already registered.
     * Unlike addPlayEventListener, it does not check for null.
     */
    @Override
    public void addFirstPlayEventListener(PlayEventListener playEventListener) {
        int firstIndex = 0;
        mPlayEventListeners.add(firstIndex, playEventListener);
    }

    /**
     * Nothing rejects null here, and a null entry would throw NullPointerException the next time a
     * statistic event is dispatched.
     */
    @Override
    public void addPlayStatisticListener(PlayStatisticListener playStatisticListener) {
        mPlayStatisticListeners.add(playStatisticListener);
    }

    @Override
    public boolean realStarted() {
        return realStarted;
    }


    /**
     * Each chain copies its interceptor list when it starts, so an interceptor added by this or
     * the other add methods applies only to chains started afterwards.
     */
    @Override
    public void addPendingStartInterceptor(Interceptor<Void> interceptor) {
        mPendingStartInterceptors.add(interceptor);
    }

    @Override
    public void addStartInterceptor(Interceptor<Void> interceptor) {
        mStartInterceptors.add(interceptor);
    }

    @Override
    public void addSeekInterceptor(Interceptor<Integer> interceptor) {
        mSeekInterceptors.add(interceptor);
    }

    @Override
    public void addErrorInterceptor(Interceptor<ErrorParam> interceptor) {
        mErrorInterceptors.add(interceptor);
    }

    @Override
    public void addNetworkErrorInterceptor(Interceptor<ErrorParam> interceptor) {
        mNetworkErrorInterceptors.add(interceptor);
    }

    @Override
    public void addRequestInterceptor(Interceptor<PlayVideoInfo> interceptor) {
        mRequestInterceptors.add(interceptor);
    }

    /**
     * Sets state 3 and notifies listeners like onGetVideoInfoFailed, but leaves mVideoInfo
     * unchanged because no info is taken from the error.
     */
    @Override
    public void notifyGetVideoInfoFailed(VideoRequestError error) {
        Logger.d(LogTag.TAG_PLAYER, "播放信息获取失败");
        TLogUtil.playLog("播放信息获取失败");
        mCurrentState = 3;
        mTargetState = 3;

        for (PlayEventListener playEventListener : mPlayEventListeners) {
            playEventListener.onGetVideoInfoFailed(error);
        }
    }

    @Override
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * The media player itself is the SurfaceHolder callback, so surface creation and destruction
     * go straight to it.
     */
    @Override
    public void addSurfaceCallback(SurfaceView surfaceView) {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(mMediaPlayer);
    }

    @Override
    public void removeSurfaceCallback(SurfaceView surfaceView) {
        surfaceView.getHolder().removeCallback(mMediaPlayer);
    }

    /**
     * The media player is both the texture listener and the holder of the view, so the two must be
     * set together.
     */
    @Override
    public void setSurfaceTextureListener(TextureView surface) {
        surface.setSurfaceTextureListener(mMediaPlayer);
        mMediaPlayer.setTextureView(surface);
    }

    /**
     * The last link asks the current data source processor for a URL from the current info and
     * switches without an option string, unlike changeVideoInfo, which passes a target position.
     */
    @Override
    public void switchDataSource() {

        List<Interceptor<Integer>> intercepts = new ArrayList<>(mSwitchDataSourceInterceptors);

        intercepts.add(new Interceptor<Integer>() {
            @Override
            public void intercept(com.youku.playerservice.Interceptor.Chain<Integer> chain) {
                Logger.d(LogTag.TAG_PLAYER, "switchDataSource");
                String video = mMediaPlayer.getDataSourceProcessor().getUrl(mVideoInfo);
                mMediaPlayer.switchDataSource(video);
            }
        });

        new RealInterceptionChain<Integer>(intercepts, 0, -1).proceed();
    }

    /**
     * Called by startInternal on the 2/10/11 path just before the media player starts, in addition
     * to any media-side call.
     */
    @Override
    public void onPreparing() {
        Logger.d(LogTag.TAG_PLAYER, "onPreparing");
        TLogUtil.playLog("onPreparing");
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPreparing();
        }
    }

    @Override
    public void setMidADDataSource(String url) {
        Logger.d(LogTag.TAG_PLAYER, "setMidADDataSource:" + url);
        TLogUtil.playLog("setMidADDataSource:" + url);
        mMediaPlayer.setMidADDataSource(url);
    }

    @Override
    public void setMidAdUrl(String url) {
        Logger.d(LogTag.TAG_PLAYER, "setMidAdUrl:" + url);
        TLogUtil.playLog("setMidAdUrl:" + url);
        mMediaPlayer.setMidAdUrl(url);
    }

    @Override
    public void setBinocularMode(boolean enable) {
        mMediaPlayer.setBinocularMode(enable);
    }

    @Override
    public void resetPanoramic() {
        mMediaPlayer.resetPanoramic();
    }

    @Override
    public void setRotationMatrix(int width, float[] matrix) {
        mMediaPlayer.setRotationMatrix(width, matrix);
    }

    @Override
    public boolean isSeeking() {
        return isSeeking;
    }

    @Override
    public void onAdInteract() {
        Logger.d(LogTag.TAG_PLAYER, "mCurrentPlayer.onAdInteract");
        TLogUtil.playLog("mCurrentPlayer.onAdInteract");
        mMediaPlayer.onAdInteract();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean set) {
        Logger.d(LogTag.TAG_PLAYER, "setScreenOnWhilePlaying:" + set);
        mMediaPlayer.setScreenOnWhilePlaying(set);
    }

    @Override
    public void addSwitchDataSourceInterceptor(Interceptor<Integer> interceptor) {
        mSwitchDataSourceInterceptors.add(interceptor);
    }

    @Override
    public void setIsFeedsMode(boolean set) {
        mMediaPlayer.setIsFeedsMode(set);
    }

    @Override
    public boolean isFeedsMode() {
        return mMediaPlayer.isFeedsMode();
    }

    @Override
    public void prepareMidAD() {
        Logger.d(LogTag.TAG_PLAYER, "prepareMidAD");
        TLogUtil.playLog("prepareMidAD");
        mMediaPlayer.prepareMidAD();
    }

    @Override
    public void playMidADConfirm(int frame, int state) {
        Logger.d(LogTag.TAG_PLAYER, "playMidADConfirm videoTime:" + frame + " adTime:" + state);
        TLogUtil.playLog("playMidADConfirm videoTime:" + frame + " adTime:" + state);
        mMediaPlayer.playMidADConfirm(frame, state);
    }

    @Override
    public void skipCurPreAd() {
        Logger.d(LogTag.TAG_PLAYER, "skipCurPreAd");
        TLogUtil.playLog("skipCurPreAd");
        mMediaPlayer.skipCurPreAd();
    }

    @Override
    public void switchPlayerMode(int mode, int type) {
        Logger.d(LogTag.TAG_PLAYER, "switchPlayerMode mode:" + mode + " vrType:" + type);
        TLogUtil.playLog("switchPlayerMode mode:" + mode + " vrType:" + type);
        mMediaPlayer.switchPlayerMode(mode, type);
    }

    @Override
    public void setGyroscopeActive(boolean active) {
        mMediaPlayer.setGyroscopeActive(active);
    }

    @Override
    public void setGyroscope(float tx, float ty, float tz, float now) {
        mMediaPlayer.setGyroscope(tx, ty, tz, now);
    }

    @Override
    public void panGuesture(int distanceX, float distanceY, float delta) {
        mMediaPlayer.panGuesture(distanceX, distanceY, delta);
    }

    @Override
    public void pinchForZoom(int scaleFactor, float delta) {
        mMediaPlayer.pinchForZoom(scaleFactor, delta);
    }

    @Override
    public void setRenderVideo(boolean isOnly) {
        Logger.d(LogTag.TAG_PLAYER, "setRenderVideo:" + isOnly);
        TLogUtil.playLog("setRenderVideo:" + isOnly);
        mMediaPlayer.setRenderVideo(isOnly);
    }

    @Override
    public List<String> getDefinition() {
        return DefinitionInfo.getDefinitions(mVideoInfo);
    }

    /**
     * Each statistic callback from here on is passed unchanged to every statistic listener and
     * leaves player state alone.
     */
    @Override
    public void onVideoConnectDelay(int delay) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideoConnectDelay(delay);
        }
    }

    @Override
    public void onAdConnectDelay(int delay) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onAdConnectDelay(delay);
        }
    }

    @Override
    public void onVideo302Delay(int delay) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideo302Delay(delay);
        }
    }

    @Override
    public void onAd302Delay(int delay) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onAd302Delay(delay);
        }
    }

    @Override
    public void onIsInitial(int isInitial) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onIsInitial(isInitial);
        }
    }

    @Override
    public void onDropVideoFrames(int droppedVideoFrames) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onDropVideoFrames(droppedVideoFrames);
        }
    }

    @Override
    public void onVideoRealIpUpdate(int startPlayerTime, int videoRealIp) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideoRealIpUpdate(startPlayerTime, videoRealIp);
        }
    }

    /**
     * The network-error variant. Unlike the three-argument onError, it neither stops playback nor
     * changes state, and its final link notifies statistic listeners, not event listeners. The
     * ErrorParam carries the error time and the extra object.
     */
    @Override
    public void onError(final MediaPlayer mp, final int what, final int extra, final int errorTime, final Object ext) {
        Logger.d(LogTag.TAG_PLAYER, "OnNetworkError what:" + what + "  extra:" + extra + " msg:" + errorTime + " obj:" + ext);
        TLogUtil.playLog("OnNetworkError what:" + what + "  extra:" + extra + " msg:" + errorTime + " obj:" + ext);
        List<Interceptor<ErrorParam>> intercepts = new ArrayList<>(mNetworkErrorInterceptors);

        intercepts.add(new Interceptor<ErrorParam>() {
            @Override
            public void intercept(com.youku.playerservice.Interceptor.Chain<ErrorParam> chain) {
                for (PlayStatisticListener listener : mPlayStatisticListeners) {
                    listener.onError(mp, what, extra, errorTime, ext);
                }
            }
        });

        ErrorParam ep = new ErrorParam(what, extra, errorTime, ext);
        new RealInterceptionChain<ErrorParam>(intercepts, 0, ep).proceed();
    }

    /**
     * A statistic-only loading signal, separate from the no-argument onStartLoading: it touches no
     * state and runs no interceptors.
     */
    @Override
    public void onStartLoading(Object obj) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onStartLoading(obj);
        }
    }

    @Override
    public void onVideoIndexUpdate(int index, int size) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideoIndexUpdate(index, size);
        }
    }

    @Override
    public void onSpeedUpdate(int speed) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onSpeedUpdate(speed);
        }
    }


    @Override
    public void onPlayHeartSixtyInterval() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPlayHeartSixtyInterval();
        }
    }

    @Override
    public void onPlayHeartTwentyInterval() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onPlayHeartTwentyInterval();
        }
    }

    @Override
    public void onTimeOut() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onTimeOut();
        }
    }

    @Override
    public void onNotifyChangeVideoQuality() {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onNotifyChangeVideoQuality();
        }
    }

    @Override
    public void setAudioEnhance(boolean enable) {
        mMediaPlayer.setAudioEnhance(enable);
    }

    /**
     * The first call with exactly 1.0, while no speed is stored, is ignored, so mPlaySpeed stays 0
     * and a quality change does not reapply a speed. For example, setPlaySpeed(1.0) first does
     * nothing; setPlaySpeed(1.5) stores and applies 1.5; a later setPlaySpeed(1.0) is applied
     * because the stored value is then nonzero.
     */
    @Override
    public void setPlaySpeed(double s) {
        Logger.d(LogTag.TAG_PLAYER, "setPlaySpeed:" + s);
        TLogUtil.playLog("setPlaySpeed:" + s);
        if (mPlaySpeed == 0 && s == 1.0) {
            return;
        }
        mPlaySpeed = s;
        mMediaPlayer.setPlaySpeed(s);
    }

    /**
     * Returns 0, not 1.0, while no speed has been stored.
     */
    @Override
    public double getPlaySpeed() {
        return mPlaySpeed;
    }

    /**
     * Stops (an active player ends in 11), rewinds the info's progress to 0, tells listeners, then
     * starts, which moves 11 to 4. From state 2, stop does nothing and start still moves the
     * player to 4. It expects info to be present.
     */
    @Override
    public void replay() {
        Logger.d(LogTag.TAG_PLAYER, "replay");
        TLogUtil.playLog("replay");
        stop();
        mVideoInfo.setProgress(0);
        onRePlay();
        start();
    }

    @Override
    public void skipAllAd() {
        Logger.d(LogTag.TAG_PLAYER, "skipAllAd");
        TLogUtil.playLog("skipAllAd");
        mMediaPlayer.skipAllAd();
    }

    @Override
    public void playBackupAD(String localPath, int adTime) {
        mMediaPlayer.playBackupAD(localPath, adTime);
    }

    /**
     * Keeps the track and the time tracker it provides, and hands that tracker to the media
     * player. A null track throws NullPointerException.
     */
    @Override
    public void setTrack(ITrack track) {
        mTrack = track;
        mPlayTimeTrack = track.getPlayTimeTrack();
        mMediaPlayer.setPlayTimeTrack(mPlayTimeTrack);
    }

    @Override
    public int generateCacheFile(String path, String videoId) {
        return mMediaPlayer.generateCacheFile(path, videoId);
    }

    @Override
    public void setPositionFrequency(int msec) {
        mMediaPlayer.setPositionFrequency(msec);
    }

    @Override
    public void addStartLoadingInterceptor(Interceptor<Void> interceptor) {
        mStartLoadingInterceptors.add(interceptor);
    }

    /**
     * Same as the three-argument onError with no MediaPlayer: playback is stopped and the error
     * chain runs.
     */
    @Override
    public void onError(int what, int extra) {
        onError(null, what, extra);
    }

    @Override
    public void preloadDataSource(String url, int certainSecond) {
        Logger.d(LogTag.TAG_PLAYER, "preloadDataSource:" + url + " " + certainSecond);
        TLogUtil.playLog("preloadDataSource:" + url + " " + certainSecond);
        mMediaPlayer.preloadDataSource(url, certainSecond);
    }

    @Override
    public void setEnhanceMode(boolean enhanceMode, float WidthPercent, float HeightPercent) {
        Logger.d(LogTag.TAG_PLAYER, "setEnhanceMode:" + enhanceMode + " percent:" + WidthPercent + " ratio:" + HeightPercent);
        mMediaPlayer.setEnhanceMode(enhanceMode, WidthPercent, HeightPercent);
    }

    /**
     * Returns -1 unless the player is active or in state 4. For example, a call while info has
     * just arrived (state 2) returns -1 without asking the media player.
     */
    @Override
    public int getDownloadSpeed(int[] extra) {
        if (!isPlayerActive() && mCurrentState != 4) {
            Logger.d(LogTag.TAG_PLAYER, "getDownloadSpeed in invalid state:" + mCurrentState);
            return -1;
        }
        return mMediaPlayer.getDownloadSpeed(extra);
    }

    @Override
    public String getPlayerInfoByKey(int key) {
        return mMediaPlayer.getPlayerInfoByKey(key);
    }

    @Override
    public int getVideoCode() {
        // Returns 5 without asking the media player whenever the player is not active.
        if (isPlayerActive()) {
            return mMediaPlayer.getVideoCode();
        }
        Logger.d(LogTag.TAG_PLAYER, "getAvgKeyFrameSize in invalid state:" + mCurrentState);
        return 5;
    }

    /**
     * True for states 5 to 9. It excludes 4, which isPlaying counts, and includes the paused state
     * 9, which isPlaying does not.
     */
    private boolean isPlayerActive() {
        return mCurrentState == 6 ||
                mCurrentState == 8 ||
                mCurrentState == 9 ||
                mCurrentState == 5 ||
                mCurrentState == 7;
    }

    @Override
    public double getAvgKeyFrameSize() {
        if (isPlayerActive()) {
            return mMediaPlayer.getAvgKeyFrameSize();
        }
        Logger.d(LogTag.TAG_PLAYER, "getAvgKeyFrameSize in invalid state:" + mCurrentState);
        return 0;
    }

    @Override
    public double getAvgVideoBitrate() {
        if (isPlayerActive()) {
            return mMediaPlayer.getAvgVideoBitrate();
        }
        Logger.d(LogTag.TAG_PLAYER, "getAvgVideoBitrate in invalid state:" + mCurrentState);
        return 0;
    }

    @Override
    public double getVideoFrameRate() {
        if (isPlayerActive()) {
            return mMediaPlayer.getVideoFrameRate();
        }
        Logger.d(LogTag.TAG_PLAYER, "getVideoFrameRate in invalid state:" + mCurrentState);
        return 0;
    }

    @Override
    public int screenShotOneFrame(AssetManager assets, String fileName, int quality, int ms
            , int width, String snapPath, int snapType, int snapRotation, int startTime, int flag) {
        // Any exception from the capture is printed and turned into -1. The other screenshot and
        // combine methods pass exceptions through.
        try {
            return mMediaPlayer.screenShotOneFrame(assets, fileName, quality, ms, width, snapPath, snapType, snapRotation, startTime, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public void setRequestFactory(VideoInfoRequest.Factory factory) {
        mVideoInfoRequestFactory = factory;
    }

    @Override
    public VideoInfoRequest.Factory getRequestFactory() {
        return mVideoInfoRequestFactory;
    }


    @Override
    public int screenShotMultiFramesBegin(AssetManager assets, String fileName, int quality, int ms, int width, String snapPath, int snapType, int snapRotation, int startTime, int flag) {
        return mMediaPlayer.screenShotMultiFramesBegin(assets, fileName, quality, ms, width, snapPath, snapType, snapRotation, startTime, flag);
    }

    @Override
    public int screenShotMultiFramesEnd() {
        return mMediaPlayer.screenShotMultiFramesEnd();
    }

    @Override
    public int screenShotMultiFramesBegin(String fileName, int quality, int ms, String snapDir, int width, int scale, int count) {
        return mMediaPlayer.screenShotMultiFramesBegin(fileName, quality, ms, snapDir, width, scale, count);
    }

    @Override
    public int screenShotMultiFramesEnd(int snapType, int width, int startTime, int endTime, int frameNum, int count, int flag, int format, String outPutFileName, int videoStart, int videoEnd, int frameInterval, int scaleNum) {
        return mMediaPlayer.screenShotMultiFramesEnd(snapType, width, startTime, endTime, frameNum, count, flag, format, outPutFileName, videoStart, videoEnd, frameInterval, scaleNum);
    }

    @Override
    public int combineVideoBegin(String snapDir, int quality, int ms, String outPutFileName, String fileName, int width, int scale, int snapMillSecond, int snapStartTime, int videoStartTime, int videoRotation, int scaleNum, int totalFrameNum) {
        return mMediaPlayer.combineVideoBegin(snapDir, quality, ms, outPutFileName, fileName, width, scale, snapMillSecond, snapStartTime, videoStartTime, videoRotation, scaleNum, totalFrameNum);
    }

    @Override
    public int combineVideoEnd() {
        return mMediaPlayer.combineVideoEnd();
    }

    @Override
    public void setOnScreenShotFinishListener(OnScreenShotFinishListener listener) {
        mOnScreenShotFinishListener = listener;
    }

    @Override
    public void setOnCombineVideoListener(OnCombineVideoListener listener) {
        mOnCombineVideoListener = listener;
    }


    @Override
    public void setProperty(int key, String value) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setProperty(key, value);
        }
    }

    @Override
    public void preloadPlayerAndAddDataSource(String url) {
        TLogUtil.playLog("preloadPlayerAndAddDataSource()" + url);
        setPlayerTimeout();
        mMediaPlayer.addDataSource(url);
    }

    @Override
    public void onReceivePlayByPreload(String url) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onReceivePlayByPreload(url);
        }
    }


    @Override
    public void onVideoCurrentIndexUpdate(int index) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onVideoCurrentIndexUpdate(index);
        }
    }

    @Override
    public void onCdnSwitch() {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onCdnSwitch();
        }
    }

    @Override
    public void onCpuUsage(int usage) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onCpuUsage(usage);
        }
    }

    @Override
    public void onInfo(int infoCode, int arg1, int arg2, Object obj, long mediaTime) {
        for (PlayStatisticListener listener : mPlayStatisticListeners) {
            listener.onInfo(infoCode, arg1, arg2, obj, mediaTime);
        }
    }

    /**
     * A null view is ignored. The callback is removed before it is added again so the media player
     * is not registered twice. The display is then set, and a delayed main-thread task tells the
     * media player that the surface exists when the native player is supported and the holder has
     * a surface. destroy cancels that task if it is still pending.
     */
    @Override
    public void changeSurface(final SurfaceView surfaceview) {
        Logger.d(LogTag.TAG_PLAYER, "playerimpl->changeSurface()");
        TLogUtil.playLog("playerimpl->changeSurface()");
        if (surfaceview == null) {
            return;
        }
        SurfaceHolder holder = surfaceview.getHolder();
        if (holder != null) {
            holder.removeCallback(mMediaPlayer);
        }
        holder.addCallback(mMediaPlayer);
        mMediaPlayer.setDisplay(holder);

        final SurfaceHolder surfaceHolder = holder;
        // The task captures the holder, so the check runs against this view's surface even if
        // another changeSurface call happens in the meantime.
        mPlayerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mMediaPlayer != null && MediaPlayerProxy.isUplayerSupported() && surfaceHolder.getSurface() != null) {
                    // 50ms后主动通知底层surface已创建
                    mMediaPlayer.surfaceCreated(surfaceHolder);
                }
            }
        }, 50);
    }

    @Override
    public VideoInfoRequest getVideoInfoRequest() {
        return this.mVideoInfoRequest;
    }

    /**
     * Runs the same start-loading interceptors as onStartLoading but leaves the state alone, and
     * its final link sends the no-track callback instead.
     */
    @Override
    public void onNoTrackStartLoading() {
        Logger.d(LogTag.TAG_PLAYER, "onNoTrackStartLoading");
        List<Interceptor<Void>> intercepts = new ArrayList<>(mStartLoadingInterceptors);
        intercepts.add(new Interceptor<Void>() {
            @Override
            public void intercept(Chain<Void> chain) {
                for (PlayEventListener listener : mPlayEventListeners) {
                    listener.onNoTrackStartLoading();
                }
            }
        });
        new RealInterceptionChain<Void>(intercepts, 0).proceed();
    }

    /**
     * Suppressed after stop or release, like onEndLoading, but it does not restore the state from
     * the target.
     */
    @Override
    public void onNoTrackEndLoading() {
        Logger.d(LogTag.TAG_PLAYER, "onNoTrackEndLoading");
        if (mCurrentState == 10 || mCurrentState == 11) {
            Logger.e(LogTag.TAG_PLAYER, "onNoTrackEndLoading in wrong state, mCurrentState=" + mCurrentState);
        } else {
            for (PlayEventListener listener : mPlayEventListeners) {
                listener.onNoTrackEndLoading();
            }
        }
    }

    @Override
    public PlayTimeTrack getPlayTimeTrack() {
        return mPlayTimeTrack;
    }

    /**
     * Replaces the tracker without touching mTrack, so getTrack and getPlayTimeTrack can then
     * refer to different sources.
     */
    @Override
    public void setPlayTimeTrack(PlayTimeTrack playTimeTrack) {
        mPlayTimeTrack = playTimeTrack;
        mMediaPlayer.setPlayTimeTrack(mPlayTimeTrack);
    }

    @Override
    public ITrack getTrack() {
        return mTrack;
    }

    @Override
    public void setDataSourceProcessor(IDataSourceProcessor dataSourceProcessor) {
        mMediaPlayer.setDataSourceProcessor(dataSourceProcessor);
    }

    @Override
    public IDataSourceProcessor getDataSourceProcessor() {
        return mMediaPlayer.getDataSourceProcessor();
    }

    @Override
    public PlayerConfig getPlayerConfig() {
        return mPlayerConfig;
    }

    @Override
    public void setInterfaceOrientation(int orientation) {
        mMediaPlayer.setInterfaceOrientation(orientation);
    }

    /**
     * Without an after-video the event is dropped. At quality 9 the after-video is removed and
     * playback completes at once, with no post-ad event reaching listeners. It returns false on
     * every path.
     */
    @Override
    public boolean onStartPlayPostAD(int what) {
        Logger.d(LogTag.TAG_PLAYER, "onStartPlayPostAD");
        TLogUtil.playLog("onStartPlayPostAD");
        if (mVideoInfo == null || !mVideoInfo.hasAfterVideo())
            return false;

        if (mVideoInfo.getCurrentQuality() == 9) {
            mVideoInfo.removeAfterVideo();
            onComplete();
            return false;
        }

        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onStartPlayPostAD(what);
        }
        return false;
    }

    /**
     * Passed on only while the info still has an after-video, matching the guard on the start
     * side.
     */
    @Override
    public boolean onEndPlayPostAD(int what) {
        if (mVideoInfo == null || !mVideoInfo.hasAfterVideo())
            return false;
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onEndPlayPostAD(what);
        }
        return false;
    }

    /**
     * The part id is passed straight through as the position argument of addAfterVideoInfo.
     */
    @Override
    public void addAfterVideoUrl(int partId) {
        addAfterVideoInfo(partId);
    }

    @Override
    public void onRealVideoCompletion() {
        Logger.d("Aftervideoplugin", "onRealVideoCompletion");
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onRealVideoCompletion();
        }
    }

    @Override
    public void playPostAd() {
        mMediaPlayer.playPostAD();
    }

    @Override
    public void onVideoSliceStart(int sliceIndex, int sliceDuration) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onVideoSliceStart(sliceIndex, sliceDuration);
        }
    }

    @Override
    public void onVideoSliceEnd(int sliceIndex, int sliceDuration) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onVideoSliceEnd(sliceIndex, sliceDuration);
        }
    }

    /**
     * Screenshot progress and results go only to the single listener set through
     * setOnScreenShotFinishListener, not to the event listeners.
     */
    @Override
    public void onScreenShotFinished() {
        if (mOnScreenShotFinishListener != null) {
            mOnScreenShotFinishListener.onScreenShotFinished();
        }
    }

    @Override
    public void onScreenShotProgress(int progress) {
        if (mOnScreenShotFinishListener != null) {
            mOnScreenShotFinishListener.onScreenShotProgress(progress);
        }
    }

    @Override
    public void onScreenShotError(int errorCode) {
        if (mOnScreenShotFinishListener != null) {
            mOnScreenShotFinishListener.onScreenShotError(errorCode);
        }
    }

    @Override
    public void onPreviewChange(Object preview) {
        if (mOnScreenShotFinishListener != null) {
            mOnScreenShotFinishListener.onPreviewChange(preview);
        }
    }

    @Override
    public void onPreviewEnd() {
        if (mOnScreenShotFinishListener != null) {
            mOnScreenShotFinishListener.onPreviewEnd();
        }

    }

    /**
     * Combine callbacks likewise go only to the single combine listener and are dropped while it
     * is null.
     */
    @Override
    public void onCombineProgress(int progress) {
        if (mOnCombineVideoListener != null) {
            mOnCombineVideoListener.onCombineProgress(progress);
        }
    }

    @Override
    public void onCombineVideoFinish() {
        if (mOnCombineVideoListener != null) {
            mOnCombineVideoListener.onCombineVideoFinish();
        }
    }

    @Override
    public void onCombineError(int errorCode) {
        if (mOnCombineVideoListener != null) {
            mOnCombineVideoListener.onCombineError(errorCode);
        }
    }

    /**
     * Reports the reason recorded by the most recent stop or release made from state 8, which is
     * NOLOADING_RELEASE if none has happened.
     */
    @Override
    public int getReleaseState() {
        return mReleaseState;
    }

    @Override
    public void setLaifengTSMode(int mode) {
        mMediaPlayer.setLaifengTSMode(mode);
    }

    @Override
    public void setPursueVideoFrameType(int type) {
        mMediaPlayer.setPursueVideoFrameType(type);
    }

    @Override
    public void setLiveBufferProperty(String key, String value) {
        mMediaPlayer.setLiveBufferProperty(key, value);
    }

    @Override
    public void setPlayerMode(int playerMode) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setPlayerMode(playerMode);
        }
    }

    /**
     * Completion interceptors wrap every completion path: media completion, onComplete, and
     * seeking at or past the end.
     */
    @Override
    public void addCompleteInterceptor(Interceptor<Void> interceptor) {
        mCompleteInterceptors.add(interceptor);
    }

    @Override
    public void setNightMode(int level) {
        if (mMediaPlayer != null) {
            Logger.d(TAG, "设置护眼模式： level=" + level);
            mMediaPlayer.setNightMode(level);
        }
    }

    @Override
    public int setWaterMarkInfo(int type, String path, int x, int y, float scale, float widthRatio, float heightRatio) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setWaterMarkInfo(type, path, x, y, scale, widthRatio, heightRatio);
        }
        return -1;
    }

    @Override
    public void switchSubtitle(boolean enable) {
        if (mMediaPlayer != null) {
            Logger.d(TAG, "设置内核显示字幕开关");
            mMediaPlayer.switchSubtitle(enable);
        }
    }

    @Override
    public void setSubtitleFontPath(String path) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSubtitleFontPath(path);
        }
    }

    @Override
    public void setDefaultFontFilePath(String path) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDefaultFontFilePath(path);
        }
    }

    @Override
    public void onSubtitleUpdate(AssSubtitle assSubtitle) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onSubtitleUpdate(assSubtitle);
        }
    }

    @Override
    public void onChangeVideoQuality(int oldQuality, int newQuality, int changeType) {
        for (PlayEventListener listener : mPlayEventListeners) {
            listener.onChangeVideoQuality(oldQuality, newQuality, changeType);
        }
    }
}
