/*
 * Casts media to DLNA renderers through MTDlnaApi: it turns a HurlRequest into a PlayRequest,
 * starts play with at most one retry, and sends stop, seek and speed commands to the device
 * DeviceConnector currently holds. Status updates from the SDK pass through mRootTrackListener,
 * which caches the latest PlayStatus in a static field shared by every instance, seeks to the
 * requested start on devices lacking that ability, and fans the status out to child listeners on
 * the main thread. Caller callbacks and UT reports are posted through a main-looper Handler.
 * Remote settings are copied into the SDK config at construction and again on each update, while
 * observer and callback registration is delegated to BridgeCommon.
 */
package com.taobao.motou.dev.bridge;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.funif.DevRenameCallback;
import com.taobao.motou.dev.funif.DeviceKey;
import com.taobao.motou.dev.funif.HurlScreenCallback;
import com.taobao.motou.dev.funif.IDeviceObserver;
import com.taobao.motou.dev.funif.MiracastStatusCallback;
import com.taobao.motou.dev.funif.ModeChangeCallback;
import com.taobao.motou.dev.model.DevProjStat;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.model.IBKey;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.MTDlna;
import com.youku.dlnadmc.MTDlnaConfig;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.api.PlayStatus;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.ut.BaseUtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class BaseDevBridge implements IDeviceBridge {
    private final String TAG = "BaseDevBridge";

    /**
     * MTDlnaApi calls return this value on success; the boolean wrappers below compare their
     * result against it.
     */
    protected final int SUCCESS_CODE = 0;

    /**
     * Bound to the main looper, so every runnable posted here (caller callbacks, listener fan-out,
     * UT sends) runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The request last passed to start or setCurRequest; its identity tells a stale start failure
     * from a current one, and its progress drives seekIfNeed.
     */
    private HurlRequest mCurrRequest;
    /**
     * Set to mCurrRequest once a status shows playback at or past the requested start, which stops
     * seekIfNeed from seeking again for that request.
     */
    private HurlRequest mStartReachedRequest;

    /**
     * Child listeners that receive each status and error the root listener gets; duplicates are
     * refused on register.
     */
    private List<TrackPlayStatusCallback> mChildTrackListenerList = new ArrayList<TrackPlayStatusCallback>();

    /**
     * Static, so the cached status is shared by all instances of every subclass, and reset on any
     * instance clears it for all.
     */
    private static PlayStatus mPlayStatus;

    /**
     * Updated locally by setPlaySpeed and overwritten by the speed in each tracked status that
     * carries transport info.
     */
    private float mPlaySpeed = 1f;

    /**
     * Field initializers such as mWifiProvider and mRootTrackListener run before this body, so
     * they are already set when init is called. The config is filled from remote settings before
     * init, then a listener is registered to refresh the SDK's live config on later updates.
     */
    public BaseDevBridge() {
        LogEx.i(TAG, "init");
        MTDlnaConfig mtDlnaConfig = new MTDlnaConfig();
        updateConfig(mtDlnaConfig);
        MTDlnaApi.init(LegoApp.ctx(), mtDlnaConfig, mWifiProvider);
        BridgeCommon.getsInstance();
        appOCfgListener = new OrangePublic.IAppOCfgListener() {
            @Override
            public void onUpdated() {
                // Skips the refresh while the SDK has no instance or no config yet.
                if (MTDlnaApi.getInstance() != null && MTDlnaApi.getInstance().getDlnaConfig() != null) {
                    updateConfig(MTDlnaApi.getInstance().getDlnaConfig());
                    LogEx.i(TAG, "update orange config");
                }
            }
        };
        SupportApiBu.api().orange().motou().registerUpdateListener(appOCfgListener);
    }

    private OrangePublic.IAppOCfgListener appOCfgListener;

    /**
     * Copies five values from the remote settings into the given config; it is used both on a new
     * config before init and on the SDK's current config after an update.
     */
    private void updateConfig(MTDlnaConfig mtDlnaConfig) {
        mtDlnaConfig.setDownloadDescDedupTimeInterval(SupportApiBu.api().orange().motou().downloadDescDedupTimeInterval);
        mtDlnaConfig.setGetDevicePlayStatusIntervalWhenLongPolling(SupportApiBu.api().orange().motou().getDevicePlayStatusIntervalWhenLongPolling);
        mtDlnaConfig.setHttpsConnectionManagerMaxConnectionAge(SupportApiBu.api().orange().motou().httpsConnectionManagerMaxConnectionAge);
        mtDlnaConfig.setUseHttpSeekAndSetAVTransportURI(SupportApiBu.api().orange().motou().useHttpSeekAndSetAVTransportURI);
        mtDlnaConfig.setUseHttpDevice(SupportApiBu.api().orange().motou().useHttpDevice);
        LogEx.i(TAG, "updateConfig:" + mtDlnaConfig.isUseHttpSeekAndSetAVTransportURI() + ";");
    }

    /**
     * Clears the current request, the shared status and the speed. With mCurrRequest null, a start
     * failure that arrives later takes the request-changed path and is reported without a retry.
     */
    @Override
    public void reset() {
        mCurrRequest = null;
        mPlayStatus = null;
        mPlaySpeed = 1;
    }

    @Override
    public void resetDlnaSDK() {
        MTDlnaApi.getInstance().reset();
    }

    /**
     * Status updates for the device then arrive at mRootTrackListener; returns true only when the
     * SDK returns SUCCESS_CODE.
     */
    @Override
    public boolean startTrackPlayStatus(final String deviceUuid) {
        LogEx.i(TAG, "startTrackPlayStatus " + deviceUuid);
        final int ret = MTDlnaApi.getInstance().startTrackPlayStatus(deviceUuid, mRootTrackListener);
        return ret == SUCCESS_CODE;
    }

    @Override
    public void openDingMode(final ModeChangeCallback modeChangeCallback) {

    }

    @Override
    public void stopTrackPlayStatus() {
        MTDlnaApi.getInstance().stopTrack();
    }

    /**
     * A newly added listener is sent the cached status at once, on the calling thread, with the
     * uuid of the current device.
     */
    @Override
    public void registerTrackPlayStatusListener(TrackPlayStatusCallback listener) {
        if (!mChildTrackListenerList.contains(listener)) {
            mChildTrackListenerList.add(listener);
        }
        if (mPlayStatus != null) {
            listener.onTrackPlayStatus(getUUID(), mPlayStatus);
        }
    }

    @Override
    public void setNextPlayRequestList(List<HurlRequest> playRequestList) {

    }

    @Override
    public void unregisterTrackPlayStatusListener(TrackPlayStatusCallback listener) {
        mChildTrackListenerList.remove(listener);
    }

    /**
     * Wraps the caller's callback: the result is posted to the main thread for the caller and also
     * fed to the root listener, so a single query updates the cached status and notifies child
     * listeners just as tracking does.
     */
    @Override
    public boolean getPlayStatus(final String deviceUuid, final PlayStatusCallback callback) {
        LogEx.i(TAG, "getPlayStatus " + deviceUuid);
        PlayStatusCallback playStatusCallback = new PlayStatusCallback() {
            @Override
            public void onSucceed(final String s, final PlayStatus playStatus) {
                runOnUITrhead(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSucceed(s, playStatus);
                    }
                });
                mRootTrackListener.onTrackPlayStatus(s, playStatus);
                LogEx.i(TAG, "getPlayStatus onSucceed");
            }

            @Override
            public void onFail(final String deviceUuid, final int errorCode) {
                runOnUITrhead(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(deviceUuid, errorCode);
                    }
                });
                mRootTrackListener.onTrackError(deviceUuid, errorCode);
                LogEx.i(TAG, "getPlayStatus onFail errorCode:" + errorCode);
            }
        };

        // The return value only tells whether the query was sent; the result arrives through the
        // callback.
        final int ret = MTDlnaApi.getInstance().getPlayStatus(deviceUuid, playStatusCallback);
        return ret == SUCCESS_CODE;
    }

    /**
     * Passed to MTDlnaApi.init in the constructor; both getters return fixed empty strings.
     */
    private MTDlna.WifiProvider mWifiProvider = new MTDlna.WifiProvider() {
        @Override
        public String getBSSID() {
            return "";
        }

        @Override
        public String getSSID() {
            return "";
        }
    };

    @Override
    public void registerDeviceObserver(IDeviceObserver o) {
        BridgeCommon.getsInstance().registerDeviceObserver(o);
    }

    @Override
    public void unregisterDeviceObserver(IDeviceObserver o) {
        BridgeCommon.getsInstance().unregisterDeviceObserver(o);
    }

    @Override
    public void pollDevice(DeviceKey deviceKey) {
        DeviceConnector.getInstance().poll(deviceKey);
    }

    @Override
    public DeviceClient getPollDevice() {
        return DeviceConnector.getInstance().getCurrentClient();
    }

    @NonNull
    @Override
    public HurlRequest req() {
        return mCurrRequest;
    }

    @Override
    public PlayStatus getPlayStatus() {
        return mPlayStatus;
    }

    /**
     * Reports PLAYING whenever a transport state exists and is not 1, so states such as paused
     * count as playing; no status or no transport info gives IDLE.
     */
    @Override
    public DevProjStat stat() {
        DevProjStat currentStat = DevProjStat.IDLE;
        if (null != mPlayStatus && mPlayStatus.getTransportInfo() != null && mPlayStatus.getTransportInfo().getTransportState() != 1) {
            currentStat = DevProjStat.PLAYING;
        }
        return currentStat;
    }

    /**
     * Falls back to 1 when nothing is cached, which matches the state stat() treats as IDLE.
     */
    @Override
    public int getTransportState() {
        if (mPlayStatus != null && mPlayStatus.getTransportInfo() != null) {
            return mPlayStatus.getTransportInfo().getTransportState();
        }
        return 1;
    }

    /**
     * Returns silently, without calling the callback, if no PlayRequest can be built. Otherwise
     * the request becomes current, its retry counter starts at 1, and the built PlayRequest is
     * kept on it so a failure can be matched to this exact attempt.
     */
    @Override
    public void start(final HurlRequest request, final HurlScreenCallback callback) {
        final PlayRequest playRequest = toPlayRequest(request);
        if (playRequest == null) {
            LogEx.w(TAG, "fail to build PlayRequest object.");
            return;
        }
        mCurrRequest = request;
        mCurrRequest.setUtRetryTime(1);
        mCurrRequest.setRealRequest(playRequest);
        final DlnaActionCallback callback1 = new DlnaActionCallback() {
            @Override
            public void onSucceed(final String s) {
                LogEx.i(TAG, "startPlay onSucceed");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(s);
                        }
                    }
                });
            }

            @Override
            public void onFail(final String s, final int reason) {
                LogEx.i(TAG, "startPlay fail errorCode:" + reason + " udn:" + s);
                // The same callback object is passed on so that a retried start reports through
                // this handler again.
                handleStartPlayFail(playRequest, s, reason, this, callback);
            }
        };
        MTDlnaApi.getInstance().startPlay(playRequest, callback1);
        // Read from playRequest after startPlay has been called on it.
        mCurrRequest.setUtCreatePlayMetaDataTime(playRequest.getCfgCreatePlayMetaDataTime());
        LogEx.i(TAG, "startPlay");
    }

    /**
     * Runs on the main thread. Trace: start sets the counter to 1; the first failure sees 1, sets
     * 2 and resends the same PlayRequest; a second failure sees 2 and reports onFail. So a request
     * is tried at most twice, and a caller callback gets a single success or failure.
     */
    private void handleStartPlayFail(final PlayRequest playRequest, final String s,
                                     final int reason, final DlnaActionCallback callback1,
                                     final HurlScreenCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Identity check on the PlayRequest: if start, reset or setCurRequest has replaced
                // the current request since this attempt, the failure is reported without a retry.
                if (mCurrRequest != null && mCurrRequest.getRealRequest() == playRequest) {
                    //重试
                    if (mCurrRequest.getUtRetryTime() <= 1) {
                        // Marks that the single retry has been used before it is sent.
                        mCurrRequest.setUtRetryTime(2);
                        MTDlnaApi.getInstance().startPlay(mCurrRequest.getRealRequest(), callback1);
                        LogEx.w(TAG, "startPlay fail, retry");
                        return;
                    }
                    LogEx.w(TAG, "startPlay fail, retryTime:" + mCurrRequest.getUtRetryTime() + ", errorCode=" + reason);
                } else {
                    LogEx.w(TAG, "startPlay fail, request change, errorCode=" + reason);
                }
                // Reached both when retries are exhausted and when the request has changed.
                if (callback != null) {
                    callback.onFail(s, reason);
                }
            }
        });
    }

    @Override
    public void setCurRequest(HurlRequest request) {
        mCurrRequest = request;
    }

    /**
     * Sends stop to the current device and reports the elapsed milliseconds with code 0 on success
     * or the SDK error code on failure.
     */
    @Override
    public void stop() {
        LogEx.i(TAG, "stopPlay " + getUUID());
        final long startTime = System.currentTimeMillis();
        MTDlnaApi.getInstance().stopPlay(getUUID(), new DlnaActionCallback() {
            @Override
            public void onSucceed(String s) {
                long endTime = System.currentTimeMillis();
                sendStopUT((int) (endTime - startTime), 0);
                LogEx.i(TAG, "stopPlay onSucceed");
            }

            @Override
            public void onFail(String s, int i) {
                long endTime = System.currentTimeMillis();
                sendStopUT((int) (endTime - startTime), i);
                LogEx.w(TAG, "stopPlay onFail errorcode:" + i);
            }
        });
    }

    /**
     * Same command without timing or UT; the caller's callback receives the SDK result directly.
     */
    @Override
    public void stop(final DlnaActionCallback stopCallback) {
        MTDlnaApi.getInstance().stopPlay(getUUID(), stopCallback);
    }

    /**
     * Takes milliseconds but sends whole seconds; integer division drops the remainder, so 61500
     * becomes 61. Elapsed time and result are reported as a "skip" command UT.
     */
    @Override
    public void seek(int progressMs) {
        LogEx.i(TAG, "seek progress=" + progressMs);
        final long startTime = System.currentTimeMillis();
        MTDlnaApi.getInstance().seek(getUUID(), progressMs / 1000, new DlnaActionCallback() {
            @Override
            public void onSucceed(String s) {
                long endTime = System.currentTimeMillis();
                sendSeekUT((int) (endTime - startTime), 0);
                LogEx.i(TAG, "seek onSucceed s=" + s);
            }

            @Override
            public void onFail(String s, int i) {
                long endTime = System.currentTimeMillis();
                sendSeekUT((int) (endTime - startTime), i);
                LogEx.w(TAG, "seek onFail reason=" + i);
            }
        });
    }

    @Override
    public float getPlayerPlaySpeed() {
        return mPlaySpeed;
    }

    @Override
    public void setPlaySpeed(final float speed) {
        // Stored before the device confirms and kept even if the command fails, until a tracked
        // status carries a new speed.
        mPlaySpeed = speed;
        LogEx.i(TAG, "setPlaySpeed speed:" + speed);
        MTDlnaApi.getInstance().setPlaySpeed(getUUID(), speed, new DlnaActionCallback() {
            @Override
            public void onSucceed(String uuid) {
                LogEx.i(TAG, "setPlaySpeed onSucceed");
            }

            @Override
            public void onFail(String uuid, int resultCode) {
                LogEx.i(TAG, "setPlaySpeed onFail errorCode:" + resultCode);
            }
        });
    }

    @Override
    public void search() {
        MTDlnaApi.getInstance().searchDevice();
    }

    @Override
    public void clearDlnaDevices() {
        MTDlnaApi.getInstance().forceClearDeviceList();
    }

    @Override
    public void searchDlnaByIp(String ip) {
        MTDlnaApi.getInstance().downloadDeviceDescByIp(ip);
    }

    /**
     * Wraps the SDK device in a DeviceClient, or returns null when the SDK knows no device with
     * that udn; getDeviceByIP below does the same by IP.
     */
    @Override
    public DeviceClient getDeviceByUuid(String uuid) {
        DmrDevice dmrDevice = MTDlnaApi.getInstance().getDeviceByUdn(uuid);
        DeviceClient client = null;
        if (dmrDevice != null) {
            client = new DeviceClient();
            client.setClient(dmrDevice);
        }
        return client;
    }

    @Override
    public DeviceClient getDeviceByIP(String IP) {
        DmrDevice dmrDevice = MTDlnaApi.getInstance().getDeviceByIp(IP);
        DeviceClient client = null;
        if (dmrDevice != null) {
            client = new DeviceClient();
            client.setClient(dmrDevice);
        }
        return client;
    }

    @Override
    public void registerSystemInfoCallback(DevInfocallback infocallback) {
        BridgeCommon.getsInstance().registerSystemInfoCallback(infocallback);
        LogEx.i(TAG, "registerSystemInfoCallback");
    }

    @Override
    public void unregisterSystemInfoCallback(DevInfocallback infocallback) {
        BridgeCommon.getsInstance().unregisterSystemInfoCallback(infocallback);
        LogEx.i(TAG, "unregisterSystemInfoCallback");
    }

    @Override
    public void registerRenameCallback(DevRenameCallback devRenameCallback) {
        BridgeCommon.getsInstance().registerRenameCallback(devRenameCallback);
    }

    @Override
    public void unregisterRenameCallback(DevRenameCallback devRenameCallback) {
        BridgeCommon.getsInstance().unregisterRenameCallback(devRenameCallback);
    }

    @Override
    public boolean rename(String name) {
        return false;
    }

    @Override
    public void registerMiracastStatusCallback(MiracastStatusCallback miracastStatusCallback) {
        BridgeCommon.getsInstance().registerMiracastStatusCallback(miracastStatusCallback);
    }

    @Override
    public void unregisterMiracastStatusCallback(MiracastStatusCallback miracastStatusCallback) {
        BridgeCommon.getsInstance().unregisterMiracastStatusCallback(miracastStatusCallback);
    }

    /**
     * Returns an empty string when DeviceConnector has no current client or the client holds no
     * device; every command in this class targets this value.
     */
    protected String getUUID() {
        DeviceClient deviceClient = DeviceConnector.getInstance().getCurrentClient();
        return (deviceClient != null && deviceClient.getClient() != null) ? deviceClient.getDeviceUuid() : "";
    }

    private void seekIfNeed(PlayStatus playStatus) {
        // This makes up for devices that ignore the requested start position. It is called on
        // every status update, so it seeks whenever the device plays from before the requested
        // start, until playback has reached the start once; a position before it after that is
        // the user's own seek.
        if (null != mCurrRequest && null != mCurrRequest.getClient() && playStatus != null && playStatus.getPositionInfo() != null
                && playStatus.getTransportInfo() != null) {
            // Compared directly with the request progress, so both are taken to be in the same
            // unit.
            long realProgressMs = playStatus.getPositionInfo().getRelTime();
            long startMs = mCurrRequest.getProgress();
            // getTransportInfo() is null-checked above, like getPositionInfo().
            int transportState = playStatus.getTransportInfo().getTransportState();
            DeviceClient devClient = mCurrRequest.getClient();
            if ((devClient.getClient()) == null)
                return;
            //起播位置不大于实际位置时不必定位
            if (startMs <= realProgressMs) {
                // Example: start 90000, device reports 95000 → marks the request as reached and
                // returns without seeking.
                mStartReachedRequest = mCurrRequest;
                return;
            }
            // Once the start was reached for this request, a lower position is left alone.
            if (mStartReachedRequest == mCurrRequest)
                return;
            // Only a result of exactly 1 counts as support; any other value leads to a manual
            // seek.
            int supportStartPos = ((DmrDevice) devClient.getClient()).hasDopAbilities("support_start_pos");
            boolean support = supportStartPos == 1;
            //投屏成功但是设备端不支持起播位置，需要在播放时seek到指定位置
            if (transportState == 2 /*playing*/ && !support) {
                // Example: start 90000, device playing at 0 without support → seek(90000), sent as
                // 90 seconds; the next status at 90000 or later sets mStartReachedRequest.
                seek((int) startMs);
                LogEx.i(TAG, "own device, not support seek, manual seek to:" + startMs + " state:" + transportState);
            }
        }
    }

    protected void runOnUITrhead(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Receives every status and error from tracking and from getPlayStatus, updates the shared
     * cache and speed on the SDK thread, then does the seek check and fan-out on the main thread.
     */
    private TrackPlayStatusCallback mRootTrackListener = new TrackPlayStatusCallback() {
        @Override
        public void onTrackPlayStatus(final String udn, final PlayStatus playStatus) {
            // For media type 3, the previous position, media and transport info are carried over,
            // and transport is forced to state 1, so stat() reports IDLE. A status without
            // transport info is kept as it is.
            if (isLocalCast(playStatus)) {
                if (mPlayStatus != null) {
                    playStatus.setPositionInfo(mPlayStatus.getPositionInfo());
                    playStatus.setMediaInfo(mPlayStatus.getMediaInfo());
                    playStatus.setTransportInfo(mPlayStatus.getTransportInfo());
                }
                mPlayStatus = playStatus;
                if (mPlayStatus.getTransportInfo() != null) {
                    mPlayStatus.getTransportInfo().setTransportState(1);
                }

            } else {
                mPlayStatus = playStatus;
            }
            // A status without transport info throws here; the exception is caught and the
            // previous speed is kept. For media type 3 the speed comes from the carried-over
            // transport info.
            try {
                mPlaySpeed = playStatus.getTransportInfo().getSpeed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Captures the field value now, so the runnable delivers the status from this update
            // even if a later one replaces mPlayStatus before it runs.
            final PlayStatus tmpPlayStatus = mPlayStatus;
            runOnUITrhead(new Runnable() {
                @Override
                public void run() {
                    // Runs before the child listeners are told, so a manual seek is sent before
                    // they see the status.
                    seekIfNeed(playStatus);
                    for (TrackPlayStatusCallback lis : mChildTrackListenerList) {
                        lis.onTrackPlayStatus(udn, tmpPlayStatus);
                    }
                }
            });
        }

        // Media type 3 selects the carry-over branch in onTrackPlayStatus.
        private boolean isLocalCast(PlayStatus playStatus) {
            return playStatus != null && playStatus.getMediaInfo() != null && playStatus.getMediaInfo().getType() == 3;
        }

        // Errors do not touch the cached status; they are only passed on to child listeners on the
        // main thread.
        @Override
        public void onTrackError(final String udn, final int errorCode) {
            runOnUITrhead(new Runnable() {
                @Override
                public void run() {
                    for (TrackPlayStatusCallback lis : mChildTrackListenerList) {
                        lis.onTrackError(udn, errorCode);
                    }
                }
            });
        }
    };

    /**
     * Returns null when the request, its client or the wrapped device is missing; start treats
     * null as a silent failure. Otherwise copies the request fields and caller identity into a new
     * PlayRequest addressed to the device's udn.
     */
    protected PlayRequest toPlayRequest(HurlRequest request) {
        if (request == null || request.getClient() == null || request.getClient().getClient() == null) {
            LogEx.w(TAG, "request=" + request + (request != null ? "client=" + request.getClient() : ""));
            return null;
        }
        PlayRequest playRequest = new PlayRequest();
        DmrDevice dmrDevice = (DmrDevice) request.getClient().getClient();
        playRequest.setUdn(dmrDevice.getUdn());
        playRequest.setVideoUrl(request.getPlayUrl());
        playRequest.setvId(request.getVid());
        playRequest.setShowId(request.getShowId());
        playRequest.setTitle(request.getTitle());
        playRequest.setStartPosition(request.getProgress());
        playRequest.setEndPosition(request.getTailTime());
        playRequest.setDefinition(request.getDefinition());
        playRequest.setDefinitionName(request.getDefinitionName());
        playRequest.setLang(request.getLang());
        playRequest.setLangCode(request.getLangCode());
        playRequest.setCreator(request.getCreator());
        playRequest.setSource(request.getSource());
        playRequest.setCallerName(LegoApp.appName());
        playRequest.setCallerOS("android");
        playRequest.setCallerVersion(LegoApp.verName());
        playRequest.setCallerPkg(LegoApp.ctx().getPackageName());

        // Sets the start position again for devices reporting support; it has already been set
        // above from the same value.
        int isSupportStartPos = dmrDevice.hasDopAbilities("support_start_pos");
        if (isSupportStartPos == 1) {  //支持起播位置设置
            playRequest.setStartPosition(request.getProgress());
        }
        // An empty or null source falls back to a fixed default label.
        playRequest.setFrom(TextUtils.isEmpty(request.getFrom()) ? "优酷" : request.getFrom());
        // The SDK takes the H5 flag as an int: 1 for true, 0 for false.
        playRequest.setH5Cast(request.isH5Cast() ? 1 : 0);
        playRequest.setDesc(request.getDesc());
        playRequest.setPageUrlWhenH5Cast(request.getPageUrlWhenH5Cast());
        playRequest.setHttpHeadersWhenH5Cast(request.getHttpHeadersWhenH5Cast());
        playRequest.setRequestSeqWhenH5Cast(request.getRequestSeqWhenH5Cast());

        int drmType = request.getDrmType();
        int deviceSupportDrmType = dmrDevice.hasDopAbilities("drm_type");
        // DRM fields are copied only when the device's ability value is at least the request's
        // type; e.g. device 2 and request 1 copies them, device 0 and request 1 leaves them unset.
        if (deviceSupportDrmType >= drmType) { //设置DRM类型
            playRequest.setDrmType(drmType);
            playRequest.setDrmSignR1(request.getDrmSignR1());
            playRequest.setEncryptRServer(request.getEncryptRServer());
            playRequest.setCopyrightKey(request.getCopyrightKey());
        }
        // Stamped with the build time; the other two times come from the request.
        playRequest.setCfgSetAVTransportURITime(System.currentTimeMillis());
        playRequest.setCfgGetExtraMediaInfoTime(request.getUtGetExtraMediaInfoTime());
        playRequest.setCfgStartTime(request.getUtStartTime());
        return playRequest;
    }

    protected void sendStopUT(final int costTime, final int code) {
        sendCmdUT("stop", costTime, code);
    }

    protected void sendSeekUT(final int costTime, final int code) {
        sendCmdUT("skip", costTime, code);
    }

    protected void sendCaptureUT(final int costTime, final int code) {
        sendCmdUT("capture", costTime, code);
    }

    /**
     * Maps a key to the command name used in UT reports. ENTER depends on the cached state: 2
     * gives "pause", 4 gives "continue", any other state or no status gives an empty string, as do
     * keys not listed.
     */
    protected String getCmd(IBKey key) {
        String cmd = "";
        if (key == null) {
            return cmd;
        }
        switch (key) {
            case LEFT:
            case RIGHT:
                cmd = "skip";
                break;
            case VOLUP:
            case VOLDOWN:
                cmd = "voice";
                break;
            case ENTER:
                if (mPlayStatus != null && mPlayStatus.getTransportInfo() != null) {
                    int state = mPlayStatus.getTransportInfo().getTransportState();
                    if (state == 2) {
                        cmd = "pause";
                    } else if (state == 4) {
                        cmd = "continue";
                    }
                }
                break;

        }
        return cmd;
    }

    /**
     * A report is sent only when the current media URI has a non-empty "mttk" query parameter;
     * without it the method logs and returns. Parsing errors are swallowed and also lead to no
     * report.
     */
    protected void sendCmdUT(final String cmd, final int costTime, final int code) {
        final Properties props = new Properties();
        String traceKey = "";
        String url = "";
        if (null != mPlayStatus && mPlayStatus.getMediaInfo() != null) {
            url = mPlayStatus.getMediaInfo().getCurrentUri();
            try {
                traceKey = Uri.parse(url).getQueryParameter("mttk");
            } catch (Exception e) {
            }

        }
        if (TextUtils.isEmpty(traceKey)) {
            LogEx.i(TAG, "traceKey is null,playUrl=" + url);
            return;
        }
        props.put("mttk", traceKey);
        // An empty command is left out of the properties; cost and code are always sent as decimal
        // strings.
        if (!TextUtils.isEmpty(cmd)) {
            props.put("cmd", cmd);
        }
        props.put("cost", "" + costTime);
        props.put("code", "" + code);
        // Sent from the main thread regardless of which thread called.
        runOnUITrhead(new Runnable() {
            @Override
            public void run() {
                BaseUtUtils.sendCommentUt("mtrace_cmd", props);
            }
        });
    }

}
