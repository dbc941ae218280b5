/*
 * Hosts the pairing flow as a set of states, each shown as a child fragment. onActivityCreated
 * maps each IPairPageManager.State to a fragment class and builds PairData, either from its own
 * arguments or from the activity intent extras. It stores that data as arguments and calls
 * gotoPair. gotoPair picks the first state from the Wi-Fi connection, the connected SSID,
 * Bluetooth state and BLE support. moveToState creates the mapped class with the pair data bundle
 * and swaps it into the content container. Back presses go to the last child fragment.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.WifiStateManager;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;
import com.yunos.tvhelper.ui.dongle.utils.BtUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DonglePairContainerFragment extends PageFragment implements IPairPageManager {
    private static final String TAG = "DonglePairFragment";

    /**
     * Filled in onActivityCreated. Any state missing from this map only logs a warning in
     * moveToState.
     */
    private Map<State, Class<? extends DongleBaseFragment>> state2ui = new HashMap<>();

    //indicate whether current network is connected
    private boolean isWifiConnected;

    public static DonglePairContainerFragment create() {
        return new DonglePairContainerFragment();
    }


    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.DONGLE_PAIR;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_dongle_pair_container, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TitleElem_title titleElem_title = new TitleElem_title();
        titleElem_title.setTitle(getString(R.string.dongle_add_device));
        this.titlebar().setElemAt(titleElem_title, TitlebarDef.TitlebarRoomId.CENTER);
        this.titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        state2ui.put(State.pair_setting_wifi, DonglePairWifiSettingFragment.class);
        state2ui.put(State.pair_setting_ble, DonglePairBleSettingFragment.class);
        state2ui.put(State.pair_input, DonglePairInputFragment.class);
        state2ui.put(State.pair_input_new, DonglePairInputHomeFragment.class);
        state2ui.put(State.pair_hotel_fail, DongleHotelPairFailFragment.class);
        state2ui.put(State.pair_action, DonglePairAutoFragment.class);
        state2ui.put(State.pair_result_succeed, DonglePairSucceedFragment.class);
        state2ui.put(State.pair_result_fail, DonglePairFailFragment.class);
        // A null result means this fragment's arguments hold no pair bundle, so the data is built
        // from the intent extras instead.
        PairData data = this.getPairData();
        Bundle bundle = null;
        if (data != null) {
            bundle = getArguments();
        } else {
            Bundle selectBundle = new Bundle();
            data = new PairData();
            Intent intent = this.getActivity().getIntent();
            String deviceName = intent.getStringExtra("deviceName");
            String displayName = intent.getStringExtra("displayName");
            String mac = intent.getStringExtra("mac");
            boolean hotelMode = intent.getBooleanExtra("hotelMode", false);
            boolean rename = intent.getBooleanExtra("rename", false);
            boolean isNewPair = intent.getBooleanExtra("isNewPair", false);//判断是否新配网
            data.deviceMac = mac;
            data.deviceName = deviceName;
            data.displayName = displayName;
            data.supportRename = rename;
            data.hotelMode = hotelMode;
            data.isNewPair = isNewPair;
            data.saveBundle(selectBundle);
            // A pairing that is not new and has no device name closes the host activity before any
            // state is shown, and the built bundle is never applied.
            if (!isNewPair && TextUtils.isEmpty(deviceName)) {
                this.getActivity().finish();
                return;
            }
            bundle=selectBundle;
        }
        this.titlebar().center(TitleElem_title.class).setTitle(data.getDisplayName());
        // The bundle becomes this fragment's arguments, which getPairData restores pair data from.
        setArguments(bundle);
        gotoPair(data);
    }

    public PairData getPairData() {

        return PairData.restoreBundle(this.getArgumentsEx(false));
    }

    @Override
    public void gotoPair(PairData pairData) {

        isWifiConnected = WifiStateManager.getInstance(getActivity()).isWifiConnected();
        boolean isWifiPairMode = pairData.pairMode == 1;

        // True only when the connected SSID exactly matches the one fixed name below; any other
        // value, including null, leaves it false.
        boolean isSalebySelf = false;
        String ssid = WifiStateManager.getInstance(getActivity()).getConnectedSSID();
        if("alibaba-inc".equals(ssid)) {
            isSalebySelf = true;
        }

        // Order of checks: a new pairing looks only at Bluetooth. Otherwise the fixed SSID comes
        // first, then Wi-Fi, then BLE. For example, not new, another SSID, Wi-Fi off and not hotel
        // mode gives pair_setting_wifi with type 0. Wi-Fi on, BLE supported, pairMode not 1 and
        // Bluetooth off gives pair_setting_ble.
        if(pairData.isNewPair) {
            if(!BtUtils.isBtOpen()){
                moveToState(State.pair_setting_ble, pairData);
            }else {
                moveToState(State.pair_input_new, pairData);
            }
        }else{
            if(isSalebySelf) {
                Bundle bundle = new Bundle();
                pairData.saveBundle(bundle);
                // The Wi-Fi setting page gets the pair data plus extra "type" and "gotoPair"
                // entries in the same bundle.
                bundle.putInt("type", 4);
                bundle.putBoolean("gotoPair", true);
                moveToState(State.pair_setting_wifi, bundle);
            }else{
                // Hotel mode skips the Wi-Fi requirement, so an unconnected phone in hotel mode
                // still goes on to the Bluetooth checks.
                if (!isWifiConnected && !pairData.hotelMode) {
                    Bundle bundle = new Bundle();
                    pairData.saveBundle(bundle);
                    bundle.putInt("type", 0);
                    bundle.putBoolean("gotoPair", true);
                    moveToState(State.pair_setting_wifi, bundle);
                }else{
                    if(BtUtils.isSupportBLE(this.getActivity()) && !isWifiPairMode) {
                        if(!BtUtils.isBtOpen()) {
                            moveToState(State.pair_setting_ble, pairData);
                        }else{
                            moveToState(State.pair_input, pairData);
                        }
                    }else{
                        // With no BLE support, or with pairMode already 1, pairMode is forced to 1
                        // before input, and moveToState saves that value into the child's bundle.
                        pairData.pairMode = 1;
                        moveToState(State.pair_input, pairData);
                    }
                }
            }
        }
    }

    @Override
    public void moveToState(@NonNull State toState, PairData pairData) {
        Bundle bundle = new Bundle();
        pairData.saveBundle(bundle);
        moveToState(toState, bundle);
    }

    public void moveToState(@NonNull State toState, Bundle bundle) {
        // Every call builds a new fragment instance; replace takes the previous child out of the
        // container.
        final Class<? extends DongleBaseFragment> cls = this.state2ui.get(toState);

        if (cls != null) {
            try {
                // newInstance needs an accessible no-argument constructor. If creation fails, the
                // stack trace is printed and the warning below is logged.
                final DongleBaseFragment fragment = cls.newInstance();
                fragment.setArguments(bundle);
                // commitAllowingStateLoss lets the switch happen even after the host has saved its
                // state, as when a broadcast triggers it; that switch may then be lost if the
                // state is restored.
                getChildFragmentManager().beginTransaction().replace(R.id.dongle_pair_content, fragment).commitAllowingStateLoss();
                return;
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        LogEx.w(TAG, "Cannot move to state ->" + toState);
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed finish");
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (null != fragments && !fragments.isEmpty()) {
            // The last fragment in the child manager's list is taken as the one on screen.
            Fragment fragment = fragments.get(fragments.size()-1);
            if(fragment instanceof DongleBaseFragment){
                return ((DongleBaseFragment)fragment).onBackPressed();
            }
        }
        // False leaves the back press to the host when no pairing child can handle it.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
