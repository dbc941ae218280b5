/*
 * Guide page that sends the user to the system Wi‑Fi settings and closes itself once the device
 * joins the dongle's hotel access point. PairData comes from the activity intent's "pairData"
 * extra and gives both the title and the target SSID. The fragment listens to WifiStateManager
 * from onResume until onDestroy, and on each connect event it compares the current SSID with the
 * dongle's; a match finishes the activity.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_faq;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;

public class DongleConnectGuideFragment extends PageFragment implements View.OnClickListener, WifiStateManager.WifiStateListener {
    static final String TAG = "DongleConnectGuide";

    private PairData pairData;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        inflater.inflate(R.layout.fragment_dongle_connect_guide_layout, viewGroup);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TitleElem_title title = new TitleElem_title();

        titlebar().setElemAt(title, TitlebarDef.TitlebarRoomId.CENTER);
        titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().setElemAt(new TitleElem_faq(), TitlebarDef.TitlebarRoomId.RIGHT_1);


        view().findViewById(R.id.btn_goto_wifi).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            // Without the extra, pairData stays null: the title is not set and Wi‑Fi changes are
            // ignored.
            pairData = (PairData) activity.getIntent().getSerializableExtra("pairData");
        }

        if (pairData != null) {
            titlebar().center(TitleElem_title.class).setTitle(pairData.getDisplayName());
        }
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The registration lasts until onDestroy, so events still arrive while the user is away in
        // Wi‑Fi settings.
        WifiStateManager.getInstance(this.getActivity()).registerWifiStateListener(this);
    }

    @Override
    public void onWifiChange(boolean connected) {
        // Disconnect events are ignored.
        if (connected && pairData != null) {
            String currentSSID = WifiStateManager.getInstance(this.getActivity()).getConnectedSSID();
            String dongleHotelAP = pairData.getDongleHotelName();
            Log.i(TAG, "onWifiStateChange connected : currentSSID " + currentSSID + " : dongleHotelAP " + dongleHotelAP);
            // TextUtils.equals treats two nulls as equal, so a null SSID matches a null hotel
            // name.
            if (TextUtils.equals(currentSSID, dongleHotelAP)) {
                if (this.getActivity() != null) {
                    this.getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_goto_wifi) {
            DevicesUtils.gotoWifiSetting(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        WifiStateManager.getInstance(this.getActivity()).unregisterWifiStateListener(this);
    }
}
