/*
 * Remote-control page that sets up a titlebar with title and back elements and routes the keypad
 * back and setting buttons, video info and disconnect tip to one click handler. It also receives
 * five-way key events from RcFivewayImg. On each resume it closes the host activity when the
 * device bridge reports an established IDC link but the dongle is not connected. Key events are
 * only logged, and the back and video-info clicks do nothing.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.view.RcFivewayImg;
import com.yunos.tvhelper.ui.dongle.view.RcFivewayView;

/** 蓝牙的遥控逻辑 */

public class DongleRemoteControlFragment extends PageFragment
        implements View.OnClickListener, RcFivewayView.IRcKeyEventListener {

    private static final String TAG = "RemoteControlFragment";

    /**
     * Taken from the DevBridgeManager singleton when the fragment is constructed, and read only in
     * onResume.
     */
    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private TextView viewInfoTV;
    private RcFivewayImg rcFivewayImg;
    private View disconnectTipsLL;

    private String tag() {
        return LogEx.tag(this);
    }

    public static DongleRemoteControlFragment create() {
        return new DongleRemoteControlFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // The two-argument inflate attaches the layout directly to the page container supplied by
        // PageFragment.
        inflater.inflate(R.layout.fragment_dongle_remote_control, container);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        view().findViewById(R.id.rc_keypad_back).setOnClickListener(this);
        view().findViewById(R.id.rc_keypad_setting).setOnClickListener(this);
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.dongle_rc_entry));

        viewInfoTV = (TextView) view().findViewById(R.id.video_info);
        rcFivewayImg = (RcFivewayImg) view().findViewById(R.id.rc_keypad_fiveway);
        disconnectTipsLL = view().findViewById(R.id.disconnect_tips_layout);
        disconnectTipsLL.setOnClickListener(this);

        // Presses and releases on the five-way pad arrive in onKeyDown and onKeyUp below.
        rcFivewayImg.setKeyEventListener(this);
        viewInfoTV.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires the host to be a BaseActivity, since getActivity() is cast for the dongle
        // check. Without an IDC link the page stays open whatever the dongle state.
        if(mDeviceBridge.isIdcEstablished() && !UiApiBu.dongle().isDongleConnect((BaseActivity) getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rc_keypad_back) { // 后退
        } else if (id == R.id.rc_keypad_setting) { // 设置
            // Opens the dongle settings screen through its custom intent action.
            startActivity(new Intent("com.yunos.intent.action.DONGLE_SETTING"));
        } else if (id == R.id.video_info) { // 视频信息
        } else if (id == R.id.disconnect_tips_layout) { // 打开设备选择弹框
            // Tapping the disconnect tip opens the device picker so the user can choose a device.
            UiApiBu.trunk().openDevpicker(getActivity());
        }
    }

    @Override
    public void onKeyDown(int keyCode) {
        Log.i(TAG, "onKeyDown " + keyCode);
    }

    @Override
    public void onKeyUp(int keyCode) {
        Log.i(TAG, "onKeyUp " + keyCode);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
