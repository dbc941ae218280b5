/*
 * Shows one of several Wi-Fi prompts, chosen by the "type" argument, telling the user which
 * network to join and offering a link to the system Wi-Fi settings. While resumed it listens for
 * Wi-Fi changes. Once the condition for its type is met, it either moves on to pairing, when
 * "gotoPair" is set, or hides its own view. The "target" argument names the expected SSID and
 * fills the prompt text, and "title" overrides the page title. DonglePairSucceedFragment embeds
 * it, passing type and target.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.WifiStateManager;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;

public class DonglePairWifiSettingFragment extends DongleBaseFragment implements WifiStateManager.WifiStateListener {
    public static final String TAG = "DonglePairWifiSetting";

    /**
     * Asks the user to connect to any network; its text is also shown for a missing or unknown
     * type.
     */
    public static final int TYPE_CHECK_CONNECT = 0;
    public static final int TYPE_CONNECT_DONGLE = 1; // 提示连接到魔投的网络
    public static final int TYPE_CONNECT_TARGET = 2; // 提示连接到指定的wifi
    public static final int TYPE_CONNECT_HOTEL_MODE = 3; // 酒店模式下的直接切换手机的网络
    public static final int TYPE_INVALID_INNER_WIFI = 4; // 无效的公司的网络

    /**
     * Compared with equals against the current SSID, so only this exact name counts as the inner
     * network.
     */
    public static final String INNER_WIFI = "alibaba-inc";

    private int mType;
    private String mTarget;
    private String mTitle;
    /**
     * When true, a satisfied prompt calls gotoPair with the pair data instead of only hiding this
     * view.
     */
    private boolean gotoPair;

    private TextView mTitleView;
    private TextView mSummaryView1;
    private TextView mSummaryView2;
    private TextView mSummaryView3;


    /**
     * Shared by all prompt types and attached to whichever summary line acts as the link to
     * settings.
     */
    private View.OnClickListener goWifiSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DevicesUtils.gotoWifiSetting(getActivity());
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dongle_pair_setting_wifi, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // Arguments are read before super.onViewCreated, so mType and mTitle, which getTitle()
        // returns, are already set when the base setup runs. A missing "type" reads as -1 and
        // falls to the default branch below.
        Bundle arg = getArgumentsEx(false);
        mType = arg.getInt("type", -1);
        gotoPair = arg.getBoolean("gotoPair", false);
        mTarget = arg.getString("target");
        mTitle = arg.getString("title");

        super.onViewCreated(rootView, savedInstanceState);

        mTitleView = (TextView) view().findViewById(R.id.dongle_title);
        mSummaryView1 = (TextView) view().findViewById(R.id.dongle_summary1);
        mSummaryView2 = (TextView) view().findViewById(R.id.dongle_summary2);
        mSummaryView3 = (TextView) view().findViewById(R.id.dongle_summary3);

        switch (mType) {
            case TYPE_CONNECT_DONGLE:
                mTitleView.setText(R.string.dongle_wifi_connect_motou_title);
                mSummaryView1.setText(R.string.dongle_wifi_change_tips2);
                mSummaryView1.setOnClickListener(goWifiSettingListener);
                // mTarget is substituted into the format string; a null target is printed as the
                // text null.
                mSummaryView2.setText(String.format(getResources().getString(R.string.dongle_wifi_connect_motou_tips2), mTarget));
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
                break;
            case TYPE_CONNECT_TARGET:
                mTitleView.setText(R.string.dongle_wifi_connect_target_title);
                mSummaryView1.setText(String.format(getResources().getString(R.string.dongle_wifi_connect_target_tips1), mTarget));
                mSummaryView2.setText(R.string.dongle_wifi_change_tips2);
                mSummaryView2.setOnClickListener(goWifiSettingListener);
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
                break;
            case TYPE_CONNECT_HOTEL_MODE:
                mTitleView.setText("在目前的网络下，为确保播放效果，需切换手机网络");
                mSummaryView1.setText("前往系统设置");
                mSummaryView1.setOnClickListener(goWifiSettingListener);
                mSummaryView2.setText("按照电视上的提示选择网络，输入密码");
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
                break;
            case TYPE_INVALID_INNER_WIFI:
                mTitleView.setText("天猫魔投极速版不支持内网，请更换网络");
                mSummaryView1.setText("alibaba-inc 使用加强的网络安全策略，请不要在内网下使用魔投");
                mSummaryView2.setText(R.string.dongle_wifi_change_tips2);
                mSummaryView2.setOnClickListener(goWifiSettingListener);
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
                break;
            case TYPE_CHECK_CONNECT:
            default:
                mTitleView.setText(R.string.dongle_wifi_disconnect_title);
                mSummaryView1.setText(R.string.dongle_wifi_disconnect_tips1);
                mSummaryView2.setText(R.string.dongle_wifi_disconnect_tips2);
                mSummaryView2.setOnClickListener(goWifiSettingListener);
                mSummaryView3.setText(R.string.dongle_wifi_disconnect_tips3);
                break;
        }
    }

    @Override
    protected boolean checkPairData() {
        return false;
    }

    @Override
    protected String getTitle() {
        // An explicit "title" wins. Otherwise the title is the pair data's display name, or the
        // generic add-device string when there is no pair data.
        if (TextUtils.isEmpty(mTitle)) { // 外部没有设定title，则以PairData的显示名称为主
            PairData pairData = getPairData();
            return pairData == null ? getString(R.string.dongle_add_device) : pairData.getDisplayName();
        } else {
            return mTitle;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onDestroyView.
        WifiStateManager.getInstance(getActivity()).registerWifiStateListener(this);
    }

    /**
     * Decides, by type, whether the prompt is satisfied. TYPE_CHECK_CONNECT is satisfied by any
     * connection. The connect types and unknown types hide only when mTarget is empty or equals
     * the current SSID, although with gotoPair any connection moves on. Example: mTarget "Home",
     * connected to "Office", gotoPair false, so nothing happens and the prompt stays.
     */
    @Override
    public void onWifiChange(boolean isConnect) {
        // Ignores changes while the fragment is not active.
        if (!isActive()) {
            return;
        }
        String curSSID = WifiStateManager.getInstance(getActivity()).getConnectedSSID();
        Log.i(TAG, "onWifiStateChange connect:" + isConnect + " mType:" + mType + " ssid:" + curSSID + " mTarget:" + mTarget);
        switch (mType) {
            case TYPE_CHECK_CONNECT:{
                if(isConnect) {
                    if (gotoPair) {
                        gotoPair(getPairData());
                    } else {
                        if(getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                    }
                }
            }
                break;

            case TYPE_CONNECT_DONGLE:
            case TYPE_CONNECT_TARGET:
            case TYPE_CONNECT_HOTEL_MODE:{
                if(isConnect) {
                    if (gotoPair) {
                        gotoPair(getPairData());
                    } else if(TextUtils.isEmpty(mTarget) || mTarget.equals(curSSID)) {
                        if(getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                    }
                }
            }

                break;
            case TYPE_INVALID_INNER_WIFI: {
                // While on the inner network the empty branch leaves the prompt showing.
                // Disconnecting or joining any other SSID counts as leaving it, so the prompt
                // moves on or hides.
                if(isConnect && INNER_WIFI.equals(curSSID)) { // 连接到公司的无效网络
                } else {
                    if (gotoPair) {
                        gotoPair(getPairData());
                    } else {
                        if(getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            // Same rules as the connect types; this branch is reached for mType -1 or any unlisted
            // value.
            default: {
                if(isConnect) {
                    if(gotoPair) {
                        gotoPair(getPairData());
                    } else if(TextUtils.isEmpty(mTarget) || mTarget.equals(curSSID)) {
                        if(getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is dropped whenever the view goes, so a recreated view registers again on
        // the next resume.
        WifiStateManager.getInstance(getActivity()).unregisterWifiStateListener(this);
    }

}
