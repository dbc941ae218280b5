/*
 * Runs the device settings page: Wi-Fi reconnect, screen scale up and down, resolution, about,
 * reboot and factory reset. All rows share one click handler that dispatches on view id.
 * Reconnect, reboot and reset each go through a confirm dialog before the device bridge is called.
 * The fragment registers for system-info reports and Wi-Fi state after the activity is created,
 * and unregisters both in onDestroy. Each resume requests fresh system info, and the cached report
 * feeds the about page.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.motou.WifiStateManager;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.funif.DevInfocallback;
import com.taobao.motou.dev.model.DevSystemInfo;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.DongleAppDlg;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DongleAboutActivity;
import com.yunos.tvhelper.ui.dongle.activity.DongleResolutionSelectActivity;

import org.json.JSONObject;

/**
 * DESC：dongle设置
 */
public class DongleSettingFragment extends PageFragment implements View.OnClickListener, WifiStateManager.WifiStateListener, DevInfocallback {

    static final String TAG = "DongleSettingFragment";

    private TextView currentSsidTV;
    private WifiStateManager wifiStateManager;
    /**
     * Shared bridge taken from the singleton manager; it carries every device command on this
     * page.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
    /**
     * Last non-null system report; the about row does nothing until one has arrived.
     */
    private DevSystemInfo systemInfo;

    public static DongleSettingFragment create() {
        DongleSettingFragment result = new DongleSettingFragment();
        return result;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_dongle_setting, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        this.titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_setting_title));

        // Every row uses this fragment as its listener, so onClick tells them apart by view id.
        view().findViewById(R.id.switch_wifi).setOnClickListener(this);
        view().findViewById(R.id.tv_scale_up).setOnClickListener(this);
        view().findViewById(R.id.tv_scale_down).setOnClickListener(this);
        view().findViewById(R.id.tv_resolution).setOnClickListener(this);
        view().findViewById(R.id.about_dongle).setOnClickListener(this);
        view().findViewById(R.id.reboot_dongle).setOnClickListener(this);
        view().findViewById(R.id.reset_dongle).setOnClickListener(this);

        currentSsidTV = (TextView)view().findViewById(R.id.current_connected_wifi_ssid);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDeviceBridge.registerSystemInfoCallback(this);
        // The instance obtained here registers the listener; onDestroy fetches it again through
        // getInstance to unregister.
        wifiStateManager = WifiStateManager.getInstance(getActivity());
        wifiStateManager.registerWifiStateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The report comes back through onGetSystemInfo; a false return only triggers the
        // disconnect toast.
        boolean ret = mDeviceBridge.getSysInfo();
        if (!ret) {
            Toast.makeText(getActivity(), R.string.dongle_disconnect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetSystemInfo(DevSystemInfo dev) {
        if (dev != null) {
            this.systemInfo = dev;
        }
    }

    @Override
    public void onWifiChange(boolean isConnected) {
        Log.i(TAG, "onWifiStateChange - connected" + ":" + isConnected);
        // On disconnect the label is left unchanged and keeps showing the previous SSID.
        if (isConnected) {
            Context context = getActivity();
            currentSsidTV.setText(WifiStateManager.getInstance(context).getConnectedSSID());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.switch_wifi) {
            // The confirm dialog cannot be closed by touching outside it, and either button
            // dismisses it after its action.
            final DongleAppDlg resetDlg = new DongleAppDlg();
            resetDlg.setCaller(activity());
            resetDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            resetDlg.dlgView().hideTitle()
                    .setMsg(getString(R.string.dongle_reconnect_tips))
                    .btns().reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                        @Override
                        public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId btnId, Object userData) {
                            if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                                // On success the dongle entry page opens with argument 3; on
                                // failure a disconnect toast appears instead.
                                boolean ret = mDeviceBridge.reconnect();
                                if (ret) {
                                    UiApiBu.dongle().openDongleEntry((BaseActivity) getActivity(), 3);
                                } else {
                                    Toast.makeText(getActivity(), R.string.dongle_disconnect_tips, Toast.LENGTH_SHORT).show();
                                }
                            }
                            resetDlg.dismissIf();
                        }
                    }).doInflate();
            resetDlg.showAsPopup();
        } else if (v.getId() == R.id.tv_scale_up) {
            // Scale changes go out in steps of +1 or -1 per click, with no confirmation and no
            // check of the result.
            mDeviceBridge.adjustSize(1);
        } else if (v.getId() == R.id.tv_scale_down) {
            mDeviceBridge.adjustSize(-1);
        } else if (v.getId() == R.id.tv_resolution) {
            DongleResolutionSelectActivity.open(getActivity());
        } else if (v.getId() == R.id.about_dongle) {
            // With no cached report the click is silently ignored.
            if (systemInfo != null) {
                Intent intent = new Intent(getActivity(), DongleAboutActivity.class);
                // The fields are packed into a JSON object and sent to DongleAboutActivity as the
                // string extra "systemInfo".
                JSONObject obj = new JSONObject();
                try {
                    obj.put("sn", systemInfo.getSn());
                    obj.put("uuid", systemInfo.getSsid());
                    obj.put("ip", systemInfo.getIp());
                    obj.put("mac", systemInfo.getMac());
                    obj.put("firmware", systemInfo.getFirmwareVersion());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("systemInfo", obj.toString());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.reboot_dongle) {
            final DongleAppDlg rebootDlg = new DongleAppDlg();
            rebootDlg.setCaller(activity());
            rebootDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            rebootDlg.dlgView().hideTitle()
                    .setMsg(getString(R.string.dongle_tip_reboot))
                    .btns().reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                        @Override
                        public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId btnId, Object userData) {
                            if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                                // The reboot command's result is not checked, so no toast appears
                                // either way.
                                mDeviceBridge.reboot();
                            }
                            rebootDlg.dismissIf();
                        }
                    }).doInflate();
            rebootDlg.showAsPopup();
        } else if (v.getId() == R.id.reset_dongle) {
            final DongleAppDlg resetDlg = new DongleAppDlg();
            resetDlg.setCaller(activity());
            resetDlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
            resetDlg.dlgView().hideTitle()
                    .setMsg(getString(R.string.dongle_tip_factory_reset))
                    .btns().reset()
                    .setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.dongle_dlg_confirm, null)
                    .setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.dongle_dlg_cancel, null)
                    .setClickListener(new DlgDef.IDlgBtnsClickListener() {
                        @Override
                        public void onDlgBtnClicked(DlgBtnsView view, DlgDef.DlgBtnId btnId, Object userData) {
                            if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                                // The factory reset is sent only after the positive button is
                                // pressed.
                                mDeviceBridge.factoryReset();
                            }
                            resetDlg.dismissIf();
                        }
                    }).doInflate();
            resetDlg.showAsPopup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes both registrations made in onActivityCreated.
        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(DongleSettingFragment.this);
        mDeviceBridge.unregisterSystemInfoCallback(this);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
