/*
 * Fragment for the remote-control page: it shows the current TV device and what it plays, and
 * serves as the view callback of the shared PlayController. onViewCreated finds the views, creates
 * a PlayStateManager, registers with the controller, passes the JSON from the "parameter" argument
 * to it, and subscribes to Wi-Fi changes and screen-on broadcasts; onDestroyView removes those
 * registrations. Wi-Fi and device changes update mDevConnected, which greys out the controls and
 * decides whether the Wi-Fi hint or the one-second device-tracking retries are posted on a
 * main-thread Handler. Play states reported by the controller are mapped onto the
 * PlayStateManager, and the Miracast listener is held only between onResume and onPause.
 */
package com.yunos.tvhelper.ui.trunk.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.common.miracast.MiracastUT;
import com.taobao.motou.common.play.ControllerDlnaConnector;
import com.taobao.motou.common.play.DevPlayState;
import com.taobao.motou.common.play.IPlayControlView;
import com.taobao.motou.common.play.PayInfo;
import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.play.VideoInfo;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.common.widget.DispatchRelativeLayout;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.bridge.MiracastManager;
import com.taobao.motou.dev.bridge.OccultManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.dev.model.HurlRequest;
import com.taobao.motou.dev.util.AppSourceMgr;
import com.taobao.motou.dev.util.CompatUtils;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ControlFragmentNew extends PageFragment implements IPlayControlView {

    private final static String TAG = "ControlFragment";

    DispatchRelativeLayout mControlLayout;
    TextView mDeviceTitle;
    View mDeviceTitleState;
    View mDeviceTitleWrapper;
    View mDeviceTitleIcon;
    TextView mVideoTitle;
    TextView mSystemInfoTitle;
    View mControlWrapper;
    View mControlOutWrapper;
    ImageView mControlDirection;
    ImageView mControlCenter;
    View mCancelWrapper;
    View mMoreWrapper;
    ImageView mDropDown;

    /**
     * Set to true near the end of initView; the callbacks that check it do nothing before then, so
     * controller events that arrive during setup are dropped.
     */
    private boolean mViewReady;
    /**
     * Becomes true once the pair-play success event has been sent, and is reset only in
     * onViewCreated, so each view instance sends that success event at most once.
     */
    private boolean mHasCheckProjSuccessUt;

    private final String DROP_DOWN_TIP_KEY = "drop_down_tip";
    private final String SOURCE_APP_KEY = "source_app_bubble";
    private final String SOURCE_H5_KEY = "source_h5_bubble";
    /**
     * Both managers are taken from their singletons when the fragment is constructed, not when the
     * view is created.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    private MiracastManager mMiracastMgr = MiracastManager.getInstance();

    /**
     * Bound to the main looper, so the Wi-Fi hint and tracking runnables always run on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Lets onResume skip the title refresh on the first resume, because initView has just done it.
     */
    private boolean mIsFirstResume = true;
    /**
     * True between onResume and onPause; showWifiInfoIfNeed does nothing while it is false.
     */
    private boolean isResume = false;

    private PlayController mPlayController;

    private PlayStateManager mPlayStateManager;

    private WifiStateManager.WifiStateListener mWifiStateListener = new WifiStateManager.WifiStateListener() {
        // On reconnect, the DLNA device list is cleared and searched again before the connect
        // state is checked, then the DLNA connect is retried and tracking waits for the device to
        // show up again; on loss, tracking stops and the UI is moved to STOP.
        @Override
        public void onWifiChange(boolean wifiState) {
            if (wifiState) {
                mDeviceBridge.clearDlnaDevices();
                mDeviceBridge.search();
            }
            LogEx.i(TAG, "onWifiStateChange wifiState connected:" + wifiState);
            checkDevConnectState(true);
            if (wifiState) {
                mPlayController.checkStartDLNAConnect();
                delayStartTrack();
            } else {
                mPlayController.stopTrack();
                setPlayState(DevPlayState.STOP);
            }
        }
    };

    /**
     * Registered only for ACTION_SCREEN_ON in onViewCreated, so the info line is refreshed each
     * time the screen turns back on.
     */
    private BroadcastReceiver mInfoChanged = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateInfo();
        }
    };


    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_CONTROL;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inf, ViewGroup vg) {
        super.onCreatePageContentView(inf, vg);

        inf.inflate(R.layout.fragment_device_control, vg);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHasCheckProjSuccessUt = false;
        mPlayController = PlayController.getInstance();

        initView(view);
        // Created after initView, so setPlayState calls made while initView runs find it null and
        // return early.
        mPlayStateManager = new PlayStateManager(this);
        // Only now, with its PlayStateManager there: initView's device lookup can already report a
        // device change (a binding moved to the current device), which refreshes the listeners.
        mPlayController.registerPlayEventListener(this);

        // A missing or malformed "parameter" argument only logs a warning; the controller's init
        // is skipped in that case.
        String params = getArgumentsEx(false).getString("parameter", "");
        try {
            JSONObject jsonObject = new JSONObject(params);
            mPlayController.init(jsonObject);
        } catch (JSONException e) {
            LogEx.w(TAG, e);
        }

        WifiStateManager.getInstance(getContext()).registerWifiStateListener(mWifiStateListener);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        getContext().registerReceiver(mInfoChanged, screenFilter);
    }

    /**
     * Reads a two-element array from preferences: index 0 is the text shown, index 1 the link
     * opened on click. An empty text hides the line, and a click with an empty link does nothing.
     * The listener keeps the array it was built with, so the link stays the one read at the last
     * refresh.
     */
    private void updateInfo() {
        if(mSystemInfoTitle == null) {
            return;
        }

        final String[] info = SharedPreferenceUtils.getInfo();
        if(TextUtils.isEmpty(info[0])) {
            mSystemInfoTitle.setVisibility(View.GONE);
        } else {
            mSystemInfoTitle.setVisibility(View.VISIBLE);
            mSystemInfoTitle.setText(info[0]);
            mSystemInfoTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.isEmpty(info[1])) {
                        return;
                    }
                    UiApiBu.trunk().openExtBrowser(getActivity(), info[1]);
                }
            });
        }
    }

    @Override
    public void showVideoTitle(String videoTitle) {
        // The literal "unknown" in any case is treated as no title; a null or empty title hides
        // the view instead of showing a blank line.
        final String title = "unknown".equalsIgnoreCase(videoTitle) ? null
                : videoTitle;

        mVideoTitle.setText(title);
        mVideoTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE
                : View.VISIBLE);
    }

    @Override
    public void showVideoData(String videoTitle, String vid, String progressSecond,
                              String durationSecond) {
        if (!mViewReady)
            return;

        showVideoTitle(videoTitle);

        // The device reports seconds as strings; for example "12" and "30" become 12000 and 30000
        // ms. If parsing fails, the values parsed before the failure are kept and the rest stay 0.
        int progress = 0;
        int duration = 0;
        try {
            progress = Integer.parseInt(progressSecond) * 1000;
            duration = Integer.parseInt(durationSecond) * 1000;
        } catch (Exception e) {
        }

        updateProgress(progress, duration);

        updateSourceInfo(mPlayController.getCurPlayClientApp());
    }

    @Override
    public void setDeviceTitleStateIcon(boolean show, boolean isLoading) {
        // Any running loading animation is stopped and the background cleared first, so repeated
        // calls never leave an old animation running under a new state.
        if (mDeviceTitleState.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) mDeviceTitleState.getBackground()).stop();
        }
        mDeviceTitleState.setBackground(null);

        if (show) {
            mDeviceTitleState.setVisibility(View.VISIBLE);

            if (isLoading) {
                mDeviceTitleState.setBackgroundResource(R.drawable.vc_loading);
                if (mDeviceTitleState.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable) mDeviceTitleState.getBackground())
                            .start();
                }

            } else {
                // A shown, non-loading icon means the connection failed, so the flag is cleared
                // here and the title redraws in its greyed, disabled form.
                mDevConnected = false;
                updateDeviceTitle();
            }

        } else {
            mDeviceTitleState.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVideoInfo(VideoInfo videoInfo) {
        LogEx.i(TAG, "setCurrentVid:"
                + (videoInfo == null ? "null" : videoInfo.toString()));

        // A null VideoInfo clears title, definition and source; for a Youku video nothing here
        // changes.
        if (videoInfo == null) {
            setDefinition("");
            showVideoTitle("");
            updateSourceInfo(null);
        } else if (!videoInfo.isYouku) {
            final AppSourceMgr.ClientApp clientApp = mPlayController.getCurPlayClientApp();

            // The title is only replaced while the controller is not idle; for TECENT it is
            // cleared, otherwise it comes from the bridge's current request if there is one.
            if (!mPlayController.isIdel()) {
                if (clientApp == AppSourceMgr.ClientApp.TECENT) {
                    showVideoTitle("");
                } else if (mDeviceBridge.req() != null) {
                    showVideoTitle(mDeviceBridge.req().getTitle());
                }
            }

            updateSourceInfo(clientApp);
            setDefinition("");
        }
    }
    @Override
    public void updateDeviceTitle() {
        // Returns when the view was never created or the fragment is detached, because the
        // resources below need a context.
        if (mDeviceTitle == null || getContext() == null)
            return;

        LocalDevPublic.LocalDevice dev = getCurLocalDevice();
        String nameStr = dev != null ? dev.displayName : getResources()
                .getString(R.string.vc_no_device);

        LogEx.i(TAG, "refreshDeviceTitle:" + nameStr + " mDevConnected:"
                + mDevConnected);
        // While disconnected, the name gets the not-connected suffix and the whole control layout
        // is dimmed to half opacity with clicks blocked; connecting restores full opacity and
        // clicks.
        if (!mDevConnected) {
            mDeviceTitle.setText(nameStr
                    + getResources().getString(R.string.vc_not_connect));
            mDeviceTitle.setTextColor(getResources().getColor(
                    R.color.textcolor_device_list_cur));
            mControlLayout.setAlpha(0.5f);
            mControlLayout.setEnabled(false);
            mControlLayout.enableClick(false);
        } else {
            mDeviceTitle.setText(nameStr);
            mDeviceTitle.setTextColor(getResources().getColor(
                    R.color.textcolor_titlebar));
            mControlLayout.setAlpha(1.0f);
            mControlLayout.setEnabled(true);
            mControlLayout.enableClick(true);
        }
    }

    @Override
    public void setDefinition(String definition) {
        if (!mViewReady)
            return;
    }

    @Override
    public void setDefinitionVideo(VideoInfo videoInfo) {
        if (!mViewReady)
            return;
    }

    @Override
    public void checkDefinitionClickable() {

    }

    @Override
    public void showVideoPic(String picUrl) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registrations made in onViewCreated, so the controller and the Wi-Fi manager
        // stop calling into a view that no longer exists.
        WifiStateManager.getInstance(getContext()).unregisterWifiStateListener(
                mWifiStateListener);
        mPlayController.unregisterPlayEventListener(this);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is swallowed here.
        try {
            getContext().unregisterReceiver(mInfoChanged);
        } catch (Exception e) {
        }

    }

    @Override
    public void showTrial(final PayInfo payInfo) {
        if (!mViewReady)
            return;

    }

    @Override
    public void showUpsErrorInfo() {

    }

    @Override
    public void refreshMiraCastStatus() {
        // Unregisters and registers the listener again, so it is in place after a status refresh.
        mMiracastMgr.unregisterListener();
        mMiracastMgr.registerListener(mOnMiracastConnectivityListener);
    }

    public void enableScreenCapture(boolean bEnable) {

    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // Screen capture is enabled only when a device is connected and the play state is not
        // idle.
        if (mDevConnected) {
            enableScreenCapture(!mPlayStateManager.isIdel());
        }
        ControllerDlnaConnector.getInstance().onResume();
        if (!mIsFirstResume) {
            updateDeviceTitle();
        }
        showWifiInfoIfNeed(false);
        mIsFirstResume = false;

        // Registered here and removed in onPause, so Miracast changes reach the UI only while the
        // page is in the foreground.
        registerMiracastConnectivityListener();

        OccultManager.getInstance(getContext()).checkSupportOccult();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The device may have been unbound on the my tab.
        if (!hidden) {
            updateDeviceTitle();
        }
    }

    /**
     * A device switch clears the play-next view and any trial notice left over from the previous
     * device.
     */
    @Override
    public void onDeviceChanged() {
        showPlayNextView(false);
        showTrial(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        isResume = false;
        ControllerDlnaConnector.getInstance().onPause();
        unrigisterMiracastConnectivityListener();
    }

    @Override
    public void updateCommonInfo(HurlRequest req) {
        if (!mViewReady)
            return;

        if (req == null) {
            return;
        }
        // A title that is empty or the literal "null" in any case is shown as no title.
        final String title = req.getTitle();
        String vid = req.getVid();
        String definition = req.getDefinitionName();
        final String url = req.getPlayUrl();

        if (!TextUtils.isEmpty(title)
                && !title.equalsIgnoreCase("null"))
            showVideoTitle(title);
        else
            showVideoTitle("");

        // The controller's pending realVid wins and is saved on the request as a custom property;
        // without one, the value saved earlier on the request is used. For example, a controller
        // value "abc" ends up on both the request and the VideoInfo, and with neither set, realVid
        // falls back to vid.
        String realVid = mPlayController.getRealVid();
        if (!TextUtils.isEmpty(realVid)) {
            req.addCustomProp("realVid", realVid);
        } else {
            realVid = req.getCustomProp("realVid", "");
        }
        // The controller's realVid is cleared after it is read, so a later request cannot pick it
        // up.
        mPlayController.setRealVid("");

        VideoInfo curVideoInfo = new VideoInfo(vid, url);
        curVideoInfo.realVid = TextUtils.isEmpty(realVid) ? vid : realVid;
        LogEx.w(TAG, "updateCommonInfo realVid=" + curVideoInfo.realVid);
        setDefinitionVideo(curVideoInfo);
        setDefinition(definition);
        updateProgress(mPlayController.getProgress(),
                mPlayController.getDuration());
        checkDefinitionClickable();
        updateSourceInfo(mPlayController.getCurPlayClientApp());
    }

    @Override
    public void updateProgress(long curTime, long totalTime) {

    }

    @Override
    public void updateSourceInfo(AppSourceMgr.ClientApp clientApp) {
        if (!mViewReady)
            return;

    }

    @Override
    public void setPlayState(DevPlayState state) {
        // Returns before onViewCreated has created the manager; each of the five listed states
        // maps to the manager state of the same name, and any other value is ignored.
        if (mPlayStateManager == null)
            return;

        switch (state) {
            case IDLE:
                mPlayStateManager.setState(PlayStateManager.State.IDLE);
                break;
            case PAUSE:
                mPlayStateManager.setState(PlayStateManager.State.PAUSE);
                break;
            case PLAYING:
                mPlayStateManager.setState(PlayStateManager.State.PLAYING);
                break;
            case STOP:
                mPlayStateManager.setState(PlayStateManager.State.STOP);
                break;
            case COMPLETE:
                mPlayStateManager.setState(PlayStateManager.State.COMPLETE);
                break;

            default:
                break;
        }
    }

    @Override
    public void showCompleteUI() {
        // Progress is reset to 0/0 before the state switches to COMPLETE.
        updateProgress(0, 0);
        setPlayState(DevPlayState.COMPLETE);
    }

    @Override
    public void showPlayLoading(boolean bShow) {
    }

    @Override
    public void onPlayReqResult(int subRet) {
        IFirstHurlScreenUT firstHulScreenUT = SupportApiBu.api().firstHurlScreenUT();
        // A subRet of 0 means the device accepted the play request. Any other value resets to
        // IDLE, sends the DLNA failure event and adds an error record to the first-screen trace;
        // for example, subRet 3 adds " ] error=[-105] subError=[3]//". That trace is sent only
        // when a current video with a vid is known.
        if (subRet == 0) {
            mPlayStateManager.setState(PlayStateManager.State.PLAYING);
        } else {
            mPlayStateManager.setState(PlayStateManager.State.IDLE);
            sendHurlUT("motou_pair_play_failed_dlna_err");
            firstHulScreenUT.appendEvent(String.format(" ] error=[-105] subError=[%d]//", subRet));
            VideoInfo info = getCurrentVideoInfo();
            if (info != null) {
                firstHulScreenUT.sendUT(info.vid);
            }
        }
    }

    @Override
    public void sendHurlUT(String behaviorName) {

        if (TextUtils.isEmpty(behaviorName))
            return;

        LogEx.i(TAG, "sendHurlUT mHasCheckProjSuccessUt=" + mHasCheckProjSuccessUt);
        if (mHasCheckProjSuccessUt)
            return; // 每次hurl只发一次reqResult

        String vid = "";
        if (getCurrentVideoInfo() != null)
            vid = getCurrentVideoInfo().vid;

        // Events are committed only when the page was opened from "pair" and a vid is known. Only
        // the success event sets the flag, so failure events can be sent repeatedly until a
        // success has been recorded.
        String from = mPlayController.getJumpFromPage();
        if ("pair".equals(from)
                && !TextUtils.isEmpty(vid)) {

            if ("motou_pair_play_succeed".equals(behaviorName))
                mHasCheckProjSuccessUt = true;

            Properties properties = new Properties();
            properties.put("vid", vid);
            properties.put("fromPage", from);
            SupportApiBu.api().ut().commitEvt(behaviorName, properties);
        }
    }

    @Override
    public void resumeProjControlSuccess() {

    }

    @Override
    public void resumeProjControlFail() {
        // Returns when the fragment is detached, since clearing the trial and showing the error
        // need a context.
        if (getContext() == null)
            return;

        showTrial(null);
        showUpsErrorInfo();
        LogEx.i("", "resumeProjControl onVideoInfoFail error");
    }

    /**
     * Uses the selected local device only when Utils.isSameDevice matches it to the current
     * client. When there is no client, the client has no uuid, or the two differ, it falls back to
     * the controller's local device.
     */
    private LocalDevPublic.LocalDevice getCurDeviceLocalInfo() {
        DeviceClient dev = getCurrentClient();
        if (dev == null || TextUtils.isEmpty(dev.getDeviceUuid()))
            return getCurLocalDevice();

        LocalDevPublic.LocalDevice uuidDev = LocalDevApiBu.api()
                .getCurrentSelectDevice();
        if (Utils.isSameDevice(dev, uuidDev)) {
            return uuidDev;
        }

        LogEx.w(TAG, "getCurDeviceLocalInfo client not equal local! client:"
                + dev + " local:" + uuidDev);

        return getCurLocalDevice();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            final VideoInfo curVideoInfo = getCurrentVideoInfo();
            // The cancel button is matched by id, the other targets by view reference; a click on
            // any other view does nothing.
            if (view.getId() == R.id.vc_cancel_wrapper) {
                final AppDlg dlg = new AppDlg();

                final FragmentActivity curActivity = getActivity();
                if (!isValidateActivity(curActivity)) {
                    return;
                }
                dlg.setCaller(activity());
                // The dialog does not close on an outside touch, so projection ends only through
                // an explicit button.
                dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                dlg.dlgView()
                        .hideTitle()
                        .setMsg(getString(R.string.vc_cancel_projection_tips))
                        .btns()
                        .reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null)
                        .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                            @Override
                            public void onDlgBtnClicked(DlgBtnsView btnsView, DlgDef.DlgBtnId which,
                                                        Object data) {
                                if (which == DlgDef.DlgBtnId.POSITIVE) {
                                    // While Miracast is connected, confirming ends the Miracast
                                    // session and returns without stopping DLNA playback;
                                    // otherwise the DLNA play is stopped and the UI set to STOP.
                                    if (mMiracastMgr.isConnected()) {
                                        mDeviceBridge.stopMiracast();
                                        MiracastUT.sendCloseUT();
                                        dlg.dismissIf();
                                        return;
                                    }

                                    mPlayController.stopPlay();
                                    showPlayLoading(false);
                                    setPlayState(DevPlayState.STOP);
                                }

                                dlg.dismissIf();
                            }
                        })
                        .doInflate();
                dlg.showAsPopup();
            } else if (view == mMoreWrapper) {
                final FragmentActivity curActivity = getActivity();
                if (!isValidateActivity(curActivity)) {
                    return;
                }

                final DevPlayState playStat = mPlayController.getPlayStat();
                // Speed control is offered only while playing or paused and only when the current
                // client supports it; with no client it is off.
                final boolean isSpeedEnabled = (playStat == DevPlayState.PLAYING || playStat == DevPlayState.PAUSE);
                final boolean bSupportSpeed = (getCurrentClient() != null ? getCurrentClient()
                        .supportSetSpeed() : false)
                        && isSpeedEnabled;
                final MorePopup morePopup = new MorePopup(getContext(),
                        bSupportSpeed);

                if (curVideoInfo != null && curVideoInfo.isLive()) {
                    morePopup.setLive(true);
                }

                morePopup.setCaller(curActivity);
                morePopup.prepare();
                morePopup.showAsPopup();

            } else if (view == mDeviceTitleWrapper) {
                final FragmentActivity curActivity = getActivity();
                if (!isValidateActivity(curActivity)) {
                    return;
                }
                UiApiBu.trunk().openDeviceList(curActivity);
            }
        }
    };

    @Override
    public void checkDevConnectState(boolean force) {
        // Connected means Wi-Fi is up and the controller has a current client. The title and the
        // Wi-Fi hint are refreshed only when this value changes, so repeated calls with the same
        // result cost nothing.
        boolean devConnect = WifiStateManager.getInstance(LegoApp.ctx())
                .isWifiConnected() && getCurrentClient() != null;

        if (mDevConnected != devConnect) {
            mDevConnected = devConnect;
            updateDeviceTitle();
            showWifiInfoIfNeed(false);
        }
    }

    private boolean mDevConnected = false;

    private boolean mIsShowUpgradeTip = false;

    private boolean hasShowWifiInfo = false;

    /**
     * Returns true only when it schedules the Wi-Fi hint. With Wi-Fi up, any pending hint and
     * popup are removed. With a device connected, tracking retries are cancelled and their count
     * reset, and tracking restarts only if Wi-Fi is down. Otherwise the hint is posted one second
     * later, once per fragment unless force is set, and pending tracking is cancelled.
     */
    private boolean showWifiInfoIfNeed(boolean force) {
        LogEx.i(TAG, String.format(
                "showWifiInfoIfNeed isResume:[%b] devConnected[%b] hasShowWifiInfo[%b] force[%b]",
                isResume, mDevConnected, hasShowWifiInfo, force));
        if (!isResume) {
            return false;
        }

        boolean isWifiNotConnected = !WifiStateManager.getInstance(getContext())
                .isWifiConnected();
        if (!isWifiNotConnected) {
            mHandler.removeCallbacks(showWifiInfoRunnable);
            WifiNotConnectPopup.hideLast();
        }
        if (mDevConnected) {
            mHandler.removeCallbacks(mDelayTrackRunnable);
            mHandler.removeCallbacks(showWifiInfoRunnable);
            WifiNotConnectPopup.hideLast(); // 如果显示Popupwindow则隐藏
            delayTrackCount = 0;
            if (isWifiNotConnected) {
                delayStartTrack();
            }
            return false;
        }
        if (hasShowWifiInfo && !force) {
            return false;
        }

        hasShowWifiInfo = true;
        mHandler.removeCallbacks(mDelayTrackRunnable);
        mHandler.postDelayed(showWifiInfoRunnable, 1000);

        return true;
    }

    private Runnable showWifiInfoRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Counts tracking attempts; it is reset on success, in showWifiInfoIfNeed, and when the limit
     * is reached.
     */
    int delayTrackCount = 0;
    private Runnable mDelayTrackRunnable = new Runnable() {
        @Override
        public void run() {
            // The limit is checked before anything else. From 0, each miss reposts and increments,
            // so after ten misses at one-second intervals the eleventh run resets the counter and
            // stops retrying.
            if (delayTrackCount == 10) {
                delayTrackCount = 0;
                return;
            }

            DeviceClient client = getCurrentClient();
            // Tracking starts only once the bridge knows a device with the current client's uuid;
            // until then the runnable reposts itself. The increment below runs on both paths.
            if (client != null
                    && mDeviceBridge.getDeviceByUuid(client.getDeviceUuid()) != null) {
                delayTrackCount = 0;
                mPlayController.startTrack();
            } else {
                delayStartTrack();
            }

            delayTrackCount++;

        }
    };

    private void delayStartTrack() {
        mHandler.postDelayed(mDelayTrackRunnable, 1000);
    }

    public boolean isDlnaPlaying() {
        LocalDevPublic.LocalDevice localInfo = getCurLocalDevice();
        // True only when the current local device has a non-empty uuid and the controller is not
        // idle.
        return !(localInfo == null || TextUtils.isEmpty(localInfo.uuid))
                && !mPlayController.isIdel();
    }

    public VideoInfo getCurrentVideoInfo() {
        return mPlayController.getCurrentVideoInfo();
    }

    public DevPlayState getPlayState() {
        return mPlayController.getPlayStat();
    }

    private DeviceClient getCurrentClient() {
        return mPlayController.getCurrentClient();
    }

    private LocalDevPublic.LocalDevice getCurLocalDevice() {
        return mPlayController.getCurrentLocalDev();
    }

    private void enableMore(boolean enable) {
        // The more button stays enabled on the own device even when enable is false; disabled, it
        // is dimmed to 0.3 opacity and cannot be clicked.
        if (enable || CompatUtils.currentIsOwnDevice()) {
            mMoreWrapper.setClickable(true);
            mMoreWrapper.setAlpha(1.0f);
        } else {
            mMoreWrapper.setClickable(false);
            mMoreWrapper.setAlpha(0.3f);
        }
    }

    private MiracastManager.OnMiracastConnectivityListener mOnMiracastConnectivityListener = new MiracastManager.OnMiracastConnectivityListener() {

        @Override
        public void onConnectivityChanged(boolean connected) {
            // The UI is refreshed before the play-state manager learns the new Miracast status.
            refreshUIByMiracastStatus(connected);
            mPlayStateManager.setMiracast(connected);
        }

    };

    @Override
    public void registerMiracastConnectivityListener() {
        mMiracastMgr.registerListener(mOnMiracastConnectivityListener);
    }

    public void unrigisterMiracastConnectivityListener() {
        mMiracastMgr.unregisterListener();
    }

    private void refreshUIByMiracastStatus(boolean isConnected) {
        // When Miracast connects, screen capture is disabled, the controller is told, and any
        // trial notice is cleared. When it disconnects with no current video, the title is cleared
        // and the controller reloads the play history.
        if (isConnected) {
            enableScreenCapture(false);
            mPlayController.notifyMiracast();
            showTrial(null);
        } else {
            if (getCurrentVideoInfo() == null) {
                showVideoTitle("");
                mPlayController.checkLoadHistory();
            }
        }
    }
    private void initView(View view) {

        mControlLayout = view.findViewById(R.id.control_layout);
        mDeviceTitle = view.findViewById(R.id.vc_device_title);
        mDeviceTitleState = view.findViewById(R.id.vc_device_title_state);
        mDeviceTitleWrapper = view.findViewById(R.id.vc_device_title_wrapper);
        mDeviceTitleIcon = view.findViewById(R.id.vc_device_title_icon);
        mVideoTitle = view.findViewById(R.id.vc_video_title);
        mSystemInfoTitle = view.findViewById(R.id.vc_info_title);
        mControlWrapper = view.findViewById(R.id.vc_control_wrapper);
        mControlOutWrapper = view.findViewById(R.id.vc_control_out_wrapper);
        mControlDirection = view.findViewById(R.id.vc_control_direction);
        mControlCenter = view.findViewById(R.id.vc_control_center);
        mCancelWrapper = view.findViewById(R.id.vc_cancel_wrapper);
        mMoreWrapper = view.findViewById(R.id.vc_more_wrapper);
        mDropDown = view.findViewById(R.id.vc_drop_down);

        // The drop-down view shares this listener but matches none of its branches.
        mDeviceTitleWrapper.setOnClickListener(mOnClickListener);
        mCancelWrapper.setOnClickListener(mOnClickListener);
        mMoreWrapper.setOnClickListener(mOnClickListener);
        mDropDown.setOnClickListener(mOnClickListener);


        Utils.setTextBold(mVideoTitle, true);
        updateProgress(0, 0);

        // showTrial returns at once here because mViewReady is still false; mViewReady is set only
        // after sizing, just before the title and info refresh.
        showTrial(null);
        initViewSize();
        mViewReady = true;
        updateDeviceTitle();
        updateInfo();
    }

    private void initViewSize() {
        Rect screenSize = DevicesUtils.getScreenSize();
        // Share of the screen height used for the control area's side.
        float CONTROL_WRAPPER_MAX = 0.365817f;
        // square control area, capped to the screen width minus side margins
        int wrapperSize = (int) (screenSize.height() * CONTROL_WRAPPER_MAX);
        int width = DevicesUtils.dip2px(40);
        // Example: for a 1920 by 1080 screen, and assuming dip2px(40) is 120, the height gives
        // 702, under the cap 1080 - 240 = 840, so 702 is used. For a 2000 by 800 screen, the
        // height gives 731, which exceeds 800 - 240 = 560, so 560 is used.
        wrapperSize = wrapperSize > screenSize.width() - 2 * width ? screenSize
                .width() - 2 * width : wrapperSize;

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mControlOutWrapper
                .getLayoutParams();
        layoutParams.width = wrapperSize;
        layoutParams.height = wrapperSize;
        mControlOutWrapper.setLayoutParams(layoutParams);
    }

    /**
     * Only a null check: a detached fragment has no activity, so the click branches return without
     * opening anything.
     */
    private boolean isValidateActivity(Activity activity) {
        return activity != null;
    }

    @Override
    public void showPlayNextView(final boolean isShow) {

    }
}
