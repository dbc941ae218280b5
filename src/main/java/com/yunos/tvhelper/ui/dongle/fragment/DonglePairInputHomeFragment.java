/*
 * Lets the user pick the Wi-Fi network a dongle should join while pairing at home. Once the view
 * exists, DongleBleHotelPairPreManager fetches dongle info and its callbacks fill the shared
 * pairData (device name, AP credentials). The fragment then shows either the Wi-Fi list the dongle
 * reports or, for a dongle without BLE Wi-Fi support, the phone's current network. Picking a
 * network or tapping start opens a password popup when one is needed, then HomePairStepPopup,
 * whose result moves the page manager to a success or hotel-fail state. A QR scan can switch to
 * another dongle, Bluetooth turning off restarts pairing, and phone Wi-Fi changes refresh the SSID
 * and security.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiSecurityUtil;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.share.util.AppUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.aop.assist.tools.WifiInfo;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.dongle.DongleAppDlg;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.data.WifiData;
import com.yunos.tvhelper.ui.dongle.data.WifiListAdapter;
import com.yunos.tvhelper.ui.dongle.data.WifiListener;
import com.yunos.tvhelper.ui.dongle.pair.DongleBleHotelPairPreManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;
import com.yunos.tvhelper.ui.dongle.popup.HomePairStepPopup;
import com.yunos.tvhelper.ui.dongle.popup.WifiPsdPopup;
import com.yunos.tvhelper.ui.dongle.utils.DongleStarter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DonglePairInputHomeFragment extends DongleBaseFragment {
    private static final String TAG = "DonglePairHotel";
    /**
     * Kept in a field so the dialog's button handler can dismiss it and clear the reference.
     */
    private DongleAppDlg mDlg;
    private TextView mDongleNameView;
    private RecyclerView mRecyclerView;
    private View mWifiSettingView;
    private TextView mOldWifiSsid;
    private TextView mBntStartPair;
    private WifiListAdapter mAdapter;
    private HomePairStepPopup mHomePairStepPopup;
    /**
     * Latest list reported by the dongle; the adapter reads it through
     * mWifiListener.onGetSsidList.
     */
    private List<WifiData> mWifiDataList;
    /**
     * Last phone connection recorded by mWifiStateListener. It stays null until the first change
     * event that has a valid SSID.
     */
    private android.net.wifi.WifiInfo mWifiInfo;
    private View mWifiLoadingView;
    DongleBleHotelPairPreManager mDongleBleWifiManager;
    /**
     * Stays false until onDongleSupportBleWifi reports. openPairDlg reads it to decide whether
     * hotel mode is turned off.
     */
    private boolean isSupportBleWifi;
    private BroadcastReceiver mBTStatusReceive;
    /**
     * Shared pairing state from getPairData. Callbacks, listeners and popups all write into it,
     * and it is passed on to moveToState.
     */
    private PairData pairData;
    /**
     * Work that touches views is posted here so it runs on the main thread. onDestroyView clears
     * its queue.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private DongleBleHotelPairPreManager.DongleInfoCallBack mDongleInfoCallBack = new DongleBleHotelPairPreManager.DongleInfoCallBack() {
        @Override
        public void onDeviceName(String deviceName) {
            // Only stores the name and touches no view, so it is not posted.
            updateDongleName(deviceName);
        }

        @Override
        public void onWifiInfo(final List<WifiData> wifiDataList) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateWifiList(wifiDataList);
                }
            });
        }

        @Override
        public void onApInfo(final String apSsid, final String apSecret, final String disPlayName) {
            // The AP credentials are stored at once; only the view update is posted.
            pairData.apSsid = apSsid;
            pairData.apSecret = apSecret;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateDongelDisplayName(disPlayName);
                }
            });
        }

        @Override
        public void onDongleSupportBleWifi(final boolean support) {
            // handleOldPair runs before the flag is stored, so the old-pair screen is built while
            // isSupportBleWifi still holds its previous value.
            if (!support) {
                // 当前 dongle 不支持酒店模式，走原始配对
                handleOldPair();
            }
            isSupportBleWifi = support;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dongle_pair_input_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        updateTitle(getContext().getString(R.string.dongle_select_network));
        // pairData must be assigned before the manager starts, because its callbacks write into
        // it.
        pairData = getPairData();
        mDongleBleWifiManager = new DongleBleHotelPairPreManager(getContext(), mDongleInfoCallBack);
        mDongleBleWifiManager.startFechtDongleInfo("");
        // Registered here and unregistered in onDestroyView.
        WifiStateManager.getInstance(getContext()).registerWifiStateListener(mWifiStateListener);
    }

    private void initUI(View view) {
        mDongleNameView = (TextView) view.findViewById(R.id.tv_dongle_name);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_dongle_wifi_list);
        mWifiSettingView = view.findViewById(R.id.ll_wifi_change_view);
        mOldWifiSsid = (TextView) view.findViewById(R.id.tv_old_current_connect_ssid);
        mBntStartPair = (TextView) view.findViewById(R.id.tv_start_pair);
        mBntStartPair.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.tv_old_switch_wifi).setOnClickListener(mOnClickListener);
        mWifiLoadingView = view.findViewById(R.id.ll_wifi_loading_view);
    }

    private void updateDongleName(String deviceName) {
        pairData.deviceName = deviceName;
    }

    private void updateDongelDisplayName(String displayName) {
        // Posted callbacks can run after the fragment is no longer active or attached, so the view
        // update is skipped in that case.
        if (isActive() && getContext() != null) {
            String displayString = String.format(getContext().getString(R.string.dongle_display_name), displayName);
            mDongleNameView.setText(displayString);
        }
    }

    private void updateDongleInfo(String deviceName, String displayName) {
        updateDongelDisplayName(displayName);

        // The condition reduces to "stored name is null or differs". For example, if "motouA" is
        // stored and "motouB" is scanned, the fetch restarts for the new dongle and the loading
        // view comes back. A repeated scan of the same dongle only updates the displayed name.
        if ((pairData.deviceName == null) || ((pairData.deviceName != null) && !pairData.deviceName.equals(deviceName))) {
            // 对应的 dongle 名称变化了
            mDongleBleWifiManager.stop();
            mDongleBleWifiManager.startFechtDongleInfo(deviceName);
            resetPairInfoShow();
        }
        pairData.deviceName = deviceName;
        pairData.displayName = displayName;
    }

    /**
     * Shows the loading view until updateWifiList or handleOldPair replaces it.
     */
    private void resetPairInfoShow() {
        mWifiLoadingView.setVisibility(View.VISIBLE);
        mWifiSettingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    private void updateWifiList(List<WifiData> wifiDataList) {
        mWifiLoadingView.setVisibility(View.INVISIBLE);
        mWifiSettingView.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Must be set before the adapter is created, because the adapter pulls the list through
        // onGetSsidList.
        this.mWifiDataList = wifiDataList;
        mAdapter = new WifiListAdapter(mWifiListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(LegoApp.ctx(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(LegoApp.ctx().getResources().getDrawable(R.drawable.divider_default));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered in onActivityCreated and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBTStatusReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // A missing extra reads as 0, which is not STATE_OFF, so it is ignored.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
                        // 蓝牙断开
                        uiHandler.removeCallbacksAndMessages(null);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                restart();
                            }
                        });
                    }
                }
            }
        };
        getActivity().registerReceiver(mBTStatusReceive, filter);
    }

    /**
     * click switch wifi button  打开手机wifi切换对话框
     */
    private void showSwitchWifiDlg() {
        mDlg = new DongleAppDlg();
        mDlg.setCaller(activity());

        mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        mDlg.dlgView().hideTitle()
                .setMsg(getString(R.string.dongle_switch_wifi_tips))
                .btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_switch_wifi_confirm, null)
                .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                    @Override
                    public void onDlgBtnClicked(DlgBtnsView v, DlgDef.DlgBtnId btnId, Object param) {
                        if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                            gotoWifiSetting();
                        }

                        // Whichever button was pressed, the dialog is closed and the field
                        // cleared.
                        if (mDlg != null) {
                            mDlg.dismissIf();
                            mDlg = null;
                        }
                    }
                })
                .doInflate();
        mDlg.showAsPopup();
    }

    private void gotoWifiSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            // If the plain settings action fails, the settings activity is targeted by class name.
            // If that also fails, the error is ignored and nothing opens.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                intent.setClassName("com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
                startActivity(intent);
            } catch (Exception ee) {
            }
        }
    }

    /**
     * 不支持酒店模式的dongle，原始处理
     */
    private void handleOldPair() {
        // Can be reached from a BLE callback after the fragment is no longer active.
        if (!isActive()) {
            return;
        }

        mRecyclerView.setVisibility(View.GONE);
        mWifiSettingView.setVisibility(View.VISIBLE);
        mWifiLoadingView.setVisibility(View.GONE);

        String wifiDisplayName;
        // When the phone has no Wi-Fi, a "disabled" label is shown and pairData.wifiSSID keeps its
        // previous value.
        if (!WifiStateManager.getInstance(getContext()).isWifiConnected()) {
            wifiDisplayName = getContext().getString(R.string.dongle_wifi_disable);
        } else {
            wifiDisplayName = WifiStateManager.getInstance(getContext()).getConnectedSSID();
            pairData.wifiSSID = wifiDisplayName;
        }

        updateDongelDisplayName(getDongleDisplayName(pairData.deviceName));
        mOldWifiSsid.setText(wifiDisplayName);

        // Security is read even when no network is connected.
        pairData.wifiSecurity = WifiStateManager.getInstance(getContext()).getWifiSecurity();
    }

    public String getDongleDisplayName(String deviceName) {
        // Strips the first five characters and adds the prefix from resources. For example,
        // "motou12AB" becomes the prefix followed by "12AB". A name shorter than five characters,
        // or a missing context, gives "".
        if (deviceName == null || deviceName.length() < "motou".length()) {
            return "";
        } else {
            int prefix_len = "motou".length();
            String displaySSID = "";
            if (getContext() != null) {
                displaySSID = getContext().getResources().getString(R.string.dongle_display_name_prefix) + deviceName.substring(prefix_len);
            }

            return displaySSID;
        }
    }

    private void openInputSecretDlg() {
        // The popup shows pairData.wifiSSID. Its onOk stores the password and goes on to
        // openPairDlg.
        WifiPsdPopup wifiPsdPopup = new WifiPsdPopup(pairData.wifiSSID, mPsdCallback);
        wifiPsdPopup.setCaller(getActivity());

        PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
        opt.mCloseOnTouchOutside = false;
        wifiPsdPopup.prepare(opt);
        wifiPsdPopup.showAsPopup();
    }

    private void openPairDlg() {
        // The BLE info fetch is stopped before pairing begins.
        mDongleBleWifiManager.stop();
        // Hotel mode is only forced off here; when BLE Wi-Fi is supported, the existing value is
        // kept.
        if (!isSupportBleWifi) {
            pairData.hotelMode = false;
        }
        // The popup is built once and reused on later attempts.
        if (null == mHomePairStepPopup) {
            mHomePairStepPopup = new HomePairStepPopup(pairData, mPopupCallback);
            mHomePairStepPopup.setCaller(getActivity());
            PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
            opt.mCloseOnTouchOutside = false;
            mHomePairStepPopup.prepare(opt);
        }

        // If the popup is already showing, for example after a retry with a new password, its
        // connect display is reset instead of opening it again.
        if (mHomePairStepPopup.getPopupStat() != PopupDef.PopupStat.SHOW) {
            mHomePairStepPopup.showAsPopup();
        } else {
            mHomePairStepPopup.resetConnectShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void restart() {
        // Restarts pairing with the current pairData.
        gotoPair(pairData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The manager exists only once onViewCreated has run.
        if (mDongleBleWifiManager != null) {
            mDongleBleWifiManager.stop();
        }

        // Drops pending posts so they cannot touch views that have been torn down.
        uiHandler.removeCallbacksAndMessages(null);
        WifiStateManager.getInstance(getContext()).unregisterWifiStateListener(mWifiStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if onActivityCreated has run.
        if (mBTStatusReceive != null) {
            getActivity().unregisterReceiver(mBTStatusReceive);
        }
    }

    @Override
    protected boolean showBarScan() {
        return true;
    }

    @Override
    protected boolean showBarFaq() {
        return false;
    }

    @Override
    protected void onClickScan() {
        // The scan result is handled by mQrCallback.
        DongleStarter.openQrcodeForDongleInfo(activity(), mQrCallback);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_old_switch_wifi) {
                showSwitchWifiDlg();
            } else if (id == R.id.tv_start_pair) {
                // The "not connected" check only applies once a connection has been recorded.
                // While mWifiInfo is null, the code goes on to the password or pairing step.
                if ((mWifiInfo != null) && !StrUtil.isValidStr(WifiInfo.getSSID(mWifiInfo))) {
                    // 当前手机WIFI没有连接，跳转出去重新链接
                    showSwitchWifiDlg();
                } else {
                    // A non-zero security value means the network is secured. With no stored
                    // secret, a password is asked for first.
                    if (!StrUtil.isValidStr(pairData.wifiSecret) && (WifiStateManager.getInstance(getContext()).getWifiSecurity() != 0)) {
                        // 没密码，需要弹框输密码
                        openInputSecretDlg();
                    } else {
                        openPairDlg();
                    }
                }
            }
        }
    };

    private IUiApi_trunk.QrCodeCallback mQrCallback = new IUiApi_trunk.QrCodeCallback() {
        @Override
        public void onResult(String url) {
            if (!StrUtil.isValidStr(url)) {
                return;
            }
            try {
                // The URL is decoded before parsing. For a link ending in "?a=X&b=Y", X is taken
                // as the device name and Y as the display name. An encoding error or bad argument
                // is only logged.
                Uri data = Uri.parse(URLDecoder.decode(url, "utf-8"));
                String deviceNme = data.getQueryParameter("a");
                String displayName = data.getQueryParameter("b");
                updateDongleInfo(deviceNme, displayName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * The network the user last picked; the adapter reads it back through onGetCurrentSsid.
     */
    private WifiData mCurrentWifData = null;
    private WifiListener mWifiListener = new WifiListener() {
        @Override
        public List<WifiData> onGetSsidList() {
            return mWifiDataList;
        }

        @Override
        public WifiData onGetCurrentSsid() {
            return mCurrentWifData;
        }

        @Override
        public void onSelectSsid(WifiData data) {
            mCurrentWifData = data;
            pairData.wifiSSID = data.ssid;
            // The secret is cleared so a password typed for a previously picked network is not
            // sent with this one.
            pairData.wifiSecret = "";
            pairData.wifiSecurity = data.secure;

            // An open network (secure 0) goes straight to pairing; any other value asks for a
            // password first.
            if (data.secure == 0) {
                openPairDlg();
            } else {
                openInputSecretDlg();
            }
        }
    };

    private WifiPsdPopup.PsdCallback mPsdCallback = new WifiPsdPopup.PsdCallback() {

        @Override
        public void onOk(String psd) {
            pairData.wifiSecret = psd;
            openPairDlg();
        }

        @Override
        public void onCancel() {
        }
    };

    private HomePairStepPopup.PopupPairCallback mPopupCallback = new HomePairStepPopup.PopupPairCallback() {
        @Override
        public void onPairSuccess() {
            // The pair result can arrive after the fragment is no longer active, and then no state
            // change is made.
            if (!isActive()) {
                return;
            }
            moveToState(IPairPageManager.State.pair_result_succeed, pairData);
        }

        @Override
        public void onPairFailed() {
            if (!isActive()) {
                return;
            }
            moveToState(IPairPageManager.State.pair_hotel_fail, pairData);
        }

        @Override
        public void onPairFailedPsd() {
            // A wrong password reopens the password prompt. Its onOk calls openPairDlg, which
            // reuses the popup if it is still showing.
            openInputSecretDlg();
        }
    };

    private WifiStateManager.WifiStateListener mWifiStateListener = new WifiStateManager.WifiStateListener() {
        @Override
        public void onWifiChange(boolean success) {
            WifiManager wifiManager = (WifiManager) AppUtil.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo connectInfo = WifiStateManager.getInstance(getActivity()).getWifiInfo();
            String connectedSsid = (connectInfo == null ? "" : WifiInfo.getSSID(connectInfo));
            // If the phone is still on the last recorded SSID, only the security value is
            // refreshed, and mWifiInfo stays as it is.
            if ((mWifiInfo != null) && WifiInfo.getSSID(mWifiInfo).equals(connectedSsid)) {
                pairData.wifiSecurity = WifiSecurityUtil.getCurrentNetworkSecurity(wifiManager, connectInfo);
                return;
            }
            String ssid = DevicesUtils.formalizeWiFiSSID(WifiInfo.getSSID(connectInfo));
            // Events without a valid SSID return early, so mWifiInfo keeps its old value.
            if (!StrUtil.isValidStr(ssid)) {
                return;
            }
            LogEx.e("", "onWifiStateChange wifiState:" + success + " ssid:" + ssid);

            if (!success && !StrUtil.isValidStr(ssid)) {
                // no wifi
                mOldWifiSsid.setText(getString(R.string.dongle_wifi_disable));
            } else if (!isSupportBleWifi) {
                // old pair
                mOldWifiSsid.setText(ssid);
                pairData.wifiSSID = ssid;
                pairData.wifiSecurity = WifiSecurityUtil.getCurrentNetworkSecurity(wifiManager, connectInfo);
            }
            // Recorded so that the next event for the same SSID takes the early return above.
            mWifiInfo = connectInfo;
        }
    };
}
