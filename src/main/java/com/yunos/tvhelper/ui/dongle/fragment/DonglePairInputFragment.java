/*
 * Collects the Wi-Fi password and an optional new device name for pairing a dongle, then passes
 * the filled PairData on to the pair-action state. Wi-Fi callbacks from WifiStateManager go
 * through updateWifiState, which refreshes the mWifiInfo snapshot and lets updateSSID classify the
 * network into wifiValidState and enable or disable the connect button. startConnect reads that
 * snapshot, writes SSID, secret, security and BSSID into pairData, and asks for confirmation first
 * if the password is empty. Losing Wi-Fi or Bluetooth turning off calls restart, which returns to
 * the pair page.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiSecurityUtil;
import com.taobao.motou.WifiStateManager;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.ToastUtils;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.view.MySwitch;
import com.yunos.tvhelper.ui.dongle.DongleAppDlg;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DongleRenameActivity;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;

public class DonglePairInputFragment extends DongleBaseFragment implements View.OnClickListener, WifiStateManager.WifiStateListener {

    private static final String TAG = "DonglePairInputFragment";
    private EditText wifiKeyEdt;
    private TextView deviceEdt;
    private TextView wifiSSIDTxt;
    private MySwitch hotelSwitch;
    private TextView switchWifiTxt;
    private TextView connectTxt;
    private ImageView pwShowMode;

    private View ssidInvalidTips;

    /**
     * Shared pairing state from getPairData. Views read it on creation; startConnect and the
     * rename result write into it before it is handed on.
     */
    private PairData pairData;

    /**
     * Single dialog slot: every place that shows a dialog dismisses the previous one first, and
     * onPause clears it.
     */
    private DongleAppDlg mDlg;
    /**
     * Last Wi-Fi snapshot accepted by updateWifiState; null means no usable connection, and
     * startConnect then does nothing.
     */
    private WifiInfo mWifiInfo;
    /**
     * SSID that was stored in pairData when the view was created; consumed once when the phone
     * reconnects to it, then nulled.
     */
    private String savedSSID;

    /**
     * Set only by updateSSID and the disconnect branch of updateWifiState; onClick checks for
     * WIFI_NEED_LOCATION to decide between a permission request and the switch-Wi-Fi dialog.
     */
    private static final int WIFI_INVALID = 0;
    private static final int WIFI_NEED_LOCATION = 1;
    private static final int WIFI_NORMAL = 2;

    private int wifiValidState = WIFI_INVALID;

    private BroadcastReceiver mBTStatusReceive;
    /**
     * Posted with a delay through showKeyIME, so it checks isActive because it may run after the
     * fragment is no longer shown.
     */
    private Runnable showIME = new Runnable() {
        @Override
        public void run() {
            if (isActive()) {
                wifiKeyEdt.requestFocus();
                DevicesUtils.showIME(getActivity(), wifiKeyEdt);
            }
        }
    };

    /**
     * Main-thread handler shared by the IME and restart posts; removeCallbacksAndMessages(null)
     * cancels both kinds at once.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final int REQUEST_CODE_LOCATION = 101;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dongle_pair_input, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before the views below, which take their initial values from it.
        pairData = getPairData();

        wifiKeyEdt = (EditText) view.findViewById(R.id.wifiSecretEdt);

        deviceEdt = (TextView) view.findViewById(R.id.current_device_name);
        wifiSSIDTxt = (TextView) view.findViewById(R.id.current_connected_wifi_ssid);
        hotelSwitch = (MySwitch) view.findViewById(R.id.switch_hotel_mode);
        switchWifiTxt = (TextView) view.findViewById(R.id.switch_wifi);
        connectTxt = (TextView) view.findViewById(R.id.start_connect);

        ssidInvalidTips = view.findViewById(R.id.ssid_invalid_tips);

        pwShowMode = (ImageView) view.findViewById(R.id.password_show_mode);

        connectTxt.setOnClickListener(this);
        view.findViewById(R.id.switch_wifi_layout).setOnClickListener(this);
        pwShowMode.setOnClickListener(this);

        View rename = view.findViewById(R.id.rename_device);
        rename.setOnClickListener(this);
        // The rename entry shows only when the pairing data reports rename support.
        rename.setVisibility(pairData.supportRename ? View.VISIBLE : View.GONE);

        hotelSwitch.setChecked(pairData.hotelMode);
        deviceEdt.setText(pairData.getDisplayName());

        savedSSID = pairData.wifiSSID;

        wifiKeyEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may arrive with a null event, so Done is checked by actionId and a
                // hardware Enter key by the event's key code.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    DevicesUtils.hideInputMethod(wifiKeyEdt, getActivity());
                    startConnect();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Location permission request, issued from onActivityCreated and again from
     * showLocationRequestDlg. Granted brings the keyboard up after 600 ms; denied shows a short
     * toast.
     */
    private UiAppDef.IPermissionReq mLocationPermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getExpectedPermission() {
            return Manifest.permission.ACCESS_COARSE_LOCATION;
        }

        @Override
        public String getPermissionDescription() {
            return getResources().getString(com.yunos.tvhelper.ui.app.R.string.permission_msg_pair_location);
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean granted, Object... params) {
            if (granted) {
                showKeyIME(600);
            } else {
                ToastUtils.toastShort("请先授予位置权限");
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Watches Bluetooth state. On STATE_OFF all pending posts are dropped and restart is
        // posted; a missing extra yields 0, which never equals STATE_OFF.
        IntentFilter filter = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);
        mBTStatusReceive = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_OFF) {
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
        // Registration happens only while attached; onDestroy unregisters under the same null
        // checks.
        if (getActivity() != null) {
            getActivity().registerReceiver(mBTStatusReceive, filter);
            ((BaseActivity) getActivity()).commitPermissionReq(mLocationPermissionReq);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_connect) {
            startConnect();
        } else if (id == R.id.switch_wifi_layout) {
            if (wifiValidState == WIFI_NEED_LOCATION) {
                showLocationRequestDlg();
            } else {
                showSwitchWifiDlg();
            }
        } else if (id == R.id.password_show_mode) {
            // The selection is saved before changing the input type and restored afterwards, so
            // the cursor keeps its place when toggling.
            int start = wifiKeyEdt.getSelectionStart();
            int end = wifiKeyEdt.getSelectionEnd();
            // Exact match on the hidden-password type; any other type, including visible password,
            // switches to hidden.
            if (wifiKeyEdt.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                wifiKeyEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                pwShowMode.setImageResource(R.drawable.dongle_icon_pw_show);
            } else {
                wifiKeyEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pwShowMode.setImageResource(R.drawable.dongle_icon_pw_hide);
            }
            wifiKeyEdt.setSelection(start, end);
            wifiKeyEdt.requestFocus();
        } else if (id == R.id.rename_device) {
            // The chosen name comes back through onActivityResult under
            // DongleRenameActivity.REQUEST_CODE.
            Intent intent = new Intent(getActivity(), DongleRenameActivity.class);
            intent.putExtra("name", pairData.getDisplayName());
            startActivityForResult(intent, DongleRenameActivity.REQUEST_CODE);
        }
    }

    /**
     * Shows a non-cancelable prompt with one positive button that opens system Wi-Fi settings; any
     * button press dismisses it and clears mDlg.
     */
    private void showSwitchWifiDlg() {
        DevicesUtils.hideInputMethod(wifiKeyEdt, getActivity());
        if (mDlg != null) {
            mDlg.dismissIf();
        }
        mDlg = new DongleAppDlg();
        mDlg.setCaller(activity());
        mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        mDlg.dlgView().hideTitle().setMsg(getString(R.string.dongle_switch_wifi_tips)).btns().reset().setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_switch_wifi_confirm, null).setClickListener(new DlgDef.IDlgBtnsClickListener() {
            @Override
            public void onDlgBtnClicked(DlgBtnsView v, DlgDef.DlgBtnId dlgBtnId, Object btnParam) {
                if (dlgBtnId == DlgDef.DlgBtnId.POSITIVE) {
                    gotoWifiSetting();
                }
                if (mDlg != null) {
                    mDlg.dismissIf();
                    mDlg = null;
                }
            }
        }).doInflate();
        mDlg.showAsPopup();
    }

    private void startConnect() {
        // Silently ignores the tap while no snapshot exists or Wi-Fi is reported disconnected.
        if (mWifiInfo == null || !WifiStateManager.getInstance(getActivity()).isWifiConnected()) {
            return;
        }
        DevicesUtils.hideInputMethod(wifiKeyEdt, getActivity());
        // Cancels a pending keyboard post so the IME does not reappear after the field loses
        // focus.
        uiHandler.removeCallbacksAndMessages(null);
        wifiKeyEdt.clearFocus();
        String ssid = DevicesUtils.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(mWifiInfo));
        // Android reports "<unknown ssid>" when the app cannot read the network name, so pairing
        // stops with a toast in that case and for an empty SSID.
        if (TextUtils.isEmpty(ssid) || TextUtils.equals("<unknown ssid>", ssid)) {
            Toast.makeText(getActivity(), R.string.dongle_pair_unknown_ssi, Toast.LENGTH_SHORT).show();
            return;
        }

        WifiManager wifiManager = (WifiManager) AppUtil.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int security = WifiSecurityUtil.getCurrentNetworkSecurity(wifiManager, mWifiInfo);

        String secret = wifiKeyEdt.getText().toString();
        pairData.wifiSSID = ssid;
        pairData.wifiSecret = secret;
        pairData.wifiSecurity = security;
        // Hotel mode is always sent as off, whatever the switch shows.
        pairData.hotelMode = false;
        pairData.wifiMac = com.youku.aop.assist.tools.WifiInfo.getBSSID(mWifiInfo);

        String inputName = deviceEdt.getText().toString();
        // newDisplayName is set only for a non-empty name that differs from displayName; a rename
        // result may already have set it.
        if (!TextUtils.isEmpty(inputName) && !inputName.equals(pairData.displayName)) {
            pairData.newDisplayName = inputName;
        }

        // The bundle reaches the container fragment only if page returns one; moveToState also
        // receives pairData directly.
        Bundle bundle = new Bundle();
        bundle.putSerializable("pairData", pairData);

        Fragment fragment = page(DonglePairContainerFragment.class);

        if (fragment != null) {
            fragment.setArguments(bundle);
        }

        // An empty password needs confirmation: positive proceeds to pair_action with the same
        // data, negative brings the keyboard back after 300 ms.
        if (TextUtils.isEmpty(secret)) {
            if (mDlg != null) {
                mDlg.dismissIf();
            }
            mDlg = new DongleAppDlg();
            mDlg.setCaller(activity());
            mDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            mDlg.dlgView().hideTitle().setMsg(getString(R.string.dongle_tip_empty_secret)).btns().reset().setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null).setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null).setClickListener(new DlgDef.IDlgBtnsClickListener() {
                @Override
                public void onDlgBtnClicked(DlgBtnsView v, DlgDef.DlgBtnId dlgBtnId, Object btnParam) {
                    if (dlgBtnId == DlgDef.DlgBtnId.POSITIVE) {
                        moveToState(IPairPageManager.State.pair_action, pairData);
                    } else if (dlgBtnId == DlgDef.DlgBtnId.NEGATIVE) {

                        showKeyIME(300);
                    }
                    mDlg.dismissIf();
                    mDlg = null;
                }
            }).doInflate();
            mDlg.showAsPopup();
        } else {
            moveToState(IPairPageManager.State.pair_action, pairData);
        }


    }

    /**
     * Each call queues another post of the same runnable; startConnect, Bluetooth off and
     * onDestroyView cancel them.
     */
    private void showKeyIME(int delay) {
        uiHandler.postDelayed(showIME, delay);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult " + requestCode);

        // Results without data are ignored in both branches, so a rename closed without an intent
        // changes nothing.
        if (data == null) {
            return;
        }

        if (requestCode == DongleRenameActivity.REQUEST_CODE) {
            String newName = data.getStringExtra("rename");
            if (!TextUtils.isEmpty(newName)) {
                pairData.newDisplayName = newName;
                deviceEdt.setText(newName);
            }
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            // After returning from location settings, the Wi-Fi listener is registered again only
            // if location service is now on, which triggers a fresh callback.
            if (DevicesUtils.isLocationServiceEnable(LegoApp.ctx())) {
                WifiStateManager.getInstance(LegoApp.ctx()).registerWifiStateListener(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume but removed only in onDestroy.
        WifiStateManager.getInstance(getActivity()).registerWifiStateListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen hides the keyboard and dismisses any open dialog, so neither survives
        // into another page.
        DevicesUtils.hideInputMethod(wifiKeyEdt, getActivity());
        if (mDlg != null) {
            mDlg.dismissIf();
            mDlg = null;
        }
    }

    @Override
    public void onWifiChange(boolean connected) {
        // Callbacks that arrive while the fragment is inactive are dropped.
        if (this.isActive()) {
            updateWifiState(connected);
        }
    }

    /**
     * Work is posted to the view's queue and reads a fresh WifiInfo from WifiStateManager rather
     * than relying only on the callback flag.
     */
    private void updateWifiState(final boolean enable) {
        View view = getView();
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {

                WifiInfo wifiInfo = WifiStateManager.getInstance(AppUtil.getApplicationContext()).getWifiInfo();
                if (wifiInfo != null && enable) {
                    String lastSSID = mWifiInfo == null ? "" : DevicesUtils.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(mWifiInfo));
                    String currentSSID = DevicesUtils.formalizeWiFiSSID(com.youku.aop.assist.tools.WifiInfo.getSSID(wifiInfo));
                    // A specific hard-coded SSID skips the input page and goes straight to
                    // gotoPair.
                    if ("alibaba-inc".equals(currentSSID)) {
                        gotoPair(pairData);
                    } else if (!TextUtils.equals(lastSSID, currentSSID) || TextUtils.equals("<unknown ssid>", currentSSID)) {
                        // Restores the stored secret when reconnected to savedSSID. Example:
                        // pairData.wifiSSID is "HomeNet" and the phone comes back on "HomeNet";
                        // lastSSID is "" because mWifiInfo was null, so this branch runs, the
                        // field gets the stored secret with the cursor at its end, and savedSSID
                        // becomes null. A later switch to another network clears the field
                        // instead.
                        if (TextUtils.equals(savedSSID, WifiStateManager.getInstance(getActivity()).getConnectedSSID())) {
                            wifiKeyEdt.setText(pairData.wifiSecret);
                            if (wifiKeyEdt.getText() != null) {
                                wifiKeyEdt.setSelection(wifiKeyEdt.getText().length());
                            }

                            savedSSID = null;
                        } else {
                            connectTxt.setEnabled(true);
                            wifiKeyEdt.setText(null);
                        }
                        // Runs only when the SSID changed or is unreadable, so repeated callbacks
                        // for the same known network leave the UI as is.
                        updateSSID(currentSSID);
                    }
                    // The snapshot is refreshed even when the SSID did not change, so startConnect
                    // uses the newest BSSID and security data.
                    mWifiInfo = wifiInfo;
                } else {
                    // No Wi-Fi info or a disconnect clears the snapshot, the SSID text and the
                    // password, then returns to the pair page.
                    mWifiInfo = null;
                    updateSSID(null);
                    wifiKeyEdt.setText(null);
                    restart();
                    wifiValidState = WIFI_INVALID;
                }

            }
        });
    }

    /**
     * Three cases: "<unknown ssid>" needs location; a non-empty SSID that is neither the dongle's
     * pairing AP name nor its device name is normal; anything else, including null or empty, is
     * invalid. Example: the phone is on the dongle's own AP, so the tips show and connecting is
     * disabled.
     */
    private void updateSSID(String ssid) {
        boolean locationNeeded = TextUtils.equals("<unknown ssid>", ssid);
        if (locationNeeded) {
            wifiSSIDTxt.setText(R.string.dongle_pair_open_location);
            ssidInvalidTips.setVisibility(View.GONE);
            if (locationNeeded && isActive()) {
                showLocationRequestDlg();
            }

            switchWifiTxt.setText("");
            connectTxt.setEnabled(false);
            wifiValidState = WIFI_NEED_LOCATION;
        } else if (!TextUtils.isEmpty(ssid) && !ssid.equals(pairData
                .getDonglePairApName()) && !ssid.equals(pairData.deviceName)) {

            ssidInvalidTips.setVisibility(View.GONE);
            switchWifiTxt.setText(R.string.dongle_add_device_switch_wifi);
            wifiSSIDTxt.setText(ssid);
            connectTxt.setEnabled(true);
            wifiValidState = WIFI_NORMAL;
            // A usable network closes any open dialog, such as the switch-Wi-Fi prompt.
            if (mDlg != null) {
                mDlg.dismissIf();
                mDlg = null;
            }
        } else {
            ssidInvalidTips.setVisibility(View.VISIBLE);
            switchWifiTxt.setText(R.string.dongle_add_device_switch_wifi);
            wifiSSIDTxt.setText(ssid);
            connectTxt.setEnabled(false);
            wifiValidState = WIFI_INVALID;
        }
    }

    /**
     * Goes through the host BaseActivity's permission flow; the result arrives in
     * mLocationPermissionReq.onFinished.
     */
    private void showLocationRequestDlg() {
        BaseActivity v = (BaseActivity) getActivity();
        v.commitPermissionReq(mLocationPermissionReq);

    }

    /**
     * Restarting means going back to the pair page with the current pairData.
     */
    private void restart() {
        gotoPair(pairData);
    }

    /**
     * Tries the generic Wi-Fi settings action first; if that throws, it targets the settings app's
     * Wi-Fi activity by explicit component, and a second failure is ignored.
     */
    private void gotoWifiSetting() {
        try {
            Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(wifiIntent);
        } catch (Exception e) {
            try {
                Intent wifiIntent = new Intent();
                wifiIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$WifiSettingsActivity");
                wifiIntent.setComponent(cn);
                startActivity(wifiIntent);
            } catch (Exception e1) {

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending IME and restart posts so none of them runs against a released view.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onActivityCreated; the Wi-Fi listener added on each resume
        // is removed here as well.
        if (mBTStatusReceive != null && getActivity() != null) {
            getActivity().unregisterReceiver(mBTStatusReceive);
        }
        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(this);
    }
}
