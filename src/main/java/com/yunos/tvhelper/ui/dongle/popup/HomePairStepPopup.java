/*
 * Drives a three-step pairing of a device and shows its progress. When the popup is shown, a BLE
 * pair controller is started with the target device and network settings. A successful pair starts
 * a chain of handler-posted runnables: turn on Wi-Fi if needed, join the chosen network, run a
 * portal login check, then poll the DLNA detection status. The shared fields mPairStep,
 * mPairResult, mPairedIp and mDlnaStatus carry state between these callbacks. If pairing or
 * detection fails in the fallback cases, ApPsdPopup asks for the device access point password, and
 * the same connect loop restarts toward that network. Dismissal cancels every posted runnable and
 * drops the controller.
 */
package com.yunos.tvhelper.ui.dongle.popup;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.share.util.SysUtils;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.probe.api.ProbeApiBu;
import com.taobao.motou.probe.api.ProbePublic;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.DLNADetector;
import com.yunos.tvhelper.ui.dongle.pair.controller.IBLEPairController;
import com.yunos.tvhelper.ui.dongle.pair.controller.imp.PairControllerFactory;
import com.yunos.tvhelper.ui.dongle.portal.PortalWifiChecker;
import com.yunos.tvhelper.ui.dongle.utils.WifiAutoConnectManager;
import com.yunos.tvhelper.ui.dongle.view.PairStepView;

public class HomePairStepPopup extends PopupBase {
    private enum PairStep {
        OPEN_AP,
        CONNECT_AP,
        CONNECT_CERTIFY,
        FINSH,
    }

    private enum DLNASTATUS {
        START,
        SUCCESS,
        FAIL,
    }


    public interface PopupPairCallback {
        void onPairSuccess();

        void onPairFailed();

        void onPairFailedPsd();
    }

    private PairData mPairData;
    private PopupPairCallback mPopupCallback;
    private PairStepView mPairStepView_1, mPairStepView_2, mPairStepView_3;
    private PairStep mPairStep = PairStep.OPEN_AP;
    private IBLEPairController mBlePairController;
    private WifiAutoConnectManager mWifiAutoConnectManager;
    private ApPsdPopup mApsPopup;
    private String mPairedIp;
    private int mPairResult;
    private int mDLNADetectTimeout;
    private DLNASTATUS mDlnaStatus;


    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The layout is attached straight into viewGroup, and null is returned instead of the
        // inflated root.
        layoutInflater.inflate(R.layout.dongle_home_pairing_layout, viewGroup, true);
        return null;
    }

    @Override
    protected void onContentViewCreated(LayoutInflater layoutInflater, View contentView) {
        initUI(contentView);
        initData();
    }

    @Override
    protected void onPopupShow() {
        super.onPopupShow();
        // startHomePair updates the step views and the connect runnables use
        // mWifiAutoConnectManager, so this relies on onContentViewCreated having run initUI and
        // initData first.
        startHomePair(mPairData);
    }

    /**
     * pairData must be non-null, because initUI reads hotelMode and every later step reads or
     * writes its fields.
     */
    public HomePairStepPopup(PairData pairData, PopupPairCallback pairCallback) {
        mPairData = pairData;
        mPopupCallback = pairCallback;
    }

    private void initUI(View contentView) {
        mPairStepView_1 = (PairStepView) contentView.findViewById(R.id.fl_pair_step_1);
        mPairStepView_2 = (PairStepView) contentView.findViewById(R.id.fl_pair_step_2);
        mPairStepView_3 = (PairStepView) contentView.findViewById(R.id.fl_pair_step_3);

        mPairStepView_1.setRetryCallback(mRetryCallback);
        mPairStepView_2.setRetryCallback(mRetryCallback);
        mPairStepView_3.setRetryCallback(mRetryCallback);
        // Only the step descriptions differ between hotel and home mode; the views and the pairing
        // flow are the same.
        if (mPairData.hotelMode) {
            mPairStepView_1.setStepDesc("1", mCaller.getString(R.string.dongle_hotel_pair_1));
            mPairStepView_2.setStepDesc("2", mCaller.getString(R.string.dongle_hotel_pair_2));
            mPairStepView_3.setStepDesc("3", mCaller.getString(R.string.dongle_hotel_pair_3));
        } else {
            mPairStepView_1.setStepDesc("1", mCaller.getString(R.string.dongle_home_pair_1));
            mPairStepView_2.setStepDesc("2", mCaller.getString(R.string.dongle_home_pair_2));
            mPairStepView_3.setStepDesc("3", mCaller.getString(R.string.dongle_home_pair_3));
        }
    }

    void initData() {
        final WifiManager wifiService = (WifiManager) mCaller.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiAutoConnectManager = new WifiAutoConnectManager(mCaller, wifiService);
    }

    private void startHomePair(PairData pairData) {
        // A new controller is created on every call, including from resetConnectShow. The dismiss
        // handler nulls this field, which the success callback uses as its "still active" check.
        mBlePairController = PairControllerFactory.createBLEPairController(mCaller);
        mBlePairController.setTargetDevice(pairData.deviceName);
        mBlePairController.setTargetNetworkConfiguration(pairData.wifiSSID, pairData.wifiSecret,
                pairData.wifiSecurity, pairData.hotelMode);
        mBlePairController.startPair(mBlePairCallback);
        // At this point mPairStep is OPEN_AP, so step 1 shows as started and steps 2 and 3 as not
        // yet begun.
        updatePairStepUI();
    }

    private IBLEPairController.Callback mBlePairCallback = new IBLEPairController.Callback() {
        @Override
        public void onPairSucceed(int pairResult, String ip, int detectTimeout) {
            LogEx.i("", "onPairSucceed result " + pairResult + " ip:" + ip + "detectTimeout:" + detectTimeout);
            // A null controller means the popup was dismissed, so a late success is ignored.
            if (mBlePairController == null) {
                return;
            }
            mPairResult = pairResult;
            // The detection timeout is floored at 60 seconds: a reported 45 becomes 60, while 90
            // stays 90.
            if (detectTimeout < 60) {
                mDLNADetectTimeout = 60;
            } else {
                mDLNADetectTimeout = detectTimeout;
            }
            mPairData.deviceIP = ip;
            mPairedIp = ip;
            // With Wi-Fi on, step 2 is shown at once and the first connect attempt follows 1 s
            // later. Otherwise the open-Wi-Fi loop runs first and posts the connect runnable
            // itself once Wi-Fi is up.
            if (WifiStateManager.getInstance(mCaller).isWifiEnabled()) {
                LegoApp.handler().post(mOpenApRunnable);
                LegoApp.handler().postDelayed(mConnectWifiRunnable, 1000);
            } else {
                LegoApp.handler().postDelayed(mOpenWifiRunnable, 1000);
            }
        }

        @Override
        public void onPairFail(int pairResult, Exception e) {
            LogEx.i("", "onPairSucceed reason:" + pairResult);
            // Result 3 only marks step 1 as an error and leaves the popup open; results other than
            // 0 and 3 report failure and close.
            if (pairResult == 3) {
                mPairStepView_1.setStatus(PairStepView.STEP_STATUS.ERROR);
            } else if (pairResult == 0) {
                // fall back to connecting to the device's own access point
                mPairResult = 6;
                showInputApPsdDlg();
            } else {
                mPopupCallback.onPairFailed();
                dismissIf();
            }
        }
    };

    private void showInputApPsdDlg() {
        // The dialog is created once and reused; it cannot be closed by touching outside it. The
        // SHOW check keeps a repeated failure from showing it twice.
        if (mApsPopup == null) {
            mApsPopup = new ApPsdPopup(mPairData.deviceName, mApPsdCallback);
            mApsPopup.setCaller(mCaller);
            PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
            opt.mCloseOnTouchOutside = false;
            mApsPopup.prepare(opt);
        }
        if (mApsPopup.getPopupStat() != PopupDef.PopupStat.SHOW) {
            mApsPopup.showAsPopup();
        }
    }

    private ApPsdPopup.ApPsdCallback mApPsdCallback = new ApPsdPopup.ApPsdCallback() {
        @Override
        public void onOk(String psd) {
            // In access point mode, the network to join is named after the device, and the device
            // address comes from a system property, falling back to its built-in default.
            // mPairResult is already 6 here, so the connect runnable picks these AP fields.
            mPairData.apSsid = mPairData.deviceName;
            mPairData.apSecret = psd;
            mPairData.deviceIP = SysUtils.getProperty("debug.motou.dongle.ap.ip", "192.168.49.1");
            mPairedIp = mPairData.deviceIP;
            LegoApp.handler().postDelayed(mConnectWifiRunnable, 1000);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Steps before the current one show DONE, the current one START and later ones INIT; FINSH
     * marks all three DONE.
     */
    private void updatePairStepUI() {
        if (mPairStep == PairStep.OPEN_AP) {
            mPairStepView_1.setStatus(PairStepView.STEP_STATUS.START);
            mPairStepView_2.setStatus(PairStepView.STEP_STATUS.INIT);
            mPairStepView_3.setStatus(PairStepView.STEP_STATUS.INIT);
        } else if (mPairStep == PairStep.CONNECT_AP) {
            mPairStepView_1.setStatus(PairStepView.STEP_STATUS.DONE);
            mPairStepView_2.setStatus(PairStepView.STEP_STATUS.START);
            mPairStepView_3.setStatus(PairStepView.STEP_STATUS.INIT);
        } else if (mPairStep == PairStep.CONNECT_CERTIFY) {
            mPairStepView_1.setStatus(PairStepView.STEP_STATUS.DONE);
            mPairStepView_2.setStatus(PairStepView.STEP_STATUS.DONE);
            mPairStepView_3.setStatus(PairStepView.STEP_STATUS.START);
        } else if (mPairStep == PairStep.FINSH) {
            mPairStepView_1.setStatus(PairStepView.STEP_STATUS.DONE);
            mPairStepView_2.setStatus(PairStepView.STEP_STATUS.DONE);
            mPairStepView_3.setStatus(PairStepView.STEP_STATUS.DONE);
        }
    }

    private Runnable mOpenApRunnable = new Runnable() {
        @Override
        public void run() {
            mPairStep = PairStep.CONNECT_AP;
            updatePairStepUI();
        }
    };

    /**
     * Counts attempts to turn Wi-Fi on. It is reset to 0 once Wi-Fi is found enabled.
     */
    int openWifiCount = 0;
    private Runnable mOpenWifiRunnable = new Runnable() {
        @Override
        public void run() {
            // The step is advanced only if it is still OPEN_AP, so repeated runs do not refresh
            // the UI again.
            if (mPairStep.ordinal() < PairStep.CONNECT_AP.ordinal()) {
                mPairStep = PairStep.CONNECT_AP;
                updatePairStepUI();
            }

            // Starting from 0, runs with count 0, 1, 2 and 3 each call openWifi and repost after 2
            // s. A run at count 4 posts nothing more, so at most four openWifi calls are made
            // before the loop ends.
            if (openWifiCount <= 3) {
                if (WifiStateManager.getInstance(mCaller).isWifiEnabled()) {
                    openWifiCount = 0;
                    LegoApp.handler().postDelayed(mConnectWifiRunnable, 1000);
                } else {
                    if (!WifiStateManager.getInstance(mCaller).isWifiEnabled()) {
                        WifiStateManager.getInstance(mCaller).openWifi();
                    }
                    openWifiCount++;
                    LegoApp.handler().postDelayed(mOpenWifiRunnable, 2000);
                }
            }
        }
    };


    private Runnable mConnectWifiRunnable = new Runnable() {
        @Override
        public void run() {
            // This flag decides whether the runnable reposts itself every 2 s. Only a matching
            // SSID clears it, so the loop continues until the device's network is joined or the
            // popup is dismissed.
            boolean mNeedRetry = true;
            String connectSsid, connectPwd;

            // result 2: device joined the home wifi; otherwise connect to the device's access point
            if (mPairResult == 2) {
                connectSsid = mPairData.wifiSSID;
                connectPwd = mPairData.wifiSecret;
            } else {
                connectSsid = mPairData.apSsid;
                connectPwd = mPairData.apSecret;
            }
            final String currentSsid = WifiStateManager.getInstance(mCaller).getConnectedSSID();
            LogEx.i("", "mConnectWifiRunnable currentSsid:" + currentSsid + " connectSsid:" + connectSsid);
            // Comparing the connected SSID is how the loop learns that the join succeeded;
            // mWifiAutoConnectManager.connect is only asked to try.
            if (currentSsid != null && currentSsid.equals(connectSsid)) {
                // DLNA detection starts as soon as the target network is joined, so detection runs
                // during the 2 s wait before the portal check and while that check is in progress.
                startDLNADetect(mPairedIp, true);
                mNeedRetry = false;
                mPairStep = PairStep.CONNECT_CERTIFY;
                updatePairStepUI();
                LegoApp.handler().postDelayed(mCertifyRunnable, 2000);
            } else {
                mWifiAutoConnectManager.connect(connectSsid, connectPwd);
            }

            if (mNeedRetry) {
                LegoApp.handler().postDelayed(mConnectWifiRunnable, 2000);
            }
        }
    };

    private Runnable mCertifyRunnable = new Runnable() {
        @Override
        public void run() {
            // The portal check must finish before DLNA polling begins; its listener posts the
            // polling task.
            PortalWifiChecker.getInstance().startCheckNeedLogin(mCheckLoginListener);
        }
    };

    private PortalWifiChecker.CheckLoginListener mCheckLoginListener = new PortalWifiChecker.CheckLoginListener() {
        @Override
        public void onLoginCallback(boolean logined) {
            LogEx.i("", "onLoginCallback:" + logined);
            // The logined flag is only logged; polling begins either way.
            LegoApp.handler().post(mDlnaDiscoveryTask);
        }
    };

    private Runnable mDlnaDiscoveryTask = new Runnable() {
        @Override
        public void run() {
            // mDlnaStatus is set by the DLNA detect callbacks, and this task polls it every 2 s. A
            // null status, meaning detection never started, is treated like START and polled
            // again.
            if (mDlnaStatus == DLNASTATUS.SUCCESS) {
                mPairStep = PairStep.FINSH;
                updatePairStepUI();
                mPopupCallback.onPairSuccess();
                dismissIf();
                return;
            } else if (mDlnaStatus == DLNASTATUS.FAIL) {
                LogEx.i("", "dlna not found change to ap mode");
                // Any other queued copy of this task is removed, so polling stops until a new
                // connect cycle starts detection again.
                LegoApp.handler().removeCallbacks(mDlnaDiscoveryTask);
                // Setting 6 makes the next connect attempt target the access point fields that the
                // password dialog's onOk fills in.
                mPairResult = 6;
                mPairedIp = SysUtils.getProperty("debug.motou.dongle.ap.ip", "192.168.49.1");
                showInputApPsdDlg();
            } else {
                LegoApp.handler().postDelayed(mDlnaDiscoveryTask, 2000);
            }
        }
    };

    private PairStepView.RetryCallback mRetryCallback = new PairStepView.RetryCallback() {
        @Override
        public void onPassword() {
            // Only the password retry is forwarded to the opener; connect and certify retries take
            // no action here.
            mPopupCallback.onPairFailedPsd();
        }

        @Override
        public void onConnect() {

        }

        @Override
        public void onCertify() {

        }
    };

    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
        super.onPopupDismissedIf(param);
        // Nulling the controller makes a late onPairSucceed return early at its guard.
        mBlePairController = null;
        mWifiAutoConnectManager.stop();
        PortalWifiChecker.getInstance().removeCheckLoginListener();
        // Each runnable reposts itself or the next one, so all five are removed here; otherwise
        // the loops would keep touching Wi-Fi and views after the popup closes.
        LegoApp.handler().removeCallbacks(mOpenApRunnable);
        LegoApp.handler().removeCallbacks(mOpenWifiRunnable);
        LegoApp.handler().removeCallbacks(mConnectWifiRunnable);
        LegoApp.handler().removeCallbacks(mCertifyRunnable);
        LegoApp.handler().removeCallbacks(mDlnaDiscoveryTask);
    }

    /**
     * Restarts pairing from the first step with the same PairData, creating a fresh controller.
     * Fields such as mPairResult and mDlnaStatus keep their previous values until the new
     * callbacks overwrite them.
     */
    public void resetConnectShow() {
        mPairStep = PairStep.OPEN_AP;
        startHomePair(mPairData);
    }


    private void startDLNADetect(String deviceIP, boolean needProbe) {
        // With an empty IP, the detector is stopped and mDlnaStatus is left unchanged.
        if (TextUtils.isEmpty(deviceIP)) {
            DLNADetector.getInstance().stop();
        } else {
            // The timeout is floored again because the access point path can reach here without
            // onPairSucceed having set it. The field then starts at 0, is raised to 60, and 60000
            // ms is passed to the detector.
            if (mDLNADetectTimeout < 60) {
                mDLNADetectTimeout = 60;
            }
            mDlnaStatus = DLNASTATUS.START;
            LogEx.i("", "startDLNADetect ip:" + deviceIP);
            DLNADetector.getInstance()
                    .selectDevice(deviceIP, mPairData.deviceName, mDLNADetectTimeout * 1000, mDLNADetectCallback);
        }

        // The probe detection runs whenever needProbe is true, independent of whether an IP was
        // given.
        if (needProbe) {
            ProbeApiBu.api().startDetect(mPairData.deviceName, 3000, 500, true, null);
        }
    }

    /**
     * Each outcome sets the status that mDlnaDiscoveryTask polls. It also sends a single probe
     * message carrying the result, addressed to the detected deviceId.
     */
    private DLNADetector.DetectCallback mDLNADetectCallback = new DLNADetector.DetectCallback() {
        @Override
        public void onDetectSucceed(String deviceId, DeviceClient client) {
            LogEx.i("", " detect:detectSucceed");
            mDlnaStatus = DLNASTATUS.SUCCESS;
            ProbeApiBu.api().sendSingleMsg(deviceId, ProbePublic.Message.getDLNAResultMsg(true));
        }

        @Override
        public void onDetectFail(String deviceId) {
            LogEx.i("", " detect:fail:" + deviceId);
            mDlnaStatus = DLNASTATUS.FAIL;
            ProbeApiBu.api().sendSingleMsg(deviceId, ProbePublic.Message.getDLNAResultMsg(false));
        }
    };
}
