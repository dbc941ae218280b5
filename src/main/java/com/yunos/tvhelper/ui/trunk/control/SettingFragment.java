/*
 * Shows a settings page for the currently selected local device and turns each row tap into a
 * device command or a move to another screen. initView binds the views and routes every tap to one
 * shared click listener; initData then fills the device name, Wi-Fi name and factory-reset row
 * from the device's stored system info. While the page is resumed, a system-info callback on the
 * device bridge refreshes the Wi-Fi name, shows the rename row for app versions that support it
 * and toggles the reset row. Changing Wi-Fi, unbinding, rebooting and factory reset first ask for
 * confirmation in a popup that does not close on an outside touch. A rename returned by the rename
 * screen is sent to the device and shown at once.
 */
package com.yunos.tvhelper.ui.trunk.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.ToastUtils;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.DeviceAboutActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.ResolutionActivity;
import com.yunos.tvhelper.utils.motou.MotouVersionUtils;

public class SettingFragment extends PageFragment {

    final static String TAG = "SettingFragment";

    /**
     * Links the startActivityForResult call for renaming to the check in onActivityResult; results
     * with any other request code are ignored there.
     */
    final static int RENAME_REQUEST_CODE = 100;

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_SETTING;
    }

    public static SettingFragment create() {
        SettingFragment settingFragment = new SettingFragment();
        return settingFragment;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.acitivity_setting, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    private View mBack;
    private TextView mDeviceName;
    private View mDeviceNameWrapper;
    private TextView mWifiName;
    private View mWifiNameWrapper;
    private View mAbout;
    private TextView mCancelBound;
    private View mResolutionWrapper;
    private View mRatioUp;
    private View mRatioDown;
    private View mReboot;
    private View mRecovery;
    private View mDeviceRenameLayout;

    /**
     * Taken once, when the fragment is constructed, so every command on this page goes through the
     * bridge the manager held at that moment.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();



    /**
     * Receives the reply to getSysInfo from onResume. Nothing in this class hides the rename row
     * again, so once a supporting version is reported the row stays visible and tappable for the
     * life of the view.
     */
    private DevInfocallback systemInfoCallback = new DevInfocallback() {

        @Override
        public void onGetSystemInfo(DevSystemInfo info) {
            String appVersion = info.getAppVersionName();
            initWifiSSID(info);
            if (MotouVersionUtils.supportRename(appVersion)) {
                mDeviceRenameLayout.setVisibility(View.VISIBLE);
                mDeviceNameWrapper.setEnabled(true);
            }
            // Overrides the reset row state set by initData with the latest reported info.
            mRecovery.setVisibility(info.isSupportFactoryReset()?View.VISIBLE:View.GONE);
        }
    };

    /**
     * One listener serves every row by comparing the tapped view with the fields, so a new
     * clickable row needs both a branch here and a setOnClickListener call in initView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v == mBack) {
                ((Activity)getContext()).finish();
            } else if (v == mDeviceNameWrapper) {
                LocalDevPublic.LocalDevice device = LocalDevApiBu.api().getCurrentSelectDevice();
                // With no selected device the tap does nothing; the row is also disabled until the
                // system-info callback enables it.
                if (device != null) {
                    Intent intent = UiApiBu.dongle().getRenameEntryIntent(activity(), device.displayName);
                    startActivityForResult(intent, RENAME_REQUEST_CODE);
                }
            } else if (v == mWifiNameWrapper) {
                Log.i(TAG, "click reconnect");

                // Built the same way as in showConfirmDialog, but inline.
                final AppDlg dlg = new AppDlg();
                dlg.setCaller(activity());
                dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                dlg.dlgView().hideTitle().setMsg(getString(R.string.vc_setting_change_wifi_tips))
                        .btns().reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null)
                        .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                            @Override
                            public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId which, Object extra) {
                                if (which == DlgDef.DlgBtnId.POSITIVE) {
                                    // A false result from reconnect only shows a toast; on success
                                    // the user is sent to device setup, and the useOldMode config
                                    // flag picks which entry screen opens.
                                    if (mDeviceBridge.reconnect()) {
                                        if (SupportApiBu.api().orange().motou().useOldMode) {
                                            UiApiBu.dongle().openNewDeviceEntry((BaseActivity) getContext());
                                        } else {
                                            UiApiBu.dongle().openEnvSelectorActivity((BaseActivity) getContext(),"setting");
                                        }
                                    } else {
                                        ToastUtils.toastLong(R.string.vc_change_wifi_fail);
                                    }
                                }
                                // Both buttons end here, so the negative button only closes the
                                // dialog.
                                dlg.dismissIf();
                            }
                        }).doInflate();
                dlg.showAsPopup();
            } else if (v == mAbout) {
                DeviceAboutActivity.open((BaseActivity) getContext());
            } else if (v == mCancelBound) {
                final AppDlg dlg = new AppDlg();
                dlg.setCaller(activity());
                dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                dlg.dlgView().hideTitle().setMsg(getString(R.string.vc_setting_cancel_bound_tips))
                        .btns().reset()
                        .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null)
                        .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null)
                        .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                            @Override
                            public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId which, Object extra) {
                                if (which == DlgDef.DlgBtnId.POSITIVE) {
                                    // Unbinds first, then opens the dongle entry screen with the
                                    // argument 3 and finishes every open DeviceControlActivity.
                                    LocalDevApiBu.api().unbindDevice();
                                    UiApiBu.dongle().openDongleEntry((BaseActivity) getContext(), 3);
                                    DeviceControlActivity.finishAll();
                                }
                                dlg.dismissIf();
                            }
                        }).doInflate();
                dlg.showAsPopup();
            } else if (v == mResolutionWrapper) {
                ResolutionActivity.open(getActivity());
            } else if (v == mRatioUp) {
                // The two ratio rows send steps of +1 and -1 to the device.
                mDeviceBridge.adjustSize(1);
            } else if (v == mRatioDown) {
                mDeviceBridge.adjustSize(-1);
            } else if (v == mReboot) {
                // Checked before the dialog, so no confirmation is shown for a device that is
                // offline.
                if (!mDeviceBridge.isDevOnLine()) {
                    ToastUtils.toastLong(R.string.vc_setting_dev_offline_tip);
                    return;
                }
                final AppDlg dlg = new AppDlg();
                showConfirmDialog(dlg, getString(R.string.vc_setting_reboot_tips), new DlgDef.IDlgBtnsClickListener() {
                    @Override
                    public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId which, Object extra) {
                        if (which == DlgDef.DlgBtnId.POSITIVE) {
                            // Only a false result gives feedback; a true result shows nothing
                            // here.
                            if (!mDeviceBridge.reboot()) {
                                ToastUtils.toastShort(R.string.vc_setting_reboot_failure_tips);
                            }
                        }
                        dlg.dismissIf();
                    }
                });
            } else if (v == mRecovery) {
                if (!mDeviceBridge.isDevOnLine()) {
                    ToastUtils.toastLong(R.string.vc_setting_dev_offline_tip);
                    return;
                }
                final AppDlg dlg = new AppDlg();
                showConfirmDialog(dlg, getString(R.string.vc_setting_recovery_tips), new DlgDef.IDlgBtnsClickListener() {
                    @Override
                    public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId which, Object extra) {
                        if (which == DlgDef.DlgBtnId.POSITIVE) {
                            if (!mDeviceBridge.factoryReset()) {
                                ToastUtils.toastShort(R.string.vc_setting_recovery_failure_tips);
                            }
                        }
                        dlg.dismissIf();
                    }
                });
            }
        }
    };

    /**
     * The rename row starts hidden and the name row disabled; only the system-info callback can
     * turn them on. The reset row starts visible, and initData or the callback may hide it.
     */
    private void initView(View view) {
        mBack = view.findViewById(R.id.vc_back);
        mDeviceNameWrapper = view.findViewById(R.id.vc_setting_device_name_wrapper);
        mDeviceName = (TextView) view.findViewById(R.id.vc_setting_device_name);
        mWifiName = (TextView) view.findViewById(R.id.vc_setting_wifi_name);
        mWifiNameWrapper = view.findViewById(R.id.vc_setting_wifi_name_wrapper);
        mAbout = view.findViewById(R.id.vc_setting_about_wrapper);
        mCancelBound = (TextView) view.findViewById(R.id.vc_setting_cancel_bound);

        mDeviceRenameLayout = view.findViewById(R.id.vc_setting_device_rename);
        mResolutionWrapper = view.findViewById(R.id.vc_setting_resolution_wrapper);
        mRatioUp = view.findViewById(R.id.vc_setting_ratio_up);
        mRatioDown = view.findViewById(R.id.vc_setting_ratio_down);
        mReboot = view.findViewById(R.id.reboot);
        mRecovery = view.findViewById(R.id.recovery);

        mDeviceRenameLayout.setVisibility(View.GONE);
        mDeviceNameWrapper.setEnabled(false);

        mBack.setOnClickListener(clickListener);
        mDeviceNameWrapper.setOnClickListener(clickListener);
        mWifiNameWrapper.setOnClickListener(clickListener);
        mAbout.setOnClickListener(clickListener);
        mCancelBound.setOnClickListener(clickListener);

        mResolutionWrapper.setOnClickListener(clickListener);
        mRatioUp.setOnClickListener(clickListener);
        mRatioDown.setOnClickListener(clickListener);
        mReboot.setOnClickListener(clickListener);
        mRecovery.setOnClickListener(clickListener);
        mRecovery.setVisibility(View.VISIBLE);
    }

    /**
     * Without a selected device the Wi-Fi row is hidden, and the name shows a no-device text.
     */
    private void initData() {
        LocalDevPublic.LocalDevice device = LocalDevApiBu.api().getCurrentSelectDevice();
        if (device != null) {
            mDeviceName.setText(device.displayName);
            DevSystemInfo info = device.getSystemInfo();
            initWifiSSID(info);
            // Stored info can be null; then the reset row keeps the visible state from initView
            // and the Wi-Fi name keeps the layout's text.
            if (null!=info) {
                mRecovery.setVisibility(info.isSupportFactoryReset()?View.VISIBLE:View.GONE);
            }
        } else {
            mDeviceName.setText(R.string.vc_no_device);
            mWifiNameWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * The callback is registered on each resume and removed in onPause, so later info fills the
     * page again after a sub-screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        mDeviceBridge.registerSystemInfoCallback(systemInfoCallback);
        // The callback is registered on the line before this request, so a quick reply is not
        // missed.
        mDeviceBridge.getSysInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the callback from updating this page's views while it is paused.
        mDeviceBridge.unregisterSystemInfoCallback(systemInfoCallback);
    }

    /**
     * A null info leaves the Wi-Fi text unchanged; otherwise the SSID is formatted by
     * formalizeWiFiSSID before display.
     */
    private void initWifiSSID(DevSystemInfo info) {
        if (info != null) {
            String ssid = info.getSsid();
            String wifiStr = DevicesUtils.formalizeWiFiSSID(ssid);
            mWifiName.setText(wifiStr);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-empty "rename" extra changes anything; a cancelled or empty
        // result keeps the current name. The label is updated right away and the return value of
        // rename is not checked.
        if (requestCode == RENAME_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String rename = data.getStringExtra("rename");
                    if (!TextUtils.isEmpty(rename)) {
                        mDeviceBridge.rename(rename);
                        mDeviceName.setText(rename);
                    }
                }
            }
        }
    }

    /**
     * Shared setup for the reboot and reset confirmations. The caller creates dlg so its listener
     * can dismiss the same instance.
     */
    private void showConfirmDialog(AppDlg dlg,String msg,DlgDef.IDlgBtnsClickListener listener) {
        dlg.setCaller(activity());
        dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
        dlg.dlgView().hideTitle().setMsg(msg)
                .btns().reset()
                .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null)
                .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null)
                .setClickListener(listener).doInflate();
        dlg.showAsPopup();
    }

}
