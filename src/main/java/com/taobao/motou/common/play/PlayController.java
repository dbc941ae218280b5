/*
 * Drives casting to the device the user selected, as one process-wide instance. The selected local
 * device is resolved to a DeviceClient through the device bridge, and a DLNA connection is started
 * for it. Cast requests, either an H5 page URL or a configured guide video, go through the bridge.
 * Polled track status is then turned into play state, progress, titles and an auto-next countdown,
 * and every callback fans out to the registered IPlayControlView list. init resets the shared
 * fields (current video, progress, the mIsHurling flag) before each session, and hurl results are
 * posted to the main-looper handler before views are touched.
 */
package com.taobao.motou.common.play;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.motou.AppStateManager;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.common.R;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.common.util.DialogUtil;
import com.taobao.motou.common.util.PlayErrorHandler;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.model.DevProject;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.share.util.ResUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.MediaInfo;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.BroadcastManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 投放控制器，负责设备播放控制
 */
public class PlayController implements ControllerDlnaConnector.ConnectCallback {
    private static final String TAG = "PlayController";
    private static final int DELAY_TIME_WHEN_STOP = 0; //延迟多久才停止
    /**
     * Sentinel titles that isValidateTitle rejects, compared case-insensitively, so "NULL" or
     * "Unknown" from a sender are also dropped.
     */
    private static final String NULL = "null";
    private static final String UNKNOWN = "unknown";
    private static final int ONE_MINITUE = 60 * 1000;
    private static final int TEN_MINITUE = 10 * 60 * 1000;
    /**
     * Values of the OPEN_TYPE key in init's parameter; any other value, or none, takes the path
     * where no video is playing.
     */
    public static final String OPEN_FROM_URL = "OPEN_FROM_URL";
    public static final String OPEN_FROM_VID = "OPEN_FROM_VID";
    public static final String OPEN_TYPE = "OPEN_TYPE";
    private IDeviceBridge mDeviceBridge;
    private Handler mHandler;
    /**
     * Receives every state change in registration order; the list has no duplicate check, so a
     * view added twice gets each event twice.
     */
    private List<IPlayControlView> mPlayControlViews = new ArrayList<>();
    /**
     * Null means nothing is known to be playing; replaced only through setCurrentVideoInfo, which
     * skips a value equal to the current one.
     */
    private VideoInfo mCurVideoInfo; //只记录视频
    private String mNewLangCode = "";
    private String mRealVid = "";
    /**
     * While true, track reports return before touching views and notifyMiracast does nothing;
     * every hurl callback and early return sets it back to false.
     */
    private boolean mIsHurling; //从手机投屏到设备返回前为true
    /**
     * Also keeps checkUpdateDeviceTitle from showing the disconnected icon while a connect is
     * still pending.
     */
    private boolean mDLNAConnecting; //正在建立dlna连接
    /**
     * Milliseconds; init stores seconds times 1000 here. Shown instead of device values whenever
     * the track reports a stop or an empty URI.
     */
    private long mCurProgress = 0; //播放进度
    private long mCurDuration = 0; //视频总时长
    private AppSourceMgr.ClientApp mCurPlayClientApp;
    /**
     * Milliseconds left when the countdown was armed; -1 means no countdown, and mPlayNextRunnable
     * does nothing while it is negative.
     */
    private long mCountDownToComplete = -1; //视频即将播放完，自动切下一集倒计时
    /**
     * Last MediaInfo handled by handleTrackMediaInfo, used to skip identical reports; set to null
     * to force the next report to be processed.
     */
    private MediaInfo mTrackMediaInfo;
    private String mJumpFromPage;
    /**
     * Set when playback enters the last 20 s; the next stopped report takes and clears it so views
     * get the complete UI instead of STOP.
     */
    private boolean mWillComplete;
    /**
     * Kept by the app state callback; while true, realStartPlayRequest does not show the mute tip.
     */
    private boolean mIsBackground;

    public static final String ACTION_FINISH_ONE_PIEXL_ACTIVITY = "ACTION_FINISH_ONE_PIEXL_ACTIVITY";

    /**
     * Reacts to changes in the local device selection by rebuilding the whole session for the new
     * device.
     */
    private LocalDevPublic.DevChangeListener mDevChangeListener = new LocalDevPublic.DevChangeListener() {
        /**
         * 本地设备对象变化（删除/新增等操作）
         * @param localDevice 为null时不处理
         */
        @Override
        public void onChange(final LocalDevPublic.LocalDevice localDevice) {
            if (localDevice == null) {
                return;
            }
            LogEx.i(TAG, "mDevChangeListener localDevice change:" + localDevice);
            // The bridge is reset before init(null), so init clears state, shows loading and then
            // polls and connects the newly selected device; views refresh afterwards.
            mDeviceBridge.reset();

            init(null); //重新初始化

            for (IPlayControlView v : mPlayControlViews) {
                v.refreshMiraCastStatus();
                v.onDeviceChanged();
            }
        }

        /**
         * 本地设备对象更新（字段更新）
         * @param localDevice 更新的设备
         * @param updateType 更新类型，1为版本更新
         */
        @Override
        public void onUpdate(final LocalDevPublic.LocalDevice localDevice, final int updateType) {
            if (localDevice == null) {
                return;
            }
            if (updateType == 1) {
                LogEx.i(TAG, "mDevChangeListener localDevice update version, reload");
                init(null); //版本变化了，刷新界面

                for (IPlayControlView v : mPlayControlViews) {
                    v.refreshMiraCastStatus();
                }
            } else {
                LogEx.i(TAG, "mDevChangeListener localDevice updateType:" + updateType + " device:" + localDevice);
            }
            // Runs for every update type, including those only logged above.
            for (IPlayControlView v : mPlayControlViews) {
                v.updateDeviceTitle();
            }
        }
    };
    /**
     * Only logs; device list changes are handled through mDevChangeListener instead.
     */
    private IDeviceObserver mDeviceObserver = new IDeviceObserver() {
        @Override
        public void onAdded(DeviceClient client_) {
            LogEx.i(TAG, "mDeviceObserver onAdded");
        }

        @Override
        public void onUpdate(DeviceClient client_) {
            LogEx.i(TAG, "mDeviceObserver onUpdate");
        }

        @Override
        public void onRemove(DeviceClient client_) {
            LogEx.i(TAG, "mDeviceObserver onRemove");
        }
    };
    /**
     * Turns each polled PlayStatus into view updates; it also arms or fires the auto-next
     * countdown.
     */
    private TrackPlayStatusCallback mTrackPlayStatusListener = new TrackPlayStatusCallback() {
        @Override
        public void onTrackPlayStatus(String udn_, PlayStatus status_) {
            DeviceClient curDlnaClient = getCurrentClient();
            getCurrentLocalDev();

            // Transport state 1 is stopped. The near-end flag is taken and cleared here, before
            // the device check, so it is consumed even by a report for another device.
            final boolean bWillComplete;
            if (status_.getTransportInfo().getTransportState() == 1)
            {
                bWillComplete = mWillComplete;
                mWillComplete = false;
            }
            else
            {
                bWillComplete = false;
            }

            //如果track不是发给当前远端设备的，直接忽略
            if (curDlnaClient != null && (TextUtils.isEmpty(udn_) || udn_.equals(curDlnaClient.getDeviceUuid()))) { //根据UUID能取到远端设备已添加
                if (mIsHurling) { //全屏后的拉屏流程必须忽略track返回
                    return;
                }
                hideLoading();
                int state = status_.getTransportInfo().getTransportState();
                // notEmpty is false only for a stopped report without a URI.
                boolean notEmpty = true;
                if (state == 1 && TextUtils.isEmpty(status_.getMediaInfo().getCurrentUri())) {
                    notEmpty = false;
                }
                final MediaInfo mediaInfo = status_.getMediaInfo();
                long duration = status_.getPositionInfo().getTrackDuration();
                long progress = status_.getPositionInfo().getRelTime();
                // Durations above 24 h (86,400,000 ms) or of 1 ms or less count as unknown and
                // become 0; for example 90,000,000 gives 0.
                if (duration > 86400 * 1000 || duration <= 1) {
                    duration = 0;
                }

                boolean isLive = false;
                // The device's live flag is read only when playing (2) or paused (4).
                if (state == 2 || state == 4) {
                    isLive = mediaInfo.isLive();
                }

                LogEx.i(TAG, "track isLive : " + isLive + " : "
                        + mediaInfo.getPrivateProjMode() + " state:" + state);

                // A non-empty private projection mode overrides the live flag: it is true only for
                // "LIVE_WEEX", false for any other mode.
                String proj = mediaInfo.getPrivateProjMode();
                if (!TextUtils.isEmpty(proj)) {
                    isLive = "LIVE_WEEX".equals(proj);
                }
                // The clamped duration is stored before the live branch zeroes the local copies,
                // so the MediaInfo keeps it.
                mediaInfo.setMediaDuration(duration);

                if (isLive) {
                    LogEx.i(TAG, "onTrackPlayStatus islive");

                    //同屏时不清空
                    if (!isMiracast(status_)) {
                        mediaInfo.setPrivateVId(null);
                        mediaInfo.setPrivateShowId(null);

                        for (IPlayControlView v : mPlayControlViews) {
                            v.showPlayNextView(false);
                            v.setDefinition("");
                            v.showTrial(null);
                        }
                        progress = duration = 0;
                    }
                }

                // The client app is set before handleTrackMediaInfo, which reads it through
                // getCurPlayClientApp; with no URI and no H5 flag it keeps its old value.
                if (mediaInfo.getPrivateH5Cast() == 1) {
                    setCurPlayClientFromH5Cast(mediaInfo.getPrivateFrom(), mediaInfo.getPrivatePageUrlWhenH5Cast());
                } else if (!TextUtils.isEmpty(mediaInfo.getCurrentUri())) {
                    setCurPlayClientApp(AppSourceMgr.getClientName(mediaInfo.getPrivateFrom(), mediaInfo.getCurrentUri()));
                }
                handleTrackMediaInfo(mediaInfo, isLive);

                // Sampled trace reports are sent only for the URL this controller last cast.
                sendProgressTrackUT(status_);

                if (isLive) {
                    LogEx.i(TAG, "onTrackPlayStatus islive");
                }

                // A stopped or empty report shows the cached progress instead of the device's
                // values, which are usually zero after a stop.
                if (!notEmpty || state == 1) {
                    for (final IPlayControlView v : mPlayControlViews) {
                        v.updateProgress(mCurProgress, mCurDuration);
                    }
                } else {
                    for (final IPlayControlView v : mPlayControlViews) {
                        v.updateProgress(progress, duration);
                    }
                }
                // With skipTail support the device's end position (before the credits) is used; an
                // end position of 0 falls back to the duration.
                long endPosition = duration;
                if (mDeviceBridge.isSupport("com.youku.dop.player.skipTail", 1)) {
                    endPosition = mediaInfo.getEndPosition();
                }

                if (endPosition == 0) {
                    endPosition = duration;
                }
                // Within the last 20 s the next-episode runnable is rescheduled on each report to
                // fire 3 s before the end. For example, duration 600000 and progress 590000 give
                // left 10000, a 7000 ms delay and mCountDownToComplete 10000; with left at 2000 it
                // is posted at once.
                long left = (endPosition-progress);
                if (endPosition>1 && left>=0 && left<20*1000) {
                    mHandler.removeCallbacks(mPlayNextRunnable);

                    mWillComplete = true;
                    mHandler.postDelayed(mPlayNextRunnable, (left>3*1000)?(left - 3*1000):0);

                    mCountDownToComplete = left;
                    LogEx.i(TAG, "post next " + left);
                } else if (mCountDownToComplete >= 0) { //in case for complete
                    if (endPosition != progress || endPosition != 0 || state != 1) {
                        LogEx.i(TAG, "track msg change," + duration + "\uff1a" + progress);
                    } else {
                        mCountDownToComplete = 0;
                        //停了
                        mHandler.removeCallbacks(mPlayNextRunnable);
                        mHandler.post(mPlayNextRunnable);
                        LogEx.i(TAG, "track already stop, play next");
                    }
                }

                //更新播放状态
                if (bWillComplete)
                {
                    // 200 is a local marker only, so the near-end stop shows completion rather
                    // than STOP.
                    state = 200;
                }
                // Transport state 3 and other values leave the views' play state as it is here,
                // although getPlayStat maps 3 to PLAYING.
                if (state == 2) {
                    for (IPlayControlView v : mPlayControlViews) {
                        v.setPlayState(DevPlayState.PLAYING);
                    }
                } else if (state == 4) {
                    for (IPlayControlView v : mPlayControlViews) {
                        v.setPlayState(DevPlayState.PAUSE);
                    }
                } else if (state == 1) {
                    for (IPlayControlView v : mPlayControlViews) {
                        v.setPlayState(DevPlayState.STOP);
                    }
                } else if (state == 200) {
                    for (IPlayControlView v : mPlayControlViews) {
                        v.showCompleteUI();
                    }
                }
            } else {
                mTrackMediaInfo = null; //当前的设备及其uuid不匹配，则需要清空mediaInfo；或者uuid是空
            }
        }
        @Override
        public void onTrackError(String udn, int errorCode) {
            LogEx.i(TAG, "onTrackError errorCode:" + errorCode);
            PlayErrorHandler.getInstance().handlePlayError();
            if (PlayErrorHandler.getInstance().isStop() && getPlayStat() != DevPlayState.STOP) {
                LogEx.i(TAG, "onTrackError process stop" );
                PlayStatus status = mDeviceBridge.getPlayStatus();
                if (status != null)
                {
                    status.getTransportInfo().setTransportState(1);
                }
                for (IPlayControlView v : mPlayControlViews) {
                    v.setPlayState(DevPlayState.STOP);
                    v.updateProgress(mCurProgress, mCurDuration);
                }
            }
        }
    };
    /**
     * Tracking follows app visibility: resumed in the foreground and stopped in the background
     * unless the device reports ARTStatus "on".
     */
    private AppStateManager.AppStateCallback mAppStateCallback = new AppStateManager.AppStateCallback() {
        @Override
        public void onForeground() {
            LogEx.i(TAG, "AppStateCallback onForeground");
            mIsBackground = false;
            startTrack();
        }

        @Override
        public void onBackground() {
            mIsBackground = true;
            PlayStatus status  = mDeviceBridge.getPlayStatus();
            if (status != null && "on".equals(status.getExtraInfo("ARTStatus"))) {
                LogEx.i(TAG, "AppStateCallback onBackground ART on, not stopTrack");
                return;
            }

            // Both branches stop tracking, so whatever the play state, tracking ends once the ART
            // check passes.
            DevPlayState playStat = getPlayStat();
            boolean needU = (playStat == DevPlayState.STOP);
            if (needU) {
                LogEx.i(TAG, "AppStateCallback onBackground cur state stop, not stopTrack");
                stopTrack();
            } else {
                LogEx.i(TAG, "AppStateCallback onBackground curJujiInfo null, stopTrack");
                stopTrack();
            }
        }
    };

    /**
     * True only when the current URI contains the photo-cast download path; a null status, info or
     * empty URI gives false.
     */
    private boolean isLocalCast(PlayStatus status) {
        if (status == null || status.getMediaInfo() == null
                || TextUtils.isEmpty(status.getMediaInfo().getCurrentUri())) {
            return false;
        }

        return status.getMediaInfo().getCurrentUri().contains("/motouphotocast/downloadimage");
    }

    /**
     * Miracast is inferred when the media info has neither a private vid nor a URI; a null status
     * or media info gives false.
     */
    private boolean isMiracast(PlayStatus status)
    {
        boolean miracast = false;
        if (status != null && status.getMediaInfo() != null &&
                TextUtils.isEmpty(status.getMediaInfo().getPrivateVId()) && TextUtils.isEmpty(status.getMediaInfo().getCurrentUri())) {
            // check if is miracast
            miracast = true;
        }
        LogEx.i(TAG, "isMiracast = " + miracast);
        return miracast;
    }

    /**
     * The instance is created once, on the first getInstance call, by class initialization of this
     * holder.
     */
    private static class SingletonHodler {
        private static final PlayController INSTANCE = new PlayController();
    }

    public static PlayController getInstance() {
        return SingletonHodler.INSTANCE;
    }

    /**
     * The bridge and device listeners are registered here for the singleton's lifetime; the
     * handler is bound to the main looper, so every posted runnable runs on the main thread.
     */
    private PlayController() {
        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mDeviceBridge.registerTrackPlayStatusListener(mTrackPlayStatusListener);
        mDeviceBridge.registerDeviceObserver(mDeviceObserver);
        mHandler = new Handler(Looper.getMainLooper());
        LocalDevApiBu.api().registerDevChangeListener(mDevChangeListener);
        AppStateManager.getInst().registerCallback(mAppStateCallback);
    }

    /**
     * A null listener is ignored.
     */
    public void registerPlayEventListener(IPlayControlView l) {
        if (l != null) {
            mPlayControlViews.add(l);
        }
    }

    public void unregisterPlayEventListener(IPlayControlView l) {
        mPlayControlViews.remove(l);
    }

    /**
     * 初始化参数
     */
    public void init(JSONObject parameter) {
        // clear resets all session fields and pushes STOP and empty info to views before the new
        // parameters are read.
        clear();

        // A null parameter becomes an empty object, so each optString returns "" and optLong
        // returns 0 below.
        if (parameter == null) {
            parameter = new JSONObject();
        }

        mJumpFromPage = parameter.optString("fromPage");
        for (IPlayControlView l : mPlayControlViews) {
            l.showPlayLoading(true);
            l.showVideoTitle(parameter.optString("title"));
            l.updateDeviceTitle();
        }

        LocalDevPublic.LocalDevice localDevice = LocalDevApiBu.api().getCurrentSelectDevice();

        // A device with neither uuid nor IP is treated as no selection for the rest of init.
        if (localDevice != null && TextUtils.isEmpty(localDevice.uuid) && TextUtils.isEmpty(localDevice.ip)) {
            LogEx.w(TAG, "local device is invalid!");
            localDevice = null; //UUID和IP都是空，则认为不可用
        }

        //切换了当前选择设备，需要更新标题
        if (localDevice != getCurrentLocalDev()) {
            for (IPlayControlView v : mPlayControlViews) {
                v.checkDevConnectState(false);
            }
        }

        DeviceClient deviceClient = getCurrentClient();
        if (deviceClient != null) {
            checkUpdateDeviceTitle();
        }

        LogEx.i(TAG, "init cur dev:" + ((localDevice == null) ? "dev null" : localDevice.displayName) + " parameter:" + parameter);

        boolean parameterValid = false;
        String openType = parameter.optString(OPEN_TYPE);
        if (OPEN_FROM_VID.equals(openType)) {
            final String vid = parameter.optString("vid");
            final String realVid = parameter.optString("realVid");
            // The progress parameter is in seconds; for example 90 becomes a startTime of 90000
            // ms.
            long startTimeS = parameter.optLong("progress");
            final long startTime = startTimeS * 1000;
            if (!TextUtils.isEmpty(vid)) {
                parameterValid = true;
                LogEx.i(TAG, "init, play from vid: " + vid);
                // Set before tracking stops, so track reports are ignored until the guide cast
                // started by tryPlayCurVideo returns.
                mIsHurling = true;

                mDeviceBridge.stopTrackPlayStatus();

                VideoInfo info = new VideoInfo(vid);
                info.realVid = realVid;
                info.from = AppSourceMgr.ClientApp.YOUKU.mClientName;
                setCurrentVideoInfo(info);
                for (IPlayControlView v : mPlayControlViews) {
                    v.showVideoInfo(info);
                }
                loadCurrentVideoInfo(false);
                // Both branches end in tryPlayCurVideo; the start time is stored only when
                // positive, otherwise the language code is reset.
                if (startTime > 0) {
                    setCurrentProgress(startTime, 0);
                    tryPlayCurVideo();
                } else {
                    mNewLangCode = "";
                    tryPlayCurVideo();
                }
            }
        } else if (OPEN_FROM_URL.equals(openType)) {
            parameterValid = true;
            final String playUrl = parameter.optString("playUrl");
            String pageUrl = parameter.optString("pageUrl");
            String title = parameter.optString("title");
            String desc = parameter.optString("desc");
            String from = parameter.optString("from");
            long position = parameter.optLong("position", 0);
            String headers = parameter.optString("header");
            long requestSeq = parameter.optLong("requestSeq");
            long progress = parameter.optLong("progress");
            long progressMS = progress * 1000;

            VideoInfo info = new VideoInfo();
            info.playUrl = playUrl;
            info.pageUrlForH5Cast = pageUrl;
            info.from = from;
            info.isH5Cast = true;
            info.headerForH5Cast = headers;
            setCurrentVideoInfo(info);
            // Seconds become milliseconds as in the vid branch, while position is passed to the
            // cast as its start time unchanged.
            setCurrentProgress(progressMS, 0);

            playByH5Url(playUrl, pageUrl, title, desc, from, headers, position, requestSeq, null);
        }

        // With no video opened, tracking and the history check pick up whatever the device is
        // already playing.
        if (!parameterValid) { //如果参数不合法，则没有视频在播放
            setCurrentVideoInfo(null);

            if (deviceClient != null) {
                startTrack();
                checkLoadHistory();
            }
        }

        // A valid selection is polled by IP, uuid and name and a DLNA connect is started; its
        // result comes back through the ConnectCallback methods.
        if (localDevice != null) {
            DeviceKey deviceKey = new DeviceKey();
            deviceKey.setIP(localDevice.ip);
            deviceKey.setUUID(localDevice.uuid);
            deviceKey.setName(localDevice.deviceName);
            mDeviceBridge.pollDevice(deviceKey);
            checkStartDLNAConnect();
        }
    }

    /**
     * Views receive STOP with 0/0 progress; the trace info and the countdown are not reset here.
     */
    private void clear() {
        mTrackMediaInfo = null;
        mCurVideoInfo = null;
        mNewLangCode = "";
        mRealVid = "";
        mDLNAConnecting = false;
        mIsHurling = false;
        mCurProgress = 0;
        mCurDuration = 0;
        setCurPlayClientApp(null);
        for (IPlayControlView l : mPlayControlViews) {
            l.setPlayState(DevPlayState.STOP);
            l.showVideoInfo(null);
            l.showVideoPic(null);
            l.updateProgress(mCurProgress, mCurDuration);
        }
    }


    /**
     * Only a vid-based video with isYouku set leads to a cast, and that cast is the configured
     * guide video rather than the vid itself.
     */
    private void tryPlayCurVideo() {
        final VideoInfo info = getCurrentVideoInfo();
        if (info == null || !info.isYouku || TextUtils.isEmpty(info.vid)) {
            mIsHurling = false;
            return;
        }
        if (getCurrentClient() == null) {
            mIsHurling = false;
            LogEx.w(TAG, "tryPlayCurVideo mCurClient null");
            sendUTWhenClientDiconnect(info, DateUtil.dateToString(new Date()) + " tryPlayCurVideo ", 1);
            return;
        }
        LogEx.i(TAG, "tryPlayCurVideo : " + info.vid);
        playDefaultGuide();
    }

    /**
     * Undoes the constructor's registrations and stops the DLNA connector; the singleton itself
     * stays reachable through getInstance.
     */
    public void destory() {
        mWillComplete = false;

        mDeviceBridge.unregisterTrackPlayStatusListener(mTrackPlayStatusListener);
        mDeviceBridge.unregisterDeviceObserver(mDeviceObserver);
        LocalDevApiBu.api().unregisterDevChangeListener(mDevChangeListener);
        AppStateManager.getInst().unregisterCallback(mAppStateCallback);
        ControllerDlnaConnector.getInstance().stop();
    }

    /**
     * Returns true when the field was replaced. With no current info it always replaces, so null
     * to null also returns true; otherwise it depends on VideoInfo.equals.
     */
    private boolean setCurrentVideoInfo(final VideoInfo info) {
        final VideoInfo oldInfo = getCurrentVideoInfo();
        if (oldInfo == null || !oldInfo.equals(info)) {
            LogEx.i(TAG, "setCurrentVideoInfo:" + info);
            mCurVideoInfo = info;
            return true;
        }
        return false;
    }

    /**
     * Pushes the current info, possibly null, to every view.
     */
    private void loadCurrentVideoInfo(boolean dlna) {
        for (IPlayControlView v : mPlayControlViews) {
            v.showVideoInfo(mCurVideoInfo);
        }
    }

    public VideoInfo getCurrentVideoInfo() {
        return mCurVideoInfo;
    }

    /**
     * Read from the local device API on each call, never cached here.
     */
    public LocalDevPublic.LocalDevice getCurrentLocalDev() {
        return LocalDevApiBu.api().getCurrentSelectDevice();
    }

    public void setRealVid(String realVid) {
        mRealVid = realVid;
    }

    public String getRealVid() {
        return mRealVid;
    }

    public boolean isH5Cast()
    {
        if (getCurrentVideoInfo() != null) {
            return getCurrentVideoInfo().isH5Cast;
        }
        return false;
    }

    /**
     * An UNKNOWN lookup becomes H5CAST_UNKNOWN named after the from value; the name is written
     * onto that shared static constant, so every holder of it sees the latest name.
     */
    private void setCurPlayClientFromH5Cast(String from, String pageUrlWhenH5Cast) {
        AppSourceMgr.ClientApp possibleClient = AppSourceMgr.getClientName(from, pageUrlWhenH5Cast);
        try {
            if (possibleClient == AppSourceMgr.ClientApp.UNKNOWN) {
                possibleClient = AppSourceMgr.ClientApp.H5CAST_UNKNOWN;
                possibleClient.mClientName = from;
            }
        } catch (Exception e) {
            Log.e("h5host", "parser host", e);
            possibleClient.mClientName = "未知";
        }

        setCurPlayClientApp(possibleClient);
    }

    private void setCurPlayClientApp(AppSourceMgr.ClientApp ca) {
        mCurPlayClientApp = ca;
    }

    public String getJumpFromPage() {
        return mJumpFromPage;
    }

    /**
     * Derived lazily while unset or UNKNOWN and then cached. Youku videos give YOUKU; others are
     * looked up from from and page URL, and an unknown H5 cast is named after the page host. With
     * no video the result is UNKNOWN, which is recomputed on the next call.
     */
    public AppSourceMgr.ClientApp getCurPlayClientApp() {
        if (mCurPlayClientApp == null || mCurPlayClientApp == AppSourceMgr.ClientApp.UNKNOWN) {
            AppSourceMgr.ClientApp possibleClient = null;
            if (mCurVideoInfo != null) {
                if (mCurVideoInfo.isYouku) {
                    possibleClient = AppSourceMgr.ClientApp.YOUKU;
                } else {
                    possibleClient = AppSourceMgr.getClientName(mCurVideoInfo.from, mCurVideoInfo.pageUrlForH5Cast);
                    if (mCurVideoInfo.isH5Cast && possibleClient == AppSourceMgr.ClientApp.UNKNOWN) {
                        possibleClient = AppSourceMgr.ClientApp.H5CAST_UNKNOWN;
                        try {
                            possibleClient.mClientName = Uri.parse(mCurVideoInfo.pageUrlForH5Cast).getHost();
                        } catch (Exception e) {
                            possibleClient.mClientName = "未知";
                        }
                    }
                }
            } else {
                possibleClient = AppSourceMgr.ClientApp.UNKNOWN;
            }
            mCurPlayClientApp = possibleClient;
        }
        return mCurPlayClientApp;
    }

    /**
     * Both values in milliseconds; the track listener shows them when the device reports a stop.
     */
    public void setCurrentProgress(long progress, long duration) {
        mCurProgress = progress;
        mCurDuration = duration;
    }

    public long getProgress() {
        return mCurProgress;
    }

    public long getDuration() {
        return mCurDuration;
    }

    /**
     * Returns false on every path: a Youku video starts the guide cast, and any other video is
     * handed to VideoUtils.jumpOther.
     */
    public boolean startProj(DevProject.DevProjScene scene)
    {
        final VideoInfo currentVideoInfo = getCurrentVideoInfo();
        final DeviceClient curDlnaClient = getCurrentClient();
        if (currentVideoInfo == null || curDlnaClient == null) {
            return false;
        }
        if (currentVideoInfo.isYouku)
        {
            playDefaultGuide();
        } else {
            VideoUtils.jumpOther(currentVideoInfo);
            return false;
        }
        return false;
    }

    /**
     * Only cancels the countdown and reports false; mPlayNextRunnable relies on this call.
     */
    public boolean playNext()
    {
        mCountDownToComplete = -1;
        return false;
    }

    /**
     * The bridge is stopped only with a resolved client, but the countdown and any pending
     * next-episode runnable are always cancelled.
     */
    public void stopPlay() {
        if (getCurrentClient() != null) {
            mDeviceBridge.stop();
        }
        mCountDownToComplete = -1; //停止，就不要切下一集
        mHandler.removeCallbacks(mPlayNextRunnable);
    }

    /**
     * Leaves the connecting state, refreshes title and history, shows the disconnected icon, stops
     * tracking and shows the device list again.
     */
    @Override
    public void onConnectFail(LocalDevPublic.LocalDevice currDevGui) {
        LogEx.i(TAG, "onConnectFail");

        mDLNAConnecting = false;
        checkUpdateDeviceTitle();
        checkLoadHistory();
        hideLoading();
        for (IPlayControlView l : mPlayControlViews) {
            l.setDeviceTitleStateIcon(true, false);
        }
        stopTrack();
        MiracastManager.getInstance().reset();
        BroadcastManager.getInstance().showOrHiddenDevices(true);
    }

    /**
     * The cached media info is dropped so the first report after connecting is handled in full by
     * handleTrackMediaInfo.
     */
    @Override
    public void onConnectSucceed(LocalDevPublic.LocalDevice currDevGui_, DeviceClient deviceClient) {
        LogEx.i(TAG, "onConnectSucceed");
        mDLNAConnecting = false;

        checkUpdateDeviceTitle();
        checkLoadHistory();

        mTrackMediaInfo = null;
        startTrack();
        MiracastManager.getInstance().reset();
        for (IPlayControlView l : mPlayControlViews) {
            l.registerMiracastConnectivityListener();
        }
        BroadcastManager.getInstance().showOrHiddenDevices(false);
    }

    /**
     * True only for transport state 1 (stopped).
     */
    public boolean isIdel()
    {
        return mDeviceBridge.getTransportState() == 1;
    }

    /**
     * Maps bridge transport codes: 2 and 3 give PLAYING, 4 gives PAUSE, and 1 or any unknown value
     * gives STOP.
     */
    public DevPlayState getPlayStat()
    {
        int state = mDeviceBridge.getTransportState();
        DevPlayState stat = DevPlayState.STOP;
        switch (state)
        {
            default:
                break;
            case 1:
                stat = DevPlayState.STOP;
                break;
            case 2:
                stat = DevPlayState.PLAYING;
                break;
            case 3:
                stat= DevPlayState.PLAYING;
                break;
            case 4:
                stat = DevPlayState.PAUSE;
                break;
        }
        return stat;
    }

    public PlayStatus getTrackPlayStatus() {
        return mDeviceBridge.getPlayStatus();
    }

    /**
     * Casts a page's media URL; returns false and fails the callback at once when there is no
     * client or no URL, otherwise true with the result delivered later.
     */
    public boolean playByH5Url(final String realUrl, final String pageUrl, final String title, final String desc, final String from, final String headers,
        final long startTime, final long requestSeq, final HurlScreenCallback callback) {
        mJumpFromPage = "h5cast";

        DeviceClient curDlnaClient = getCurrentClient();
        getCurrentLocalDev();
        LogEx.i(TAG, "playByUrl client:" + curDlnaClient + " url:" + realUrl);
        // Failure path: loading is hidden and every view goes IDLE. The UT is tagged with
        // sub-error 2 and the callback gets onFail(null, -1).
        if (curDlnaClient == null || TextUtils.isEmpty(realUrl)) {
            for (IPlayControlView l : mPlayControlViews) {
                hideLoading();
                l.setPlayState(DevPlayState.IDLE);
            }
            mIsHurling = false;
            String ut = DateUtil.dateToString(new Date());
            ut += curDlnaClient == null ? " client is null " : ", client=" + curDlnaClient;
            sendUTWhenClientDiconnect(getCurrentVideoInfo(), ut, 2);
            if (callback != null) {
                callback.onFail(null, -1);
            }
            return false;
        }

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.isH5Cast = true;
        videoInfo.playUrl = realUrl;
        videoInfo.pageUrlForH5Cast = pageUrl;
        videoInfo.headerForH5Cast = headers;
        videoInfo.from = from;
        setCurrentVideoInfo(videoInfo);

        //让mTraceInfo协助触发视频投放成功UT并上报
        generateTraceInfo();

        String urlWithTrace = realUrl;
        // The trace token is appended with "&" when realUrl already has a query, otherwise with
        // "?". The tagged URL is also stored as play_url, so track reports can match it.
        urlWithTrace = realUrl + ((realUrl.contains("?") ? "&" : "?") + "mttk=" + mTraceInfo.mttk);
        // When setCurrentVideoInfo stored this instance, the current video also carries the tagged
        // URL, which sendCmdUT compares with the trace's play_url.
        videoInfo.playUrl = urlWithTrace;
        mTraceInfo.play_url = urlWithTrace;

        for (IPlayControlView l : mPlayControlViews) {
            l.showVideoInfo(videoInfo);
        }

        // Set just before the request, so track reports are ignored until a bridge callback clears
        // it on the main thread.
        mIsHurling = true;
        final HurlRequest request = new HurlRequest();
        request.setClient(curDlnaClient).setH5Cast(true)
                .setProgress(startTime).setPageUrlWhenH5Cast(pageUrl)
                .setDesc(desc)
                .setFrom(from)
                .setHttpHeadersWhenH5Cast(headers)
                .setRequestSeqWhenH5Cast(requestSeq).setScene(DevProject.DevProjScene.LASTUSEDEV)
                .setShowTitle(title)
                .setTitle(title)
                .setPlayUrl(urlWithTrace);

        realStartPlayRequest(request, callback);
        return true;
    }

    /**
     * Shows the mute tip first when the device reports media volume "0" and the app is in the
     * foreground, then starts the request and times it.
     */
    private void realStartPlayRequest(final HurlRequest request, final HurlScreenCallback callback) {
        PlayStatus status = mDeviceBridge.getPlayStatus();
        if (status != null && "0".equals(status.getExtraInfo("MediaVolume"))
                && !mIsBackground) {
            DialogUtil.tryShowMuteTip();
        }

        final long castStartTime = System.currentTimeMillis();
        mDeviceBridge.start(request, new HurlScreenCallback() {
            @Override
            public void onSuccess(String udn) {
                // Milliseconds from handing the request to the bridge until success.
                mTraceInfo.dlna_request_cost = (int) (System.currentTimeMillis() - castStartTime);

                for (IPlayControlView l : mPlayControlViews) {
                    l.sendHurlUT("motou_pair_play_succeed");
                }
                // View updates and the caller's callback run on the main thread through the
                // handler.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        for (IPlayControlView l : mPlayControlViews) {
                            l.updateCommonInfo(mDeviceBridge.req()); //if update 0 progress, sourceinfo need redirect
                            l.onPlayReqResult(0);
                        }
                        startTrack();
                        if (callback != null) {
                            callback.onSuccess(udn);
                        }
                    }
                });
            }

            @Override
            public void onFail(String udn, final int errorCode) {
                // The error code is written into the cost field; the trace is reported only when
                // the request's vid matches the trace vid.
                mTraceInfo.dlna_request_cost = (int) (System.currentTimeMillis() - castStartTime);
                mTraceInfo.cost = errorCode;
                mTraceInfo.error_msg = "fail to cast url";
                synchronized (mTraceLock) {
                    if (TextUtils.equals(request.getVid(), mTraceInfo.vid)) {
                        mTraceInfo.recast = false;
                        sendCastUT();
                    }
                }

                String ut = DateUtil.dateToString(new Date());
                ut += " client=" + PlayController.getInstance().getCurrentClient();
                ut += String.format(" ] error=[-105] subError=[%d]//", errorCode);
                SupportApiBu.api().firstHurlScreenUT().appendEvent(ut);
                String guideVid = SupportApiBu.api().orange().motou().guideVid;
                // The UT uses the guide vid from config when there is no current video.
                String vid = mCurVideoInfo != null ? mCurVideoInfo.vid : guideVid;
                SupportApiBu.api().firstHurlScreenUT().sendUT(vid);

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        for (IPlayControlView l : mPlayControlViews) {
                            l.onPlayReqResult(errorCode);
                        }
                        if (callback != null) {
                            callback.onFail(udn, errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * track轮询设备进度
     */
    public void startTrack() {
        DeviceClient client = getCurrentClient();
        if (client != null) {
            mDeviceBridge.startTrackPlayStatus(client.getDeviceUuid());
        }
        LogEx.i(TAG, "startTrack client:" + (client != null ? client.getFriendlyName() : "NULL"));
    }

    public void stopTrack() {
        mDeviceBridge.stopTrackPlayStatus();
        LogEx.i(TAG, "stopTrack");
    }

    /**
     * The uuid is preferred over the IP. The logged case is 0 for no selection, 1 for uuid, 2 for
     * IP and 3 for a device with neither.
     */
    public DeviceClient getCurrentClient() {
        DeviceClient curClient = null;
        int reason = 0;
        LocalDevPublic.LocalDevice dev = getCurrentLocalDev();
        if (dev != null) {
            if (!TextUtils.isEmpty(dev.uuid)) {
                reason = 1;
                curClient = mDeviceBridge.getDeviceByUuid(dev.uuid);
            } else if (!TextUtils.isEmpty(dev.ip)) {
                reason = 2;
                curClient = mDeviceBridge.getDeviceByIP(dev.ip);
            } else {
                reason = 3;
            }
        }

        LogEx.i(TAG, "getCurrentClient " + curClient + " case:" + reason);

        return curClient;
    }

    /**
     * 尝试连接当前选择的设备
     */
    public void checkStartDLNAConnect() {
        LocalDevPublic.LocalDevice dev = getCurrentLocalDev();
        if (dev != null && (!TextUtils.isEmpty(dev.uuid) || !TextUtils.isEmpty(dev.ip))) {
            DeviceClient client = null;
            if (!TextUtils.isEmpty(dev.uuid)) {
                client = mDeviceBridge.getDeviceByUuid(dev.uuid);
            } else if (!TextUtils.isEmpty(dev.ip)) {
                client = mDeviceBridge.getDeviceByIP(dev.ip);
            }

            ControllerDlnaConnector.getInstance().startConnectDevice(dev, this);

            if (client == null) {
                mDLNAConnecting = true;

                for (IPlayControlView v : mPlayControlViews) {
                    v.setDeviceTitleStateIcon(true, true);
                }

                LogEx.i(TAG, "checkStartDLNAConnect startConnectDevice!");
            }
        } else {
            // With no usable selection the connector is stopped and every view goes IDLE.
            LogEx.w(TAG, "checkStartDLNAConnect device is null!");
            checkUpdateDeviceTitle();
            //清空状态
            ControllerDlnaConnector.getInstance().stop();
            for (IPlayControlView v : mPlayControlViews) {
                v.setPlayState(DevPlayState.IDLE);
            }
        }
    }

    /**
     * Switches views to a miracast title and clears vid-related info; ignored while a hurl is
     * pending so its result is not overwritten.
     */
    public void notifyMiracast() {
        if (mIsHurling) {
            return; //如果正在点播到设备返回中，忽略
        }

        //清空之前视频播放信息
        setCurrentVideoInfo(null);

        for (IPlayControlView l : mPlayControlViews) {
            l.setDefinition("");
            l.updateSourceInfo(null);
            l.showVideoPic(null);
            l.showPlayNextView(false);
            l.showVideoTitle(ResUtils.getString(R.string.miracast_title));
        }
    }

    /**
     * Three cases: a resolved client clears the icon, a selected but unresolved device shows IDLE
     * with the disconnected icon unless a connect is pending, and no selection clears the icon and
     * shows IDLE.
     */
    private void checkUpdateDeviceTitle() {
        for (IPlayControlView l : mPlayControlViews) {
            l.checkDevConnectState(false);
            l.updateDeviceTitle();
        }

        if (getCurrentClient() != null) {
            for (IPlayControlView l : mPlayControlViews) {
                l.setDeviceTitleStateIcon(false, false);
            }
        } else if (getCurrentLocalDev() != null) {
            for (IPlayControlView l : mPlayControlViews) {
                l.setPlayState(DevPlayState.IDLE);
                if (!mDLNAConnecting) {
                    l.setDeviceTitleStateIcon(true, false);
                }
            }
        } else {
            for (IPlayControlView l : mPlayControlViews) {
                l.setDeviceTitleStateIcon(false, false);
                l.setPlayState(DevPlayState.IDLE);
            }
        }
    }

    /**
     * Only when no video is known and miracast is not connected is the device's current status
     * queried, to recover what it is already playing.
     */
    public void checkLoadHistory() {
        //尝试挽救历史
        if (getCurrentVideoInfo() == null && !MiracastManager.getInstance().isConnected()) {
            LocalDevPublic.LocalDevice dev = getCurrentLocalDev();

            DeviceClient deviceClient = getCurrentClient();
            // The client's uuid is preferred; without a client the selected device's uuid is used.
            final String upnpId = ((deviceClient == null) ? (dev == null ? null : dev.uuid) : deviceClient.getDeviceUuid());

            if (!TextUtils.isEmpty(upnpId) && !MiracastManager.getInstance().isConnected()) {

                // With a uuid but no resolved client no query is made and the loading indicator is
                // not hidden here.
                if (deviceClient != null) {
                    mDeviceBridge.getPlayStatus(upnpId, new PlayStatusCallback() {
                        @Override
                        public void onSucceed(String udn_, PlayStatus status_) {
                            // Replies for another device are ignored; a matching reply only hides
                            // loading, whatever state it reports.
                            if (!TextUtils.equals(udn_, upnpId)) {
                                return;
                            }

                            hideLoading();

                            if (status_.getTransportInfo().getTransportState() == 1) {
                                LogEx.i(TAG, "query history, play status stopped");
                                return;
                            }
                        }

                        @Override
                        public void onFail(String udn, int errorCode) {
                            LogEx.i(TAG, "query history, get play status fail, errorCode:" + errorCode);
                            hideLoading();
                        }
                    });
                }
            } else {
                hideLoading();
            }
        } else {
            hideLoading();
        }
    }

    private void hideLoading() {
        for (IPlayControlView l : mPlayControlViews) {
            l.showPlayLoading(false);
        }
    }

    /**
     * Updates the current video, source and title from a track report whose media info differs
     * from the last one handled.
     */
    private void handleTrackMediaInfo(MediaInfo mediaInfo, boolean isLive) {
        if (mTrackMediaInfo != null && mTrackMediaInfo.equals(mediaInfo)) {
            return; //mediaInfo没变化
        }
        // Stored before the URL check, so a repeated empty report is skipped by the equality test
        // above.
        mTrackMediaInfo = mediaInfo;

        final boolean notEmpty = !TextUtils.isEmpty(mediaInfo.getCurrentUri());
        if (!notEmpty) { //无url，等同于stop，不用处理了
            return;
        }

        //H5投屏时去掉标题中的APP字样
        if (mediaInfo.getPrivateH5Cast() == 1)
        {
            String title = mediaInfo.getPrivateTitle();
            if (!TextUtils.isEmpty(title))
            {
                // Case-insensitive removal, for example "Foo App Video" becomes "Foo  Video".
                title = title.replaceAll("(?i)APP", "");
                mediaInfo.setPrivateTitle(title);
            }
        }

        AppSourceMgr.ClientApp possibleClient = getCurPlayClientApp();
        boolean bPlaying = false;
        // A report whose URI equals the tagged cast URL confirms the cast, so the success UT is
        // sent with the track duration.
        synchronized (mTraceLock) {
            if (TextUtils.equals(mTraceInfo.play_url, mediaInfo.getCurrentUri())) {
                mTraceInfo.recast = false;
                mTraceInfo.code = 0;
                bPlaying = true;
            }
        }
        if (bPlaying)
        {
            PlayStatus status = getTrackPlayStatus();
            if (status != null && status.getPositionInfo() != null)
            {
                mTraceInfo.mil_seconds =status.getPositionInfo().getTrackDuration();
            }
           sendCastUT();
        }

        String title = null;
        // Youku reports are parsed for vid or live data; other apps get a tracking request and a
        // URL-only video info, and a title from Tencent is never used.
        if (possibleClient == AppSourceMgr.ClientApp.YOUKU) {
            handleYoukuTrackMediaInfo(mediaInfo, isLive);
            title = mediaInfo.getPrivateTitle();
        } else {
            //第三方APP上报的title
            if (possibleClient != AppSourceMgr.ClientApp.TECENT) {
                title = mediaInfo.getPrivateTitle();
            }
            // "unknown" and "null" titles become null, so views get no title rather than the
            // sentinel text.
            if (!isValidateTitle(title)) {
                title=null;
            }
            handle3thdTrackMediaData(possibleClient, mediaInfo, title);
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.playUrl = mediaInfo.getCurrentUri();
            if (mediaInfo.getPrivateH5Cast() == 1) {
                videoInfo.from = mediaInfo.getPrivateFrom();
                videoInfo.pageUrlForH5Cast = mediaInfo.getPrivatePageUrlWhenH5Cast();
                videoInfo.headerForH5Cast = mediaInfo.getPrivateHttpHeadersWhenH5Cast();
                videoInfo.isH5Cast = true;
            }
            // Only a changed video info reloads views and clears their picture.
            if (setCurrentVideoInfo(videoInfo)) {
                loadCurrentVideoInfo(false);
                for (IPlayControlView v : mPlayControlViews) {
                    v.showVideoPic(null);
                }
            }
        }

        for (IPlayControlView v : mPlayControlViews) {
            v.updateSourceInfo(possibleClient);
            v.showVideoTitle(title);
        }
    }

    /**
     * Live streams get a tracking request with zero duration and progress. On-demand reports read
     * the vid from the URI query, for example "...?vid=abc&type=x" gives realVid "abc", and a
     * private vid takes precedence.
     */
    private void handleYoukuTrackMediaInfo(MediaInfo mediaInfo, boolean isLive) {
        if (isLive) {
            VideoInfo videoInfo = new VideoInfo("", mediaInfo.getCurrentUri());
            if (setCurrentVideoInfo(videoInfo)) {
                for (IPlayControlView v : mPlayControlViews) {
                    v.showVideoPic(null);
                }
            }
            HurlRequest request = new HurlRequest();
            request.setClient(getCurrentClient()).setPlayUrl(mediaInfo.getCurrentUri())
                    .setTitle(mediaInfo.getPrivateTitle())
                    .setVid("").setShowId("")
                    .setDuration(0).setProgress(0).setScene(DevProject.DevProjScene.TRACKING).setDefinitionName("");
            mDeviceBridge.setCurRequest(request);
            for (IPlayControlView v : mPlayControlViews) {
                v.updateCommonInfo(request);
            }
        } else {
            //读取vid
            Uri uri = null;

            String vid = null;
            String type = null;
            String realVid = null;
            // An unparsable URI is logged and leaves realVid and type null.
            try {
                uri = Uri.parse(mediaInfo.getCurrentUri());
                realVid = uri.getQueryParameter("vid");
                type = uri.getQueryParameter("type");
            } catch (Exception e) {
                LogEx.w(TAG, e);
            }

            if (!TextUtils.isEmpty(mediaInfo.getPrivateVId())) {
                vid = mediaInfo.getPrivateVId();
            } else {
                vid = realVid;
            }
            mediaInfo.getMediaDuration();

            mediaInfo.getCurrentUri();
            LogEx.i(TAG, "handleYoukuTrack vid :" + vid + " type:" + type + ",realVid=" + realVid);
            VideoInfo videoInfo = new VideoInfo(vid);
            videoInfo.realVid = realVid;
            setRealVid(realVid);
            if (setCurrentVideoInfo(videoInfo)) {
                loadCurrentVideoInfo(true);
                for (IPlayControlView l : mPlayControlViews) {
                    l.showVideoPic(null);
                }
            }
        }
    }

    /**
     * Clears trial info and records a tracking request with the reported duration and progress 0,
     * so views show the third-party stream.
     */
    private void handle3thdTrackMediaData(AppSourceMgr.ClientApp possibleClient, MediaInfo mediaInfo, String title) {
        for (IPlayControlView l : mPlayControlViews) {
            l.showTrial(null);
        }
        HurlRequest request = new HurlRequest();
        request.setClient(getCurrentClient()).setPlayUrl(mediaInfo.getCurrentUri())
                .setTitle(title)
                .setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setVid("").setShowId("")
                .setDuration(mediaInfo.getMediaDuration()).setProgress(0).setScene(DevProject.DevProjScene.TRACKING).setDefinitionName("");
        mDeviceBridge.setCurRequest(request);
        for (IPlayControlView v : mPlayControlViews) {
            v.updateCommonInfo(request);
        }
    }

    /**
     * A null title passes, since equalsIgnoreCase(null) is false; "NULL" or "Unknown" fail.
     */
    private boolean isValidateTitle(String title) {
        return !(UNKNOWN.equalsIgnoreCase(title) || NULL.equalsIgnoreCase(title));
    }

    /**
     * Casts the guide video from remote config. With no client or no usable URL, an empty one or
     * one starting with "xxx", it clears mIsHurling and resumes tracking instead.
     */
    private void playDefaultGuide() {
        DeviceClient deviceClient = getCurrentClient();
        if (deviceClient == null) {
            LogEx.w(TAG, "playDefaultGuide fail, curDlnaClient null");
            mIsHurling = false;
            startTrack();
            return;
        }
        String playUrl = SupportApiBu.api().orange().motou().guidePlayUrl;
        if (TextUtils.isEmpty(playUrl) || playUrl.startsWith("xxx")) { //无播放地址或者无效url，直接返回
            mIsHurling = false;
            startTrack();
            return;
        }
        String title = ResUtils.getString(R.string.vc_guide_default_name);
        final HurlRequest request = new HurlRequest();
        // Fixed guide request: 51000 ms duration, definition and quality 2, starting at 0.
        request.setClient(deviceClient).setProjMode(DevProject.DevProjMode.NORMAL_2)
                .setDuration(51000).setScene(DevProject.DevProjScene.LASTUSEDEV)
                .setShowId("").setShowTitle(title)
                .setTitle(title)
                .setDefinition(2).setDefinitionName("")
                .setProgress(0)
                .setPlayUrl(playUrl).setQuality(2);

        mDeviceBridge.start(request, new HurlScreenCallback() {
            @Override
            public void onSuccess(String udn) {
                for (IPlayControlView l : mPlayControlViews) {
                    l.sendHurlUT("motou_pair_play_succeed");
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        for (IPlayControlView l : mPlayControlViews) {
                            l.updateCommonInfo(mDeviceBridge.req()); //if update 0 progress, sourceinfo need redirect
                            l.onPlayReqResult(0);
                        }
                        startTrack();
                    }
                });
            }

            // On failure views get STOP and the error, but tracking is not restarted here.
            @Override
            public void onFail(String udn, final int errorCode) {
                String ut = DateUtil.dateToString(new Date());
                ut += " client=" + PlayController.getInstance().getCurrentClient();
                ut += String.format(" ] error=[-105] subError=[%d]//", errorCode);
                SupportApiBu.api().firstHurlScreenUT().appendEvent(ut);
                String guideVid = SupportApiBu.api().orange().motou().guideVid;
                SupportApiBu.api().firstHurlScreenUT().sendUT(guideVid);

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsHurling = false;
                        for (IPlayControlView l : mPlayControlViews) {
                            l.setPlayState(DevPlayState.STOP);
                            l.onPlayReqResult(errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs after the current
     * message.
     */
    private void runOnUIThread(Runnable r) {
        mHandler.post(r);
    }

    /**
     * Fires the next-episode switch unless the countdown was cancelled, as stopPlay and playNext
     * do by setting it to -1.
     */
    private Runnable mPlayNextRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCountDownToComplete < 0) {
                return; //倒计时已取消，需要忽略
            }

            // Reset first so a second posting of this runnable does nothing.
            mCountDownToComplete = -1;
            //如果设备支持dop自己set了，应用就不要切了
            if (!mDeviceBridge.isSupport("com.youku.dop.player.setNextPlayList", 1)) {
                playNext();
            }
        }
    };

    /**
     * Appends Wi-Fi state to the first-hurl UT with sub-error error_code, 1 from tryPlayCurVideo
     * and 2 from playByH5Url, and sends it under the video's vid or the guide vid.
     */
    private void sendUTWhenClientDiconnect(VideoInfo info, String extra, int error_code) {
        IFirstHurlScreenUT ut = SupportApiBu.api().firstHurlScreenUT();
        WifiStateManager wsm = WifiStateManager.getInstance(LegoApp.ctx());
        String ut_s = extra;
        ut_s += " ssid=" + wsm.getConnectedSSID() + ",wifiIsConnected=" + wsm.isWifiConnected() + ",wifiIsEnabled=" + wsm.isWifiEnabled();
        ut_s += String.format(" ] error=[-104 subError=[%d]//", error_code);
        ut.appendEvent(ut_s);
        String guideVid = SupportApiBu.api().orange().motou().guideVid;
        ut.sendUT(info != null ? info.vid : guideVid);
    }

    /**
     * Lock object that guards the recast and is_send flags of mTraceInfo.
     */
    private byte[] mTraceLock = new byte[0];
    //让mTraceInfo协助触发视频投放成功UT并上报
    private void generateTraceInfo() {
        synchronized (mTraceLock) {
            if (!mTraceInfo.is_send) {
                mTraceInfo.recast = true; //上次没发
            } else {
                mTraceInfo.recast = false;
            }
            mTraceInfo.is_send = false;
        }

        getCurrentVideoInfo();

        DeviceClient client = getCurrentClient();
        if (client != null) {
            mTraceInfo.device_udn = client.getDeviceUuid();
            mTraceInfo.is_mt = client.isMoTou();
        }

        mTraceInfo.ip = ConnectivityMgr.getInst().getIPAddress(ConnectivityMgr.ConnectivityType.WIFI);
        mTraceInfo.start_cast_time = System.currentTimeMillis();
    }

    /**
     * One instance reused for every cast; its fields are overwritten by each new cast.
     */
    private TraceInfo mTraceInfo = new TraceInfo();
    /**
     * Sends the play trace at most once per cast, skipping when it is marked recast or already
     * sent.
     */
    private void sendCastUT()
    {
        boolean bSent = false;
        synchronized (mTraceLock)
        {
            if (mTraceInfo.recast || mTraceInfo.is_send)
            {
                bSent = true;
            }
        }
        if (bSent)
        {
            return;
        }
        mTraceInfo.is_send = true;
        // Cost becomes the elapsed milliseconds since the cast started, replacing any error code
        // stored on failure.
        mTraceInfo.cost = (int)(System.currentTimeMillis() - mTraceInfo.start_cast_time);
        UTUtils.sendCommentUt("mtrace_play", mTraceInfo.toProperties());
    }

    /**
     * Counts track reports for the traced URL; any other URL or a null status resets it to 1.
     */
    private int mTraceNo = 1;
    private void sendProgressTrackUT(PlayStatus information) {
        if (information == null || information.getMediaInfo() == null) {
            mTraceNo = 1;
            return;
        }
        String currentUri = information.getMediaInfo().getCurrentUri();
        if (TextUtils.equals(mTraceInfo.play_url, currentUri)) {
            // Sampled on the 1st report and every 10th after it, for example 1, 10, 20, 30.
            if (mTraceNo == 1 || (mTraceNo % 10 == 0)) {
                Properties properties = new Properties();
                properties.put("trace_no", "" + mTraceNo);
                if (information.getPositionInfo() != null) {
                    properties.put("point", "" + information.getPositionInfo().getRelTime());
                }
                UTUtils.sendCommentUt("mtrace_track", properties);
            }
            mTraceNo++;
        } else {
            mTraceNo = 1;
        }
    }

    /**
     * Reports a command's cost and code only while the current video's URL is the traced cast URL.
     */
    public void sendCmdUT(String cmd, int cost, int code) {
        VideoInfo info = getCurrentVideoInfo();
        if (info == null) {
            return;
        }
        if (TextUtils.equals(mTraceInfo.play_url, info.playUrl)) {
            Properties properties = new Properties();
            properties.put("cost", "" + cost);
            properties.put("code", "" + code);
            if (!TextUtils.isEmpty(cmd)) {
                properties.put("cmd", cmd);
            }
            UTUtils.sendCommentUt("mtrace_cmd", properties);
        }
    }
}
