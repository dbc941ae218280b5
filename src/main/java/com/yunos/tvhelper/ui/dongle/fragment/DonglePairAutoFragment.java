/*
 * Drives the automatic pairing screen for a dongle. Once the location permission request finishes,
 * it sends network settings to the device over BLE, or over Wi-Fi when BLE is not used or fails.
 * It then looks for the device with a multicast group scan followed by a DLNA scan. Controller
 * callbacks, detector callbacks and Wi-Fi state changes all write one shared result code,
 * mPairResult, and the mode flag mCurrentPairMode (0 for BLE, 1 for Wi-Fi); later steps branch on
 * both. An embedded Wi-Fi settings child page, a 10 second delayed version of it and an action
 * layout tell the user what to do next, gotoResultPage hands the final code to the page manager
 * once, and onDestroy stops every controller and detector.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.share.util.SysUtils;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.probe.api.ProbeApiBu;
import com.taobao.motou.probe.api.ProbePublic;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.DongleAppDlg;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.activity.DongleConnectGuideActivity;
import com.yunos.tvhelper.ui.dongle.pair.DLNADetector;
import com.yunos.tvhelper.ui.dongle.pair.GroupDetector;
import com.yunos.tvhelper.ui.dongle.pair.controller.IBLEPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.IWifiPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.Result;
import com.yunos.tvhelper.ui.dongle.pair.controller.imp.PairControllerFactory;
import com.yunos.tvhelper.ui.dongle.utils.BtUtils;
import com.yunos.tvhelper.ui.dongle.utils.DongleStarter;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;

public class DonglePairAutoFragment extends DongleBaseFragment implements View.OnClickListener, WifiStateManager.WifiStateListener {

    /**
     * Sentinel result codes. RESULT_INIT means there is nothing to report yet, so gotoResultPage
     * and the group-detect failure path ignore it. RESULT_INIT_DETECT marks the first short group
     * scan of Wi-Fi pairing, during which checkStartWifiPair waits instead of starting the Wi-Fi
     * controller.
     */
    private static final int RESULT_INIT = -1;
    private static final int RESULT_INIT_DETECT = -2;
    static final String TAG = "DonglePairAutoFragment";

    private ImageView bannerIV;
    private ViewGroup actionLayout;

    /**
     * Created by startBlePair and realStartWifiPair. A non-null Wi-Fi controller is what
     * isWifiPairStart reports, and stopPair destroys the controllers without clearing these
     * references.
     */
    private IBLEPairController mBlePairController;
    private IWifiPairController mWifiPairController;

    private DongleAppDlg backPressDlg;

    private DongleAppDlg mNotFindDlg;

    private ViewGroup wifiSettingView;
    private PairData mPairData;


    /**
     * Both handlers stop the group scan that was started alongside BLE pairing before they act on
     * the controller's result.
     */
    private IBLEPairController.Callback mBlePairCallback = new IBLEPairController.Callback() {
        // On response 6 it switches to hotel mode and shows settings page 3 for the dongle hotspot
        // name. On response 2 it needs the device address: an empty IP falls back to a 120 second
        // group scan, and a known IP goes straight to DLNA detection with Probe discovery. Any
        // other response only stores the IP and the timeout.
        @Override
        public void onPairSucceed(int resposne, String deviceIP, int detectTimeout) {
            LogEx.i(TAG, "ble:onPairSucceed, ip:" + deviceIP + " detectTimeout:" + detectTimeout);
            mPairData.deviceIP = deviceIP;

            // The value is in seconds; startDLNADetect multiplies it by 1000 and replaces zero or
            // negative values with 60.
            mDLNADetectTimeout = detectTimeout;

            GroupDetector.getInstance().stop();

            //连接了dongle热点
            if (resposne == 6) {
                mPairResult = resposne;
                setHotelMode();
                showWifiSetting(true, 3, mPairData.getDongleHotelName());
            } else if (resposne == 2) {
                mPairResult = resposne;
                if (TextUtils.isEmpty(deviceIP)) {
                    //GroupManager组播扫描, 需要等设备IP.
                    LogEx.i(TAG, "ble:CODE_WIFI_CONNECT_OK ip null");
                    startGroupDetect();
                } else {
                    LogEx.i(TAG, "ble:CODE_WIFI_CONNECT_OK ip : " + deviceIP);
                    startDLNADetect(deviceIP, true);
                }
            }

        }

        // When isMsgSendSucceed is false and Bluetooth is still on, pairing falls back to Wi-Fi,
        // which begins with its 3 second group scan. Otherwise response 0 keeps waiting with a
        // full group scan and shows the retry actions. Any other response ends on the result page,
        // where it counts as a failure because only 200 is treated as success.
        @Override
        public void onPairFail(int resposne, Exception e) {
            GroupDetector.getInstance().stop();
            boolean msgSend = Result.isMsgSendSucceed(resposne);
            LogEx.i(TAG, "ble:onPairFail msgSendSucceed:" + msgSend + " reason:" + resposne
                    + " locationServiceEnable " + DevicesUtils.isLocationServiceEnable(getActivity()));
            if (!msgSend && BtUtils.isBtOpen()) {
                //ble 消息发送失败
                //启动wifi配网
                startWifiPair();
            } else {
                if (resposne == 0) {
                    mPairResult = resposne;
                    startGroupDetect();
                    showActionView(true);
                } else {
                    mPairResult = resposne;
                    gotoResultPage();
                }
            }
        }
    };

    /**
     * Posted 10 seconds late by delayShowWifiNotConnect to show settings page 0 for the pairing
     * SSID. Any showWifiSetting call made before then cancels it.
     */
    private Runnable mDelayWifiNotConnect = new Runnable() {
        @Override
        public void run() {
            showWifiSetting(true, 0, mPairData.wifiSSID);
        }
    };

    /**
     * Same 10 second pattern for page 2, posted by delayShowNotConnectTarget when configuration
     * succeeded but the phone is on another network.
     */
    private Runnable mDelayShowNotConnectTarget = new Runnable() {
        @Override
        public void run() {
            showWifiSetting(true, 2, mPairData.wifiSSID);
        }
    };

    /**
     * These callbacks only fire after realStartWifiPair has created the controller and passed them
     * to startPair.
     */
    private IWifiPairController.PairCallback mWifiPairCallback = new IWifiPairController.PairCallback() {
        // Result 0 set here is what later Wi-Fi state changes read as configured but not yet
        // found. The group scan starts at once only if the phone is already on the target SSID.
        // Otherwise the not-connected page is delayed 10 seconds, and a Wi-Fi change to the target
        // SSID in the meantime starts the scan and cancels that page through showWifiSetting.
        @Override
        public void onConfigSucceed(String ssid, int detectTimeout) {
            //wifi配置成功
            //准备好以后启动设备组播扫描
            mPairResult = 0;
            mDLNADetectTimeout = detectTimeout;
            showActionView(true);

            String currentSSID = WifiStateManager.getInstance(LegoApp.ctx()).getConnectedSSID();
            LogEx.i(TAG, "wifi:onPairDataSendSucceed currentSSID:" + currentSSID + " detectTimeout:" + detectTimeout);
            if (mPairData.wifiSSID.equals(currentSSID)) {
                startGroupDetect();
            } else {
                delayShowNotConnectTarget();
            }
        }

        // Code 103 shows settings page 1 for the dongle pairing AP, and
        // showWifiPairWifiSettingView keeps showing it until the phone is on that AP. Every other
        // code goes to the result page as a failure.
        @Override
        public void onConfigFail(int reason, String errMsg) {
            LogEx.i(TAG, "wifi:onPairFail reason:" + reason);
            mPairResult = reason;
            if (reason == 103) {
                showWifiSetting(true, 1, mPairData.getDonglePairApName());
            } else {
                gotoResultPage();
            }
        }
    };

    /**
     * Both handlers return early once the fragment is inactive, so late reports from the shared
     * GroupDetector singleton do nothing.
     */
    private GroupDetector.DetectCallback mGroupDetectCallback = new GroupDetector.DetectCallback() {

        // Finding the device ends pairing, so both controllers are destroyed first. A device in
        // apMode is handled like BLE response 6: hotel mode and page 3. Otherwise result 2 is set
        // and a DLNA scan is pinned to the reported IP, without Probe discovery.
        @Override
        public void detectSucceed(ProbePublic.Device device) {
            if (!isActive()) {
                LogEx.i(TAG, "group detect:detectSucceed : not active");
                return;
            }
            LogEx.i(TAG, "group detect:detectSucceed ip:" + device.ip + " apMode:" + device.apMode);
            stopPair();
            mPairData.deviceIP = device.ip;
            if (device.apMode) {
                mPairResult = 6;
                setHotelMode();
                showWifiSetting(true, 3, mPairData.getDongleHotelName());
            } else {
                mPairResult = 2;
                startDLNADetect(device.ip, false);
            }
        }

        // In Wi-Fi mode before the controller exists, this failure of the short scan is what
        // triggers checkStartWifiPair. The result is reset from RESULT_INIT_DETECT to RESULT_INIT
        // first, so the check does not wait again. In every other case a failure only matters once
        // some result has been recorded: it then becomes 11 and the retry actions appear. A
        // failure while the result is RESULT_INIT is ignored, for example the 5 second scan at the
        // start of BLE pairing.
        @Override
        public void detectFail() {
            if (!isActive()) {
                LogEx.i(TAG, "group detect:detectFail : not active");
                return;
            }

            if (mCurrentPairMode == 1
                    && !isWifiPairStart()) {
                LogEx.i(TAG, "group detect:detectFail, checkStartWifiPair");
                mPairResult = RESULT_INIT;
                checkStartWifiPair();
            } else {
                LogEx.i(TAG, "group detect:detectFail, mPairResult:" + mPairResult);
                if (mPairResult != RESULT_INIT) {
                    //设备网络配置成功，但是没有扫描到设备
                    mPairResult = 11;
                    showActionView(true);
                }
            }
        }
    };

    /**
     * DLNA定时扫描的时间，单位s
     */
    private int mDLNADetectTimeout;

    /**
     * DLNA scan callbacks, guarded the same way against reports that arrive after the page is
     * inactive.
     */
    private DLNADetector.DetectCallback mDLNADetectCallback = new DLNADetector.DetectCallback() {

        // Sets 200, the only code gotoResultPage treats as success, and sends the positive DLNA
        // result to the device through Probe. If the phone is on the dongle hotspot during Wi-Fi
        // pairing, the controller's reconnect AP is changed from the configured wifiSSID to the
        // hotspot name before the page is left.
        @Override
        public void onDetectSucceed(String ip, DeviceClient client) {
            if (!isActive()) {
                LogEx.i(TAG, "dlna detect:onDetectSucceed : not active");
                return;
            }
            LogEx.i(TAG, "dlna detect:detectSucceed");
            mPairResult = 200;
            ProbeApiBu.api().sendSingleMsg(ip, ProbePublic.Message.getDLNAResultMsg(true));
            String currentSSID = WifiStateManager.getInstance(getActivity()).getConnectedSSID();
            // Normalized before the comparison below. The BLE and Wi-Fi state handlers compare the
            // raw getConnectedSSID value instead.
            currentSSID = DevicesUtils.formalizeWiFiSSID(currentSSID);

            //如果是热点模式
            if (TextUtils.equals(currentSSID, mPairData.getDongleHotelName())) {

                if (mCurrentPairMode == 1 && mWifiPairController != null) {
                    mWifiPairController.setReconnectAP(mPairData.getDongleHotelName());
                }

            }

            gotoResultPage();
        }

        // Sets 12, shows the retry actions and reports the failure to the device. Unless the phone
        // is already on the dongle hotspot, it also shows page 3 for that hotspot. Later Wi-Fi
        // changes treat 12 like the hotspot case in BLE mode and like a configured result in Wi-Fi
        // mode.
        @Override
        public void onDetectFail(String ip) {
            if (!isActive()) {
                LogEx.i(TAG, "dlna detect:detectFail : not active");
                return;
            }
            LogEx.i(TAG, "dlna detect:detectFail : " + ip);
            mPairResult = 12;
            showActionView(true);
            ProbeApiBu.api().sendSingleMsg(ip, ProbePublic.Message.getDLNAResultMsg(false));
            String currentSSID = WifiStateManager.getInstance(getActivity()).getConnectedSSID();
            currentSSID = DevicesUtils.formalizeWiFiSSID(currentSSID);
            String hotelSSID = mPairData.getDongleHotelName();
            if (!TextUtils.equals(currentSSID, hotelSSID)) {
                showWifiSetting(true, 3, mPairData.getDongleHotelName());
                LogEx.i(TAG, "dlna detect:detectFail,need hotel mode view");
            }
        }
    };

    /**
     * Set to 0 by startBlePair and to 1 by startWifiPair. Before either runs it keeps its default
     * of 0, so an early Wi-Fi change goes through the BLE handler.
     */
    private int mCurrentPairMode;

    //配网结果, 默认为初始状态
    private int mPairResult = RESULT_INIT;

    /**
     * Pairing does not start here but in the permission callback. mPairData is read first because
     * that callback passes it to startAutoPair or gotoPair.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPairData = getPairData();
        ((BaseActivity) getActivity()).commitPermissionReq(mLocationPermissionReq);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(com.yunos.tvhelper.ui.dongle.R.layout.fragment_dongle_pairing_layout, container, false);
    }

    /**
     * Looks up the views that later steps show and hide, wires the retry and switch-Wi-Fi buttons,
     * and starts the banner animation, which onDestroy stops.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerIV = (ImageView) view().findViewById(com.yunos.tvhelper.ui.dongle.R.id.banner_layout);
        actionLayout = (ViewGroup) view().findViewById(com.yunos.tvhelper.ui.dongle.R.id.action_layout);
        wifiSettingView = (ViewGroup) view().findViewById(com.yunos.tvhelper.ui.dongle.R.id.wifi_setting);
        view().findViewById(com.yunos.tvhelper.ui.dongle.R.id.retry).setOnClickListener(this);
        view().findViewById(com.yunos.tvhelper.ui.dongle.R.id.switch_wifi).setOnClickListener(this);

        startAnim(true);
    }

    /**
     * Registers for Wi-Fi changes on every resume; the listener is removed only in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        WifiStateManager.getInstance(getActivity()).registerWifiStateListener(this);
    }

    /**
     * Clears previously found DLNA devices, catching any Throwable so a bridge error cannot block
     * pairing. It uses BLE only when the phone supports BLE, Bluetooth is on and the pair data's
     * pairMode is not 1; every other case pairs over Wi-Fi.
     */
    private void startAutoPair(PairData data) {
        Log.w(TAG, "startAutoPair clear devices");
        try {
            DevBridgeManager.getInstance().getDeviceBridge().clearDlnaDevices();
        } catch (Throwable e) {
            Log.w(TAG, "clearDlnaDevices error", e);
        }
        if (BtUtils.isSupportBLE(getActivity()) && BtUtils.isBtOpen() && data.pairMode != 1) {
            startBlePair();
        } else {
            startWifiPair();
        }
    }

    /**
     * Resets the result to RESULT_INIT and builds a fresh BLE controller with the target device,
     * the optional new display name and the network settings, then starts it. A 5 second group
     * scan runs in parallel, so if it finds the device, detectSucceed ends pairing early.
     */
    private void startBlePair() {
        LogEx.i(TAG, "startBlePair");
        mCurrentPairMode = 0;
        mPairResult = RESULT_INIT;
        mBlePairController = PairControllerFactory.createBLEPairController(getActivity());
        if (!TextUtils.isEmpty(mPairData.newDisplayName)) {
            mBlePairController.changeDevName(mPairData.newDisplayName);
        }
        mBlePairController.setTargetDevice(mPairData.deviceName);
        mBlePairController.setTargetNetworkConfiguration(mPairData.wifiSSID, mPairData.wifiSecret, mPairData.wifiSecurity, mPairData.hotelMode);
        mBlePairController.startPair(mBlePairCallback);

        showActionView(false);
        //开始组播扫描
        startGroupDetect(5 * 1000);

        DongleUT.commitStartPairEV(true, mPairData);
    }

    /**
     * Does not create the Wi-Fi controller. It first runs a 3 second group scan with result
     * RESULT_INIT_DETECT. Only when that scan fails does detectFail call checkStartWifiPair, which
     * can then call realStartWifiPair.
     */
    private void startWifiPair() {
        LogEx.i(TAG, "startWifiPair");
        mCurrentPairMode = 1;
        mPairResult = RESULT_INIT_DETECT;
        //wifi pair 需要尽快进行设备组播扫描
        startGroupDetect(3 * 1000);
        showActionView(false);

        DongleUT.commitStartPairEV(false, mPairData);
    }

    /**
     * True once realStartWifiPair has run; stopPair does not reset it.
     */
    private boolean isWifiPairStart() {
        return null != mWifiPairController;
    }

    /**
     * The order of checks matters. An existing controller wins, then the initial-scan wait, then
     * the SSID test. The controller starts only when the phone is on the target SSID or on the
     * dongle pairing AP. Otherwise the settings page for the target SSID is shown: page 2 when
     * connected to some other network, page 0 when not connected at all.
     */
    private void checkStartWifiPair() {
        WifiStateManager wifiStateManager = WifiStateManager.getInstance(getActivity());
        String currentSSID = DevicesUtils.formalizeWiFiSSID(wifiStateManager.getConnectedSSID());
        String targetSSID = mPairData.wifiSSID;
        String dongleSSID = mPairData.getDonglePairApName();
        if (isWifiPairStart()) {
            LogEx.i(TAG, "checkStartWifiPair, already start");
        } else if (mPairResult == RESULT_INIT_DETECT) {
            LogEx.i(TAG, "checkStartWifiPair, still init detect, wait");
        } else if (TextUtils.equals(currentSSID, targetSSID) || TextUtils.equals(currentSSID, dongleSSID)) {
            LogEx.i(TAG, "checkStartWifiPair, realStartWifiPair");
            realStartWifiPair();
        } else {
            if (wifiStateManager.isWifiConnected()) {
                LogEx.i(TAG, "checkStartWifiPair, not connect ori pair ssid");
                showWifiSetting(true, 2, mPairData.wifiSSID);
            } else {
                LogEx.i(TAG, "checkStartWifiPair, not connect wifi");
                showWifiSetting(true, 0, mPairData.wifiSSID);
            }
        }
    }

    /**
     * Creates the controller, which makes isWifiPairStart true from here on. It targets the dongle
     * pairing AP with the formatted MAC and sets the reconnect AP to the configured SSID before
     * starting; setHotelMode and stopPair may later clear that AP with null.
     */
    private void realStartWifiPair() {
        mWifiPairController = PairControllerFactory.createWifiPairController(getActivity());
        mWifiPairController.setTargetDevice(mPairData.getDonglePairApName(), mPairData.newDisplayName, mPairData.getFormatMac());
        mWifiPairController.setTargetNetworkConfiguration(mPairData.wifiSSID, mPairData.wifiSecret, mPairData.wifiSecurity, mPairData.hotelMode);
        mWifiPairController.setReconnectAP(mPairData.wifiSSID);
        mWifiPairController.startPair(mWifiPairCallback);
    }

    /**
     * Debounces Wi-Fi changes. Each event clears all pending messages on mUIHandler and posts a
     * new handler 500 ms later, so only the last change in a burst is handled, on the main looper,
     * by the handler for the current pair mode. Any mode other than 0 or 1 runs neither handler.
     */
    @Override
    public void onWifiChange(final boolean connect) {
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogEx.i(TAG, "onWifiStateChange mCurrentPairMode:" + mCurrentPairMode + " connect:" + connect + " mPairResult:" + mPairResult);
                if (mCurrentPairMode == 1) {
                    showWifiPairWifiSettingView(connect);
                } else if (mCurrentPairMode == 0) {
                    showBlePairWifiSettingView(connect);
                }
            }
        }, 500);
    }

    /**
     * In BLE mode, result 6, result 12 or being on the dongle hotspot all mean hotel mode. On the
     * hotspot it starts DLNA detection at the address from the debug.motou.dongle.ap.ip property
     * or its fixed fallback; otherwise it shows page 3. Being on another network shows page 2.
     * Being on the target network hides the page and, only for result 0, starts the full group
     * scan. Losing Wi-Fi shows page 0 at once, unlike the delayed Wi-Fi-mode path.
     */
    private void showBlePairWifiSettingView(boolean connect) {
        if (connect) {
            String currentSSID = WifiStateManager.getInstance(getActivity()).getConnectedSSID();
            String dongleSSID = mPairData.getDongleHotelName();

            if (mPairResult == 6
                    || mPairResult == 12
                    || TextUtils.equals(currentSSID, dongleSSID)) {
                setHotelMode();
                if (TextUtils.equals(currentSSID, dongleSSID)) {

                    String deviceIP = SysUtils.getProperty("debug.motou.dongle.ap.ip", "192.168.49.1");
                    mPairData.deviceIP = deviceIP;
                    startDLNADetect(mPairData.deviceIP, true);

                    showWifiSetting(false, -1, null);
                    LogEx.i(TAG, "onStateChange blepair hotelMode, connect target succeed");
                } else {
                    showWifiSetting(true, 3, mPairData.getDongleHotelName());
                    LogEx.i(TAG, "onStateChange blepair hotelMode, not connect target");
                }
            } else if (!mPairData.wifiSSID.equals(currentSSID)) {
                showWifiSetting(true, 2, mPairData.wifiSSID);
                LogEx.i(TAG, "onStateChange blepair not connect target");
            } else {
                showWifiSetting(false, -1, null);
                if (mPairResult == 0) {
                    startGroupDetect();
                    showActionView(true);
                }
                LogEx.i(TAG, "onStateChange blepair connect target succeed");
            }
        } else {
            LogEx.i(TAG, "onStateChange blepair wifi not connect");
            showWifiSetting(true, 0, mPairData.wifiSSID);
        }
    }

    /**
     * In Wi-Fi mode, joining the dongle hotspot always wins and starts DLNA detection at the
     * hotspot address. Otherwise the stored result decides. For 0, 11 or 12, being back on the
     * target SSID resets the result to 0 and rescans; any other SSID shows page 2. Result 6 shows
     * page 3, and 103 keeps page 1 up until the phone is on the pairing AP. Any other result
     * starts the controller through checkStartWifiPair if it is not running yet.
     */
    private void showWifiPairWifiSettingView(boolean connect) {
        if (connect) {
            String currentSSID = WifiStateManager.getInstance(getActivity()).getConnectedSSID();
            String hotelName = mPairData.getDongleHotelName();
            if (TextUtils.equals(currentSSID, hotelName)) {
                LogEx.i(TAG, "onStateChange wifipair wifi connect to hotel ssid");
                setHotelMode();

                String deviceIP = SysUtils.getProperty("debug.motou.dongle.ap.ip", "192.168.49.1");
                startDLNADetect(deviceIP, true);

                showWifiSetting(false, -1, null);
                return;
            }

            if (mPairResult == 0
                    || mPairResult == 12
                    || mPairResult == 11) {
                if (TextUtils.equals(mPairData.wifiSSID, currentSSID)) {
                    LogEx.i(TAG, "onStateChange wifipair,CODE_RECEIVE_CONFIGURATION_OK wifi connect to target ssid");
                    mPairResult = 0;
                    startGroupDetect();
                    showWifiSetting(false, -1, null);

                } else {
                    LogEx.i(TAG, "onStateChange wifipair, CODE_RECEIVE_CONFIGURATION_OK,not  connect to target ssid");
                    showWifiSetting(true, 2, mPairData.wifiSSID);
                }
            } else if (mPairResult == 6) {
                LogEx.i(TAG, "onStateChange wifipair hotel mode, not connect target");
                setHotelMode();
                showWifiSetting(true, 3, mPairData.getDongleHotelName());
            } else if (mPairResult == 103) {
                LogEx.i(TAG, "onStateChange wifipair, CODE_CONNECT_DONGLE_TIMEOUT");
                if (!TextUtils.equals(currentSSID, mPairData.getDonglePairApName())) {
                    showWifiSetting(true, 1, mPairData.getDonglePairApName());
                }
            } else {
                if (!isWifiPairStart()) {
                    LogEx.i(TAG, "onStateChange wifipair, pair not start mPairResult:" + mPairResult);
                    checkStartWifiPair();
                }
            }
        } else {
            // On disconnect nothing is shown at once. The not-connected page is scheduled 10
            // seconds later when Wi-Fi is off, when the controller has not started, or when the
            // result is 0 or 6; other results leave the view unchanged.
            if (!WifiStateManager.getInstance(activity()).isWifiEnabled()) {
                LogEx.i(TAG, "onStateChange, wifipair, wifi is close");
                delayShowWifiNotConnect();
            } else if (!isWifiPairStart()) {
                LogEx.i(TAG, "onStateChange, wifipair, wifi not connect, wifi pair is not start");
                delayShowWifiNotConnect();
            } else if (mPairResult == 0
                    || mPairResult == 6) {
                LogEx.i(TAG, "onStateChange, wifipair, not connect, data send ok");
                delayShowWifiNotConnect();
            }
        }
    }

    /**
     * Created on first use by either delay method and shared by both delayed runnables, so
     * showWifiSetting has something to cancel only once one of them has run.
     */
    private Handler mDelayShowHandler;

    /**
     * Removing before reposting keeps a single pending instance, so a second disconnect restarts
     * the 10 second wait instead of queuing another page.
     */
    private void delayShowWifiNotConnect() {
        if (mDelayShowHandler == null) {
            mDelayShowHandler = new Handler(Looper.getMainLooper());
        }
        mDelayShowHandler.removeCallbacks(mDelayWifiNotConnect);
        mDelayShowHandler.postDelayed(mDelayWifiNotConnect, 10000L);
    }

    private void delayShowNotConnectTarget() {
        if (mDelayShowHandler == null) {
            mDelayShowHandler = new Handler(Looper.getMainLooper());
        }
        mDelayShowHandler.removeCallbacks(mDelayShowNotConnectTarget);
        mDelayShowHandler.postDelayed(mDelayShowNotConnectTarget, 10000L);
    }

    /**
     * Points the device address at the debug.motou.dongle.ap.ip system property or its fixed
     * fallback, marks the pair data as hotel mode and clears the Wi-Fi controller's reconnect AP
     * if a controller exists.
     */
    private void setHotelMode() {
        LogEx.i(TAG, "setHotelMode");
        mPairData.deviceIP = SysUtils.getProperty("debug.motou.dongle.ap.ip", "192.168.49.1");
        mPairData.hotelMode = true;
        if (null != mWifiPairController) {
            mWifiPairController.setReconnectAP(null);
        }
    }

    //启动组扫描
    private void startGroupDetect() {
        // The default scan length is 120000 ms, two minutes, used once a configuration result is
        // known.
        startGroupDetect(120000);
    }

    /**
     * Does nothing when the pair data has no deviceMac, so no detect callback arrives either; the
     * scan itself is keyed by deviceName. Callers pass 3000 ms at the start of Wi-Fi pairing and
     * 5000 ms at the start of BLE pairing.
     */
    private void startGroupDetect(int msTimeout) {
        if (TextUtils.isEmpty(mPairData.deviceMac)) {
            return;
        }

        LogEx.i(TAG, "startGroupDetect pairMode:" + (mCurrentPairMode == 0 ? "ble" : "wifi"));
        GroupDetector.getInstance().startDetect(
                mPairData.deviceName, msTimeout, mGroupDetectCallback);
    }

    /**
     * DLNA 设备扫描
     */
    private void startDLNADetect(String deviceIP, boolean fromBle) {
        // An empty IP only stops any running DLNA scan. Otherwise the scan is pinned to that IP
        // with the timeout in milliseconds: a stored 30 becomes 30000 ms, while 0 is replaced in
        // the field by 60 and becomes 60000 ms. Probe discovery for the device name starts only
        // when fromBle is true, as it is for BLE success and for both hotspot branches of the
        // Wi-Fi state handlers.
        LogEx.i(TAG, "startDLNADetect pairMode:" + (mCurrentPairMode == 0 ? "ble" : "wifi")
                + " ip=" + deviceIP + " mDLNADetectTimeout:" + mDLNADetectTimeout);

        if (TextUtils.isEmpty(deviceIP)) {
            DLNADetector.getInstance().stop();
        } else {
            //锁定一个DLNA服务扫描
            if (mDLNADetectTimeout <= 0) {
                mDLNADetectTimeout = 60;
            }
            DLNADetector.getInstance().selectDevice(
                    deviceIP, mPairData.deviceName, mDLNADetectTimeout * 1000,
                    mDLNADetectCallback);
        }

        if (fromBle) {
            //Probe服务发现
            ProbeApiBu.api().startDetect(mPairData.deviceName, 3 * 1000, 500, true, null);
        }
    }

    /**
     * Switch Wi-Fi opens the connection guide with the current pair data, retry calls gotoPair
     * with it, and btn_goto_wifi opens the system Wi-Fi settings.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == com.yunos.tvhelper.ui.dongle.R.id.switch_wifi) {
            DongleConnectGuideActivity.open(getActivity(), mPairData);
        } else if (v.getId() == com.yunos.tvhelper.ui.dongle.R.id.retry) {
            gotoPair(mPairData);
        } else if (v.getId() == com.yunos.tvhelper.ui.dongle.R.id.btn_goto_wifi) {
            DevicesUtils.gotoWifiSetting(getActivity());
        }
    }

    /**
     * Latches after the first navigation, so the several callbacks that call gotoResultPage cannot
     * move to a result state twice.
     */
    private boolean isShowResult = false;

    /**
     * Copies the result and the mode into the pair data for the result page. Code 200 moves to the
     * success state and any other code except RESULT_INIT moves to the failure state. RESULT_INIT
     * does nothing and leaves the latch open for a later call.
     */
    private void gotoResultPage() {
        LogEx.i(TAG, "gotoResultPage, mPairResult:" + mPairResult + " pairMode:" + mCurrentPairMode);
        if (!isShowResult) {
            mPairData.resultReason = mPairResult;
            mPairData.pairMode = mCurrentPairMode;
            if (mPairResult == 200) {
                moveToState(IPairPageManager.State.pair_result_succeed, mPairData);
                isShowResult = true;
            } else if (mPairResult != RESULT_INIT) {
                moveToState(IPairPageManager.State.pair_result_fail, mPairData);
                isShowResult = true;
            }
        }
    }

    /**
     * Clearing the field makes any repeated call after the first do nothing.
     */
    private void dismissBackPressDialog() {
        if (null != backPressDlg) {
            backPressDlg.dismissIf();
            backPressDlg = null;
        }
    }

    /**
     * Acts only when the banner holds an AnimationDrawable. A missing view, a null drawable or any
     * other drawable type is ignored.
     */
    private void startAnim(boolean isStart) {
        if (bannerIV == null || bannerIV.getDrawable() == null || !(bannerIV.getDrawable() instanceof AnimationDrawable)) {
            return;
        }

        if (isStart) {
            ((AnimationDrawable) bannerIV.getDrawable()).start();
        } else {
            ((AnimationDrawable) bannerIV.getDrawable()).stop();
        }
    }

    private void showActionView(boolean isShow) {
        if (actionLayout != null) {
            actionLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every call, hiding included, first cancels both delayed not-connected pages, so an older
     * timer cannot reopen the page after a newer decision. Showing replaces the child fragment
     * with a new settings fragment whose arguments are the pair data plus the page type and target
     * SSID. commitAllowingStateLoss lets this run from callbacks after state is saved, and
     * exceptions are only printed.
     */
    private void showWifiSetting(boolean isShow, int pageType, @Nullable String targetSSID) {
        if (mDelayShowHandler != null) {
            mDelayShowHandler.removeCallbacks(mDelayShowNotConnectTarget);
            mDelayShowHandler.removeCallbacks(mDelayWifiNotConnect);
        }
        if (wifiSettingView == null) {
            return;
        }
        wifiSettingView.setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (isShow) {
            try {
                DonglePairWifiSettingFragment pairWifiSettingFragment = new DonglePairWifiSettingFragment();
                Bundle bundle = new Bundle();
                mPairData.saveBundle(bundle);
                bundle.putInt("type", pageType);
                bundle.putString("target", targetSSID);
                pairWifiSettingFragment.setArguments(bundle);
                getChildFragmentManager().beginTransaction().replace(com.yunos.tvhelper.ui.dongle.R.id.wifi_setting, pairWifiSettingFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While the fragment is active, back is consumed and the interrupt-confirmation dialog is
     * shown instead; otherwise back is left to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (isActive()) {
            showExitDialog(false);
            return true;
        }
        return false;
    }

    /**
     * The scan action asks for the same confirmation, but confirming opens the QR scanner and
     * finishes the activity.
     */
    @Override
    protected void onClickScan() {
        showExitDialog(true);
    }

    /**
     * Replaces any open dialog with a new one that touching outside cannot close. Confirm either
     * opens the QR scanner and finishes the activity, or calls gotoPair, depending on startQrcode;
     * cancel only closes the dialog. Nothing is shown when no activity is attached.
     */
    private void showExitDialog(final boolean startQrcode) {
        dismissBackPressDialog();

        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        backPressDlg = new DongleAppDlg();
        backPressDlg.setCaller(activity);
        backPressDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        backPressDlg.dlgView()
                .hideTitle()
                .setMsg(getString(com.yunos.tvhelper.ui.dongle.R.string.dongle_tip_interrupt_connect))
                .btns()
                .reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, com.yunos.tvhelper.ui.dongle.R.string.dongle_dlg_confirm, null)
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, com.yunos.tvhelper.ui.dongle.R.string.dongle_dlg_cancel, null)
                .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                    @Override
                    public void onDlgBtnClicked(DlgBtnsView dv, DlgDef.DlgBtnId btnId, Object userArg) {
                        if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                            if (startQrcode) {
                                if (getActivity() == null) {
                                    return;
                                }
                                DongleStarter.openQrcode((BaseActivity) getActivity());
                                getActivity().finish();
                            } else {
                                gotoPair(mPairData);
                            }
                        }

                        dismissBackPressDialog();
                    }
                })
                .doInflate();

        backPressDlg.showAsPopup();
    }

    /**
     * Closes the confirmation dialog when the fragment leaves its host activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dismissBackPressDialog();
    }

    /**
     * Committed in onActivityCreated and the only caller of startAutoPair: a grant starts pairing,
     * and a refusal calls gotoPair instead.
     */
    private UiAppDef.IPermissionReq mLocationPermissionReq = new UiAppDef.IPermissionReq() {

        @Override
        public String getExpectedPermission() {
            return "android.permission.ACCESS_COARSE_LOCATION";
        }

        @Override
        public String getPermissionDescription() {
            return getResources().getString(R.string.permission_msg_pair_location);
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean result, Object... what) {
            if (result) {
                startAutoPair(mPairData);
            } else {
                //用户未给授予定位权限
                gotoPair(mPairData);
            }
        }
    };


    /**
     * Destroys whichever controllers exist. When the phone is on a dongle-named network, the Wi-Fi
     * controller's reconnect AP is cleared before it is destroyed.
     */
    private void stopPair() {
        LogEx.i(TAG, "stopPair");
        if (mBlePairController != null) {
            mBlePairController.destroy();
        }
        if (null != mWifiPairController) {
            if (DevicesUtils.isDongleName(WifiStateManager.getInstance(activity()).getConnectedSSID())) {
                //当前连接状态是dongle热点, 清空reconnect AP
                mWifiPairController.setReconnectAP(null);
            }

            mWifiPairController.destroy();
        }
    }

    /**
     * Tears down everything the page started: the controllers, the not-found dialog, the DLNA,
     * group and Probe scans, which are shared singletons, the Wi-Fi listener, the banner animation
     * and any pending debounced Wi-Fi change.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogEx.i(TAG, "onDestroy");
        stopPair();
        if (mNotFindDlg != null) {
            mNotFindDlg.dismissIf();
            mNotFindDlg = null;
        }
        DLNADetector.getInstance().stop();
        GroupDetector.getInstance().stop();
        ProbeApiBu.api().stopDetect();

        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(this);
        startAnim(false);
        mUIHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Main-looper handler used only for the 500 ms Wi-Fi debounce; onWifiChange and onDestroy
     * clear all of its messages.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    @Override
    protected boolean showBarScan() {
        return true;
    }
}
