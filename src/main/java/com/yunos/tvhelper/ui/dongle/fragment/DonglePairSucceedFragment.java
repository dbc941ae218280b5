/*
 * Shows the final screen after a dongle is paired. It has a done button that is enabled only once
 * DLNA detection finds the paired device, an optional tip to turn Bluetooth back off, and an
 * embedded Wi-Fi prompt that appears when the phone is not on the network the pairing expects.
 * pairData, read in onViewCreated, drives all three parts. Wi-Fi changes arrive through
 * onWifiChange and swap a DonglePairWifiSettingFragment into the wifi_setting container, while
 * Bluetooth state broadcasts toggle the tip. Views are nulled in onDestroyView and the callbacks
 * check them first, so late callbacks do nothing once the view is gone.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.yunos.tvhelper.support.api.IFirstHurlScreenUT;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.dongle.DongleAppDlg;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.DLNADetector;
import com.yunos.tvhelper.ui.dongle.utils.BtUtils;
import com.yunos.tvhelper.ui.dongle.utils.DongleStarter;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;

public class DonglePairSucceedFragment extends DongleBaseFragment implements View.OnClickListener, WifiStateManager.WifiStateListener {

    private static final String TAG = "PairSucceedFragment";

    private ViewGroup wifiSettingView;
    private TextView closeBtBtn;
    private View succeedBtn;

    /**
     * Bound to the main looper, so Bluetooth-driven tip updates are posted onto the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The back-press confirmation currently open, if any; it is kept so that a new one can close
     * the old one first.
     */
    private DongleAppDlg backPressDlg;
    private PairData pairData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout
                .fragment_dongle_pair_succeed_layout, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View root) {
        wifiSettingView = (ViewGroup) root.findViewById(R.id.wifi_setting);
        closeBtBtn = (TextView) root.findViewById(R.id.btn_close_bt);
        succeedBtn = root.findViewById(R.id.btn_succeed);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Back is removed from the parent page's titlebar so the title arrow cannot leave this
        // screen; the back key is handled in onBackPressed.
        PageFragment parent = page(DonglePairContainerFragment.class);
        if (parent != null && parent.titlebar() != null) { // 移除返回
            parent.titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.LEFT_1);
        }

        pairData = getPairData();
        closeBtBtn.setOnClickListener(this);
        String bluetoothDisableTips = getString(R.string.dongle_add_succeed_tips2);
        String keyword = getString(R.string.dongle_add_succeed_tips2_click);
        // The keyword is found inside the tip with indexOf and colored for exactly its length,
        // e.g. a keyword found at index 10 with length 4 colors characters 10 to 13.
        int colorStart = bluetoothDisableTips.indexOf(keyword);
        SpannableStringBuilder style = new SpannableStringBuilder(bluetoothDisableTips);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)), colorStart, colorStart + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        closeBtBtn.setText(style);
        // Shown here for now; onActivityCreated runs after this and replaces it with the adapter's
        // actual state. In both cases showBtTips still hides it unless pairing turned Bluetooth
        // on.
        showBtTips(true);

        succeedBtn.setOnClickListener(this);
        // Stays disabled until detectCallback reports success.
        succeedBtn.setEnabled(false);
        // Looks for the paired device by its IP and name with a limit of 60 * 1000 (60000); the
        // outcome arrives in detectCallback, which enables or disables the done button.
        DLNADetector.getInstance().selectDevice(pairData.deviceIP, pairData.deviceName, 60 * 1000, detectCallback);
        DongleUT.commitPairSucceedEV(pairData);
    }

    @Override
    protected boolean showBarFaq() {
        return false;
    }

    /**
     * Receives the detection outcome; both paths return early once the view has been destroyed,
     * because succeedBtn is then null.
     */
    private DLNADetector.DetectCallback detectCallback = new DLNADetector.DetectCallback() {
        @Override
        public void onDetectFail(String url) {
            Log.i(TAG, "onDetectFail");
            if (succeedBtn == null) {
                return;
            }
            succeedBtn.setEnabled(false);
        }

        @Override
        public void onDetectSucceed(String url, DeviceClient deviceClient) {
            Log.i(TAG, "onDetectSucceed");
            if (succeedBtn == null) {
                return;
            }
            succeedBtn.setEnabled(true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed only in onDestroy.
        WifiStateManager.getInstance(activity()).registerWifiStateListener(this);
    }

    /**
     * Being on the dongle's hotel access point always satisfies the check, but being on the target
     * SSID satisfies it only outside hotel mode. Otherwise the prompt names the hotel AP in hotel
     * mode or the target SSID outside it, and with no connection at all it asks the user to
     * connect. Example: with hotel mode on and the phone on the target SSID, neither match holds,
     * so the hotel-mode prompt appears with hotelAPSSID.
     */
    @Override
    public void onWifiChange(boolean isConnected) {
        if (isConnected) {
            String targetSSID = pairData.wifiSSID;
            String hotelAPSSID = pairData.getDongleHotelName();
            String currentSSID = WifiStateManager.getInstance(getActivity()).getConnectedSSID();

            Log.i(TAG, "onWifiStateChange currentSSID:" + currentSSID + " targetSSID:"
                    + targetSSID + " hotelAPSSID:" + hotelAPSSID+" isHotelMode: " + pairData.hotelMode);

            if (TextUtils.equals(currentSSID, hotelAPSSID)) {
                showWifiSetting(false, -1, null);
            } else if (TextUtils.equals(currentSSID, targetSSID) && !pairData.hotelMode) {
                showWifiSetting(false, -1, null);
            } else {
                if(pairData.hotelMode) {
                    showWifiSetting(true, DonglePairWifiSettingFragment.TYPE_CONNECT_HOTEL_MODE, hotelAPSSID);
                } else {
                    // 非酒店模式且未连接到目标网络，提示连接到目标网络
                    showWifiSetting(true, DonglePairWifiSettingFragment.TYPE_CONNECT_TARGET, targetSSID);
                }
            }
        } else { // 未连接网络
            showWifiSetting(true, DonglePairWifiSettingFragment.TYPE_CHECK_CONNECT, pairData.wifiSSID);
        }
    }


    /**
     * Bluetooth state receiver; it is created and registered on the activity in onActivityCreated
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver mBTStatusReceive;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final IntentFilter btStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBTStatusReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ((BluetoothAdapter.ACTION_STATE_CHANGED).equals(intent.getAction())) {
                    // A missing extra reads as 0, which matches none of the cases, so the tip is
                    // left unchanged.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Only the settled ON and OFF states update the tip; the turning-on and
                    // turning-off states are ignored.
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            uiHandler.removeCallbacks(null);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showBtTips(true);
                                }
                            });

                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            uiHandler.removeCallbacks(null);
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showBtTips(false);
                                }
                            });

                            break;
                    }
                }
            }
        };
        if (getActivity() != null) {
            getActivity().registerReceiver(mBTStatusReceive, btStateFilter);
        }
        // Applies the adapter's current state right away, since the receiver reports only later
        // changes.
        boolean isBtOpen = BtUtils.isBtOpen();
        showBtTips(isBtOpen);

    }

    /**
     * Shows or hides the wifi_setting container. When it is shown, a new
     * DonglePairWifiSettingFragment replaces the previous child every time, carrying pairData plus
     * "type" and "target" so that it can build its text and decide when to hide. Hiding only
     * changes visibility and leaves the child in place.
     */
    private void showWifiSetting(boolean show, int type, String targetName) {
        if (wifiSettingView == null) {
            return;
        }
        wifiSettingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) { // 如果显示，则需要切换状态
            try {
                DonglePairWifiSettingFragment f = new DonglePairWifiSettingFragment();
                Bundle arg = new Bundle();
                pairData.saveBundle(arg);
                arg.putInt("type", type);
                arg.putString("target", targetName);
                f.setArguments(arg);
                // commitAllowingStateLoss lets the swap go through even when a Wi-Fi change
                // arrives after the state was saved; any failure is printed and the prompt stays
                // as it was.
                getChildFragmentManager().beginTransaction().replace(R.id.wifi_setting, f).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The tip is visible only when show is true and pairing recorded that it turned Bluetooth on;
     * a null pairData counts as not turned on.
     */
    private void showBtTips(boolean show) {
        if (closeBtBtn == null) {
            return;
        }
        // 仅当配对时打开过蓝牙才显示关闭蓝牙提示
        boolean isOpenBt = pairData == null ? false : pairData.openBt;
        closeBtBtn.setVisibility(show && isOpenBt ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close_bt) {
            // 关闭蓝牙
            try {
                // Asks the system to turn Bluetooth off through the disable-request action. If
                // that activity cannot be started, the Bluetooth settings screen opens instead,
                // and a failure there too is only printed.
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_DISABLE");
                startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.btn_succeed) {
            // 拉起进行控制
            DongleUT.commitPairPlayEV(pairData.pairMode == 0);
            // pairMode 0 is reported as "bt" and any other value as "wifi", both to DongleUT as a
            // boolean and to the first-hurl-screen event trail.
            IFirstHurlScreenUT hu = SupportApiBu.api().firstHurlScreenUT();
            hu.appendEvent("track_main_control");
            hu.appendEvent(" pair_mode=" + (pairData.pairMode == 0 ? "bt" : "wifi"));
            // Opens video control first, then sets RESULT_OK and finishes the host activity, so
            // the caller learns that pairing ended in success.
            DongleStarter.openVideoControl(activity(), true);

            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the Wi-Fi prompt is visible, back asks for confirmation: confirm finishes the
        // activity, and cancel only closes the dialog. Both branches return true, so the back key
        // never leaves this page on its own.
        if(wifiSettingView != null && wifiSettingView.getVisibility() == View.VISIBLE) { // 当前显示了wifi设定页面
            // Any earlier dialog is closed first, so only one confirmation is open at a time.
            dismissBackPressDialog();

            backPressDlg = new DongleAppDlg();
            backPressDlg.setCaller(activity());
            // Touching outside does not close it, so the user must choose a button.
            backPressDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            backPressDlg.dlgView().hideTitle().setMsg(getString(R.string.dongle_tip_incorrect_connect))
                    .btns().reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                @Override
                public void onDlgBtnClicked(DlgBtnsView dlgBtnsView, DlgDef.DlgBtnId id, Object param) {
                    if (id == DlgDef.DlgBtnId.POSITIVE) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    dismissBackPressDialog();
                }
            }).doInflate();
            backPressDlg.showAsPopup();
            return true;
        }

        return true; // 把这个事件消费掉
    }

    /**
     * Clears the field after dismissing, so later calls do not act on a dialog that is already
     * closed.
     */
    private void dismissBackPressDialog() {
        if(backPressDlg != null) {
            backPressDlg.dismissIf();
            backPressDlg = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the views turns detectCallback, showBtTips and showWifiSetting into no-ops after
        // the view is destroyed.
        wifiSettingView = null;
        closeBtBtn = null;
        succeedBtn = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners were registered through the activity, so they are removed only while it
        // is still attached, and the receiver only if onActivityCreated created it.
        Activity activ = getActivity();
        if (activ != null) {
            WifiStateManager.getInstance(activ).unregisterWifiStateListener(this);
            if (mBTStatusReceive != null) {
                activ.unregisterReceiver(mBTStatusReceive);
            }
        }
    }
}
