/*
 * Shows a general pairing failure page, recording a failure event. Its summary text and button
 * label depend on pairData.resultReason and pairMode. On click, the action depends on
 * resultReason: 100 goes back to the pair_action state, 3 re-runs gotoPair, and any other value
 * closes the host activity. The reinput view forces 3. Back always re-runs gotoPair with pair data
 * read from the arguments.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.share.util.ResUtils;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;
import com.yunos.tvhelper.ui.dongle.pair.controller.Result;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;

public class DonglePairFailFragment extends DongleBaseFragment implements View.OnClickListener {
    private TextView mActionBtn;

    private ViewGroup mFailActionsLL;
    private TextView mSummaryTv;

    private PairData pairData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dongle_pair_fail_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFailActionsLL = (ViewGroup) view().findViewById(R.id.fail_actions_layout);
        mSummaryTv = (TextView) view().findViewById(R.id.summary);
        mActionBtn = (TextView) view().findViewById(R.id.btn_fail);
        mActionBtn.setOnClickListener(this);
        view().findViewById(R.id.restart).setOnClickListener(this);
        view().findViewById(R.id.reinput).setOnClickListener(this);
        view().findViewById(R.id.retry).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read in onActivityCreated, after onViewCreated has found the views that showView fills
        // in.
        pairData = getPairData();
        showView();
        DongleUT.commitPairFailEV(pairData);
    }

    private void showView() {

        // The branches are checked in order. Reason 104 with pairMode 1 wins before
        // isMsgSendSucceed is consulted. Reason 3 reaches the auth-failure text only if
        // Result.isMsgSendSucceed(3) is true; otherwise it shows the connect-failure text.
        if (pairData.resultReason == 104 && pairData.pairMode == 1) {
            mSummaryTv.setText(R.string.dongle_add_fail_scan_fail);
            mActionBtn.setText(R.string.pair_fail_btn_retry);
            // Every branch hides the action layout and shows only the single button, so only the
            // button's text differs between them.
            mFailActionsLL.setVisibility(View.GONE);
            mActionBtn.setVisibility(View.VISIBLE);
        } else if (!(Result.isMsgSendSucceed(pairData.resultReason))) {
            mSummaryTv.setText(R.string.dongle_add_fail_connect_fail);
            mActionBtn.setText(R.string.pair_fail_btn_reconnect);
            mFailActionsLL.setVisibility(View.GONE);
            mActionBtn.setVisibility(View.VISIBLE);
        } else if(pairData.resultReason == 3) {
            mSummaryTv.setText(R.string.dongle_add_fail_auth_fail);
            mActionBtn.setText(R.string.pair_fail_btn_reinput);
            mFailActionsLL.setVisibility(View.GONE);
            mActionBtn.setVisibility(View.VISIBLE);
        } else {
            // The pair data's Wi-Fi SSID fills the format string's placeholder.
            mSummaryTv.setText(String.format(ResUtils.getString(R.string.dongle_add_fail_pair_fail), pairData.wifiSSID));
            mActionBtn.setText(R.string.pair_fail_btn_restart_route);
            mFailActionsLL.setVisibility(View.GONE);
            mActionBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    @Override
    public void onClick(View v) {

        // Rewrites resultReason in the cached pair data so that the reinput view takes the
        // gotoPair branch below.
        if(v.getId() == R.id.reinput) {
            pairData.resultReason = 3; //reinput
        }
        // Only 100 and 3 have their own action; for example, a reason of 104 falls to the else
        // branch and closes the activity.
        if (pairData.resultReason == 100) {
            // retry pairing
            moveToState(IPairPageManager.State.pair_action, pairData);
        } else if(pairData.resultReason == 3) {

            // return to input dongle name
            gotoPair(pairData);
        }else {
            Activity activity = getActivity();
            if(null != activity) {
                activity.finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks back as handled, so the container does not pass it further.
        gotoPair(this.getPairData());
        return true;
    }
}
