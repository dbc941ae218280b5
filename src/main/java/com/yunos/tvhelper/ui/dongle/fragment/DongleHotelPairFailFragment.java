/*
 * Shows the hotel pairing failure page in the pairing flow, titled with the device's display name,
 * and records a failure event once the activity exists. Both the action button and the retry view
 * move the flow to the pair_input_new state with the current pair data. Back restarts the flow
 * through gotoPair, using pair data read again from the arguments.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairPageManager;
import com.yunos.tvhelper.ui.dongle.utils.DongleUT;

public class DongleHotelPairFailFragment extends DongleBaseFragment implements View.OnClickListener {
    private TextView mActionBtn;

    private PairData pairData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dongle_hotle_pair_fail_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBtn = (TextView) view().findViewById(R.id.btn_fail);
        mActionBtn.setOnClickListener(this);
        view().findViewById(R.id.retry).setOnClickListener(this);

        // displayName is read directly on the next line, so pair data must be present in the
        // arguments here.
        pairData = this.getPairData();
        updateTitle(pairData.displayName);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read again before the failure event is committed, so the event gets the arguments'
        // current pair data.
        pairData = this.getPairData();
        DongleUT.commitPairFailEV(pairData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
    }

    /**
     * Both clickable views lead to the same state, so the view id is never checked.
     */
    @Override
    public void onClick(View v) {


        // return to input dongle name
        moveToState(IPairPageManager.State.pair_input_new, pairData);

    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks back as handled, so the host goes no further with it.
        gotoPair(this.getPairData());
        return true;
    }
}
