/*
 * Implements the MTDlna API by forwarding calls to the native DlnaJni layer, keeping that native
 * stack up only while Wi-Fi is connected. Most methods first call checkInit, which asks initStack
 * to bring the stack up. initStack records the requested state and posts a retry loop to one
 * background handler thread, which calls DlnaJni.init or uninit until the real state matches the
 * request. Wi-Fi changes drive the same path both ways. HTTP server settings are cached so every
 * init attempt can resend them, and device and status events fan out through two multiplexing
 * observers.
 */
package com.youku.dlnadmc;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.youku.dlnadmc.api.DlnaSetAVTransportURIStat;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DiscoveryObserver;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.youku.dlnadmc.callback.DlnaMuteCallback;
import com.youku.dlnadmc.callback.DlnaStatCallback;
import com.youku.dlnadmc.callback.DlnaStrCallback;
import com.youku.dlnadmc.callback.DlnaVolumeCallback;
import com.youku.dlnadmc.callback.PlayStatusCallback;
import com.youku.dlnadmc.callback.ServerCloseCallback;
import com.youku.dlnadmc.callback.ServerGetInfoCallback;
import com.youku.dlnadmc.callback.ServerOpenCallback;
import com.youku.dlnadmc.callback.ServerReadCallback;
import com.youku.dlnadmc.callback.TrackPlayStatusCallback;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MTDlnaImpl implements MTDlna {
    static final String VERSION = "1.2.5.6";
    static final String TAG = "MTDlnaApi";
    /**
     * Retry bound for the init task: the loop runs i from 0 to 60 inclusive, so up to 61 attempts,
     * and with a 20 ms sleep after each failure the task spends at most about 1.2 s sleeping
     * before giving up.
     */
    static final int MAX_INIT_RETRY = 60;
    private Context mContext;
    /**
     * Actual state of the native stack, set only by the background task after DlnaJni.init or
     * uninit returns 0.
     */
    private AtomicBoolean mInitResult = new AtomicBoolean(false);
    private MTDlnaConfig mDlnaConfig;
    /**
     * Handler on a lazily started thread named DLNA_DMC_API; all init and uninit work runs there
     * one task at a time, and destroy quits its looper and clears it.
     */
    private Handler mInitTH;
    /**
     * True only while a posted task is executing; a task that is queued but not yet started leaves
     * it false.
     */
    private AtomicBoolean mInitTaskRunning = new AtomicBoolean(false);
    /**
     * Last state requested through initStack, which a failing task re-reads so it stops retrying
     * once the request has flipped.
     */
    private AtomicBoolean mRequestInited = new AtomicBoolean(false);
    /**
     * Holds the virtual directory name and server callbacks so they survive an uninit and are sent
     * again on every init attempt.
     */
    private HttpServerCallbacks httpServerCallbacks;
    private MultiDeviceObserver mMultiDeviceObserver;
    private MultiDlnaStatObserver mMultiDlnaStatObserver;
    private MTDlna.WifiProvider mWifiProvider;
    /**
     * Wi-Fi coming up requests init and Wi-Fi going down requests uninit, both through initStack.
     */
    private DlnaWifiStateObserver.WifiStateListener wifiStateListener = new DlnaWifiStateObserver.WifiStateListener() {
        @Override
        public void onWifiStateChange(boolean state) {
            initStack(state);
        }
    };

    /**
     * Throws NullPointerException when the application context is null. Both multiplexing
     * observers are registered with DlnaJni once here, so client observers added later only join
     * their lists. MultiDeviceObserver builds a no-argument Handler, so this constructor must run
     * on a thread that has a Looper.
     */
    public MTDlnaImpl(Context ctx) {
        mContext = ctx.getApplicationContext();
        if (mContext == null) {
            throw new NullPointerException("MTDlnaApi init getApplicationContext null");
        }
        httpServerCallbacks = new HttpServerCallbacks();
        mMultiDeviceObserver = new MultiDeviceObserver();
        DlnaJni.addDeviceObserver(mMultiDeviceObserver);
        mMultiDlnaStatObserver = new MultiDlnaStatObserver();
        DlnaJni.addDlnaStatObserver(mMultiDlnaStatObserver);
        Log.i(TAG, "init version:" + VERSION);
    }

    /**
     * Cheap to call before every API method, since initStack returns early when Wi-Fi is down, a
     * task is already working on the same request, or the stack is already up; it also turns a
     * recorded uninit request back into an init request.
     */
    private void checkInit() {
        //只要调用就尝试做初始化检查
        initStack(true);
    }

    /**
     * DlnaWifiStateObserver.init runs before any getInstance call below, and a null config is
     * replaced by a default MTDlnaConfig. If Wi-Fi is not connected yet, nothing starts here and
     * the registered listener starts the stack once Wi-Fi comes up.
     */
    @Override
    public void init(MTDlnaConfig config, WifiProvider provider) {
        mWifiProvider = provider;
        DlnaWifiStateObserver.init(mContext);
        mDlnaConfig = config;
        if (mDlnaConfig == null) {
            mDlnaConfig = new MTDlnaConfig();
        }
        DlnaWifiStateObserver.getInstance().registerWifiStateListener(wifiStateListener);
        if (DlnaWifiStateObserver.getInstance().isWifiConnected()) {
            initStack(true);
        }
    }

    /**
     * Queues an uninit task and then an init task on the same handler thread, so they run in that
     * order; if the uninit fails, its loop sees the request already switched back to true and
     * stops retrying. Re-init is requested only while Wi-Fi is connected.
     */
    @Override
    public void reset() {
        initStack(false);
        if (DlnaWifiStateObserver.getInstance().isWifiConnected()) {
            initStack(true);
        }
    }

    @Override
    public MTDlnaConfig getDlnaConfig() {
        return mDlnaConfig;
    }

    @Override
    public boolean isStackInited() {
        // Reflects the last successful native call, not the pending request, so it can read false
        // right after init returns while the background task is still working.
        return mInitResult.get();
    }

    @Override
    public DmrDevice getDeviceByIp(String ip) {
        // Each forwarding method in this shape only requests init and then returns the native
        // result unchanged; it does not wait for the background task to finish.
        checkInit();
        DmrDevice ret = DlnaJni.getDeviceByIp(ip);
        return ret;
    }

    @Override
    public int downloadDeviceDescByIp(String ip){
        checkInit();
        int ret = DlnaJni.downloadDeviceDescByIp(ip);
        return ret;
    }

    @Override
    public DmrDevice getDeviceByUdn(String udn) {
        checkInit();
        DmrDevice ret = DlnaJni.getDeviceByUdn(udn);
        return ret;
    }

    @Override
    public int privateGetVideoShortCut(String udn, int tvId, int skipHead, int skipTail, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateGetVideoShortCut(udn, tvId, skipHead, skipTail, cb);
        return ret;
    }

    @Override
    public int setVolume(String udn, int volume, DlnaActionCallback cb) {
        checkInit();
        int ret = DlnaJni.setVolume(udn, volume, cb);
        return ret;
    }

    @Override
    public int getVolume(String udn, DlnaVolumeCallback cb) {
        checkInit();
        int ret = DlnaJni.getVolume(udn, cb);
        return ret;
    }

    @Override
    public int setMute(String udn, boolean mute, DlnaActionCallback cb) {
        checkInit();
        int ret = DlnaJni.setMute(udn, mute, cb);
        return ret;
    }

    @Override
    public int getMute(String udn, DlnaMuteCallback cb) {
        checkInit();
        int ret = DlnaJni.getMute(udn, cb);
        return ret;
    }

    @Override
    public int privateGetSystemInfo(String udn, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateGetSystemInfo(udn, cb);
        return ret;
    }

    @Override
    public int privateGetMiracastStatus(String udn, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateGetMiracastStatus(udn, cb);
        return ret;
    }

    @Override
    public int privateSetOccult(String udn, String wifiLed, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateSetOccult(udn, wifiLed, cb);
        return ret;
    }

    @Override
    public int privateCommonCMD(String udn, String jsonCmd, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateCommonCMD(udn, jsonCmd, cb);
        return ret;
    }

    @Override
    public int privateRename(String udn, String name, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateRename(udn, name, cb);
        return ret;
    }

    @Override
    public int privateAdjustResolution(String udn, int resolution, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateAdjustResolution(udn, resolution, cb);
        return ret;
    }

    @Override
    public int privateSetMiracast(String udn, boolean miracastSwitch, DlnaStrCallback cb) {
        // The switch maps to the command word sent natively: true sends "open", false sends
        // "close".
        String param = "close";
        if (miracastSwitch) {
            param = "open";
        }
        checkInit();
        int ret = DlnaJni.privateSetMiracast(udn, param, cb);
        return ret;
    }

    @Override
    public int privateAdjustSize(String udn, int miracastSize, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateAdjustSize(udn, miracastSize, cb);
        return ret;
    }

    @Override
    public int privateReboot(String udn, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateReboot(udn, cb);
        return ret;
    }

    @Override
    public int privateFactoryReset(String udn, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateFactoryReset(udn, cb);
        return ret;
    }

    @Override
    public int privateReconnect(String udn, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateReconnect(udn, cb);
        return ret;
    }

    @Override
    public int privateNetDiagnosis(String udn, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateNetDiagnosis(udn, cb);
        return ret;
    }

    @Override
    public int privateRemoteDiagnosis(String udn, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateRemoteDiagnosis(udn, cb);
        return ret;
    }

    @Override
    public int privateOpenDingMode(String udn, DlnaStrCallback cb) {
        checkInit();
        int ret = DlnaJni.privateOpenDingMode(udn, cb);
        return ret;
    }

    @Override
    public int addDlnaStatObserver(DlnaStatCallback cb) {
        checkInit();
        // Only the Java-side list changes; the multiplexer stays registered with DlnaJni from the
        // constructor, and 0 is always returned.
        mMultiDlnaStatObserver.addDlnaStatCallback(cb);
        return 0;
    }

    @Override
    public int removeDlnaStatObserver(DlnaStatCallback cb) {
        checkInit();
        mMultiDlnaStatObserver.removeDlnaStatCallback(cb);
        return 0;
    }

    @Override
    public int searchDevice() {
        checkInit();
        int ret = DlnaJni.searchDevice();
        return ret;
    }

    @Override
    public int forceClearDeviceList() {
        // Like removeDeviceObserver, removeDiscoveryObserver, setNextPlayRequests, subscribe,
        // unsubscribe, getDeviceBySsidAndBssid, getAllDevices and stopTrack, this skips checkInit,
        // so it never starts the stack.
        int ret = DlnaJni.forceClearDeviceList();
        return ret;
    }

    @Override
    public boolean addDeviceObserver(DeviceObserver o) {
        checkInit();
        // Returns false when the observer is already registered; its callbacks arrive on the
        // thread that built the MultiDeviceObserver.
        boolean ret = mMultiDeviceObserver.addDeviceObserver(o);
        return ret;
    }

    @Override
    public boolean removeDeviceObserver(DeviceObserver o) {
        boolean ret = mMultiDeviceObserver.removeDeviceObserver(o);
        return ret;
    }

    @Override
    public int addDiscoveryObserver(DiscoveryObserver observer) {
        checkInit();
        int ret = DlnaJni.addDiscoveryObserver(observer);
        return ret;
    }

    @Override
    public int removeDiscoveryObserver(DiscoveryObserver observer) {
        int ret = DlnaJni.removeDiscoveryObserver(observer);
        return ret;
    }

    @Override
    public PlayRequest startPlay(PlayRequest request, DlnaActionCallback cb) {
        checkInit();
        // Metadata generation time is stored on the request (15 ms of generation records 15), then
        // the wall-clock time just before the native startPlay is stamped. A non-zero native
        // return is reported at once through cb.onFail with the request's udn, so cb must not be
        // null then; the same request object is returned either way.
        long startTime = System.currentTimeMillis();
        String metadata = DlnaJni.generateVideoMetadata(request);
        request.setCfgCreatePlayMetaDataTime(System.currentTimeMillis() - startTime);
        request.setCfgSetAVTransportURITime(System.currentTimeMillis());
        DlnaSetAVTransportURIStat stat = new DlnaSetAVTransportURIStat(request);
        int ret = DlnaJni.startPlay(request.getUdn(), request.getVideoUrl(), request.getStartPosition(), metadata, stat, cb);
        if (ret != 0) {
            //第一回调失败
            cb.onFail(request.getUdn(), ret);
        }
        return request;
    }

    @Override
    public int setNextPlayRequests(String udn, List<PlayRequest> requestList, DlnaActionCallback cb) {
        int ret = DlnaJni.setNextPlayRequests(udn, requestList, cb);
        return ret;
    }

    @Override
    public int play(String udn, DlnaActionCallback cb) {
        checkInit();
        int ret = DlnaJni.sendCmdToDevice(udn, "play", cb);
        return ret;
    }

    @Override
    public int pause(String udn, DlnaActionCallback cb) {
        checkInit();
        int ret = DlnaJni.sendCmdToDevice(udn, "pause", cb);
        return ret;
    }

    @Override
    public int setPlaySpeed(String udn, float speed, DlnaActionCallback cb) {
        checkInit();
        int ret = DlnaJni.setPlaySpeed(udn, speed, cb);
        return ret;
    }

    @Override
    public int stopPlay(String udn, DlnaActionCallback cb) {
        checkInit();
        int ret = DlnaJni.sendCmdToDevice(udn, "stop", cb);
        return ret;
    }

    @Override
    public int setSpeed(String udn, String speed, DlnaActionCallback cb) {
        checkInit();
        // Speed travels inside the play command, e.g. speed "2" becomes "play;2".
        int ret = DlnaJni.sendCmdToDevice(udn, "play;" + speed, cb);
        return ret;
    }

    @Override
    public int seek(String udn, int seconds, DlnaActionCallback cb) {
        checkInit();
        // Position is encoded into the command string, e.g. 90 s becomes "seek;90".
        int ret = DlnaJni.sendCmdToDevice(udn, "seek;" + seconds, cb);
        return ret;
    }

    @Override
    public List<DmrDevice> getDeviceBySsidAndBssid(String ssid, String bssid) {
        // A null ssid or bssid falls back to the current network; if either is still empty, an
        // empty list is returned without a native call.
        if (ssid == null) {
            ssid = getSSID();
        }
        if (bssid == null) {
            bssid = getBSSID();
        }

        if(TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)){
            return new ArrayList<>();
        }

        List<DmrDevice> retList = DlnaJni.getDeviceBySsidAndBssid(ssid, bssid);
        // Never returns null: a null native result becomes an empty list, as in getAllDevices.
        if (retList == null) {
            retList = new ArrayList<>();
        }
        return retList;
    }

    @Override
    public List<DmrDevice> getAllDevices() {
        List<DmrDevice> retList = DlnaJni.getAllDevices();
        if (retList == null) {
            retList = new ArrayList<>();
        }
        return retList;
    }

    @Override
    public int privateSendClickEvent(String udn, String jsonMsg, DlnaActionCallback cb) {
        checkInit();
        return DlnaJni.privateSendClickEvent(udn, jsonMsg, cb);
    }

    @Override
    public int startTrackPlayStatus(String udn, TrackPlayStatusCallback cb) {
        checkInit();
        // Tracking is handled by the TrackManager singleton, and 0 is always returned.
        TrackManager.getInstance().startTrack(udn, cb);
        return 0;
    }

    @Override
    public int stopTrack() {
        TrackManager.getInstance().stopTrack();
        return 0;
    }

    @Override
    public int getPlayStatus(String udn, PlayStatusCallback cb) {
        checkInit();
        int ret = DlnaJni.getDevicePlayStatus(udn, cb);
        return ret;
    }

    @Override
    public String getHttpServerHostAndPort() {
        checkInit();
        String ret = DlnaJni.getHttpServerHostAndPort();
        return ret;
    }

    @Override
    public int httpServerAddVirtualDir(String dirName) {
        checkInit();
        // The name is cached first so every later init attempt re-adds it to the native server;
        // the native call receives the cached value.
        httpServerCallbacks.setDirName(dirName);
        int ret = DlnaJni.httpServerAddVirtualDir(httpServerCallbacks.getDirName());
        return ret;
    }

    @Override
    public int httpServerRemoveVirtualDir(String dirName) {
        checkInit();
        // Clearing the cached name stops later init attempts from re-adding any directory; the
        // given dirName goes to native removal as is.
        httpServerCallbacks.setDirName(null);
        int ret = DlnaJni.httpServerRemoveVirtualDir(dirName);
        return ret;
    }

    @Override
    public int httpServerSetGetInfoCallback(ServerGetInfoCallback callback) {
        checkInit();
        // These setters only store the callback and return 0; initStack hands the stored callbacks
        // to DlnaJni during each init attempt.
        httpServerCallbacks.setServerGetInfoCallback(callback);
        return 0;
    }

    @Override
    public int httpServerSetOpenCallback(ServerOpenCallback callback) {
        checkInit();
        httpServerCallbacks.setServerOpenCallback(callback);
        return 0;
    }

    @Override
    public int httpServerSetReadCallback(ServerReadCallback callback) {
        checkInit();
        httpServerCallbacks.setServerReadCallback(callback);
        return 0;
    }

    @Override
    public int httpServerSetCloseCallback(ServerCloseCallback callback) {
        checkInit();
        httpServerCallbacks.setServerCloseCallback(callback);
        return 0;
    }

    @Override
    public int subscribe(String udn, DlnaStrCallback cb) {
        int ret = DlnaJni.subscribe(udn, cb);
        return ret;
    }

    @Override
    public int unsubscribe(String udn, String sid, DlnaStrCallback cb) {
        int ret = DlnaJni.unsubscribe(udn, sid, cb);
        return ret;
    }

    @Override
    public void destroy() {
        // Unregisters the Wi-Fi listener and detaches both multiplexers from DlnaJni, then quits
        // the init thread's looper, which discards tasks not yet started. Clearing mInitTH means a
        // later initStack call starts a fresh thread.
        if (DlnaWifiStateObserver.getInstance() != null) {
            DlnaWifiStateObserver.getInstance().unregisterWifiStateListener(wifiStateListener);
        }
        if (mMultiDeviceObserver != null) {
            DlnaJni.removeDeviceObserver(mMultiDeviceObserver);
        }
        if (mMultiDlnaStatObserver != null) {
            DlnaJni.removeDlnaStatObserver(mMultiDlnaStatObserver);
        }
        if (mInitTH != null) {
            mInitTH.getLooper().quit();
            mInitTH = null;
        }
    }

    /**
     * Takes the requested state, true for up and false for down, and returns at once when init is
     * requested without Wi-Fi. A changed request is recorded and a task posted; an unchanged one
     * posts a task only if none is running and the real state still differs. Example: stack up,
     * Wi-Fi drops, initStack(false) flips the request to false and posts an uninit task.
     */
    private void initStack(boolean init) {
        if (init) {
            boolean connected = DlnaWifiStateObserver.getInstance().isWifiConnected();
            if (!connected) {
                MTLog.i(TAG, "initStack, wifi not connect");
                return;
            }
        }

        //请求的状态和请求的状态一致, 如果未在初始化中, 应当做一次检测
        if (mRequestInited.get() == init) {
            // A running task keeps retrying toward this same request, so no second task is queued.
            if (mInitTaskRunning.get()) {
                return;
            }
            boolean currentInit = mInitResult.get();
            if (currentInit == init) {
                return;
            }
        } else {
            //请求的状态变化
            mRequestInited.set(init);
        }
        MTLog.i(TAG, "initStack init:" + init);
        // The thread is created on first use, and again after destroy has cleared the handler.
        if (mInitTH == null) {
            HandlerThread mInitHT = new HandlerThread("DLNA_DMC_API");
            mInitHT.start();
            mInitTH = new Handler(mInitHT.getLooper());
        }

        // Runs on the handler thread; the captured init value fixes what this task aims for, even
        // if later requests change.
        mInitTH.post(new Runnable() {
            @Override
            public void run() {
                mInitTaskRunning.set(true);
                for (int i = 0; i <= MAX_INIT_RETRY; i++) {
                    // Checked on each pass, so a duplicate task queued behind a successful one
                    // exits without calling native code.
                    if (init == mInitResult.get()) {
                        //当前状态和预期状态一致
                        MTLog.i(TAG, "initStack current already same as request, skip");
                        break;
                    }
                    boolean ret = false;
                    if (init) {
                        //重连检测
                        boolean state = DlnaWifiStateObserver.getInstance().isWifiConnected();
                        // Wi-Fi is checked again on every attempt; while it is down, ret stays
                        // false and the attempt counts as a failure.
                        if (state) {
                            String ssid = getSSID();
                            String bssid = getBSSID();
                            MTLog.i(TAG, "initStack start init:" + init);
                            // Covers a null config when init(config, provider) has not run.
                            if (mDlnaConfig == null) {
                                mDlnaConfig = new MTDlnaConfig();
                            }
                            ret = (0 == DlnaJni.init(mDlnaConfig));
                            // Network identity and cached HTTP server settings are sent after
                            // every init attempt, even one that returned non-zero.
                            DlnaJni.changeSsidAndBssid(ssid, bssid);
                            if (!TextUtils.isEmpty(httpServerCallbacks.getDirName())) {
                                DlnaJni.httpServerAddVirtualDir(httpServerCallbacks.getDirName());
                            }
                            DlnaJni.httpServerSetOpenCallback(httpServerCallbacks.getServerOpenCallback());
                            DlnaJni.httpServerSetGetInfoCallback(httpServerCallbacks.getServerGetInfoCallback());
                            DlnaJni.httpServerSetReadCallback(httpServerCallbacks.getServerReadCallback());
                            DlnaJni.httpServerSetCloseCallback(httpServerCallbacks.getServerCloseCallback());
                            MTLog.i(TAG, "initStack end init, action is init:" + init + " ret:" + ret + ",ssid:" + ssid + " bssid:" + bssid);
                        } else {
                            MTLog.i(TAG, "initStack, wifi not connect");
                        }
                    } else {
                        MTLog.i(TAG, "initStack start uninit");
                        ret = (0 == DlnaJni.uninit());
                        MTLog.i(TAG, "initStack end uninit, action is init:" + init + " ret:" + ret);
                    }
                    // Only a zero native return updates mInitResult, which is what isStackInited
                    // reports.
                    if (ret) {
                        mInitResult.set(init);
                        MTLog.i(TAG, "action succeed retry:" + i);
                        break;
                    } else {
                        //init状态已经发生变更, 忽略此次状态变更
                        if (init == mRequestInited.get()) {
                            // Waits 20 ms before the next attempt while the request still matches;
                            // a changed request ends the loop so the task queued for the new
                            // request can proceed.
                            MTLog.i(TAG, "action fail retry:" + (i + 1));
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                Log.w(TAG, "init fail", e);
                            }
                        } else {
                            MTLog.i(TAG, "action fail, mRequestInited changed, break");
                            break;
                        }
                    }
                }
                // Reached whether the loop ends by success, a changed request or running out of
                // attempts.
                mInitTaskRunning.set(false);
            }
        });
    }

    /**
     * A WifiProvider passed to init takes precedence over the observer's view of the connected
     * network; getBSSID follows the same rule.
     */
    private String getSSID() {
        String ssid;
        if (mWifiProvider != null) {
            ssid = mWifiProvider.getSSID();
        } else {
            ssid = DlnaWifiStateObserver.getInstance().getConnectedSSID();
        }
        return ssid;
    }

    private String getBSSID() {
        String bssid;
        if (mWifiProvider != null) {
            bssid = mWifiProvider.getBSSID();
        } else {
            bssid = DlnaWifiStateObserver.getInstance().getConnectedBSSID();
        }
        return bssid;
    }

    /**
     * Reads the asset at tls/<fullName> into one buffer sized by available() and returns it, or
     * null if opening or reading throws; the stream is closed in every case and close errors are
     * ignored.
     */
    private byte[] readTlsByte(String fullName) {
        InputStream is = null;
        try {
            AssetManager ass = mContext.getAssets();
            is = ass.open("tls/" + fullName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return buffer;
        } catch (Exception e) {
            MTLog.w(TAG, "read tls byte error", e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Decodes the asset bytes as UTF-8, returning null when the asset could not be read or
     * decoding fails.
     */
    private String readTls(String fullName) {
        byte[] buf = readTlsByte(fullName);
        if (buf == null) {
            return null;
        }
        try {
            return new String(buf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            MTLog.w(TAG, "read tls string error", e);
            return null;
        }
    }
}
