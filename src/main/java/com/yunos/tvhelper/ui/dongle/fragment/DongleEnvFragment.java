/*
 * Shows a page where the user picks a home or hotel network environment, then opens the matching
 * pairing activity. If coarse location permission is not yet granted, it asks for it first. The
 * choice is kept in nexStep between the click and the later permission callback. The click
 * listener sets it to 1 for home or 2 for hotel, and whichever path opens the activity resets it
 * to 0. The "from" argument only changes the title text.
 */
package com.yunos.tvhelper.ui.dongle.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.dongle.R;
import com.yunos.tvhelper.ui.dongle.activity.DonglePairActivity;

public class DongleEnvFragment extends PageFragment {

    /**
     * Pending choice: 0 for none, 1 for home, 2 for hotel. It lives in a field because the
     * permission callback runs later and has no clicked view to read the choice from.
     */
    private int nexStep = 0;

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_dongle_env, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.HOME_HOTEL;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        // Missing arguments and a missing "from" key both give null, which takes the else branch.
        String from = bundle != null ? bundle.getString("from", null) : null;
        // "boot" only picks a different title string; both branches place the same back element on
        // the left.
        if ("boot".equals(from)){
            final TitleElem_title titleElem_title = new TitleElem_title();
            titleElem_title.setTitle(getString(R.string.dongle_first_select_network_env));
            this.titlebar().setElemAt(titleElem_title, TitlebarDef.TitlebarRoomId.CENTER);
            this.titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        }else{
            final TitleElem_title titleElem_title = new TitleElem_title();
            titleElem_title.setTitle(getString(R.string.dongle_select_network_env));
            this.titlebar().setElemAt(titleElem_title, TitlebarDef.TitlebarRoomId.CENTER);
            this.titlebar().setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        }

        // Both images share one listener, which tells them apart by view id.
        view.findViewById(R.id.iv_env_home).setOnClickListener(mViewOnclickListener);
        view.findViewById(R.id.iv_env_hotel).setOnClickListener(mViewOnclickListener);
    }

    private View.OnClickListener mViewOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_env_home) {
                nexStep = 1;
            }else if (v.getId() == R.id.iv_env_hotel) {
                nexStep = 2;
            }
            // Without the permission, the choice stays recorded and the request goes to the host
            // activity, so the pairing page is opened from onFinished instead of here. If the
            // fragment is detached, nothing happens, and the next click overwrites nexStep.
            if (!PermissionUtil.isGranted("android.permission.ACCESS_COARSE_LOCATION")) {
                if(getActivity() != null) {
                    ((BaseActivity) getActivity()).commitPermissionReq(mLocationPermissionReq);
                }
            } else {
                if (nexStep == 1) {
                    DonglePairActivity.openHome(getActivity());
                } else if (nexStep == 2) {
                    DonglePairActivity.openHotel(getActivity());
                }
                // Reset so that a later permission callback cannot open a pairing page a second
                // time.
                nexStep = 0;
            }
        }
    };

    /**
     * Request object passed to the host's commitPermissionReq; it names the permission, supplies
     * the explanation text and receives the outcome.
     */
    private UiAppDef.IPermissionReq mLocationPermissionReq = new UiAppDef.IPermissionReq() {

        @Override
        public String getExpectedPermission() {
            return "android.permission.ACCESS_COARSE_LOCATION";
        }

        @Override
        public String getPermissionDescription() {
            return getResources().getString(com.yunos.tvhelper.ui.app.R.string.permission_msg_pair_location);
        }

        @Override
        public void onFinished(BasePermissionActivity realType, boolean succ, Object... param) {

            // When the request fails, nexStep keeps its value and no page opens; the next click
            // sets it again before anything else reads it.
            if (succ) {
                if (nexStep == 1) {
                    DonglePairActivity.openHome(getActivity());
                } else if (nexStep == 2) {
                    DonglePairActivity.openHotel(getActivity());
                }
                nexStep = 0;
            }
        }
    };
}
