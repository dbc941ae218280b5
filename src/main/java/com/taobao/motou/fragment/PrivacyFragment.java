/*
 * Shows the privacy page: a white title bar with a back button and one reusable setting row
 * relabelled as the system permission entry. The row's subtitle is cleared with null, and tapping
 * the row calls SettingItemActivity.open with action code 2 from the current activity. The back
 * button forwards to onBackPressed only while the fragment is attached to an activity.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.activity.SettingItemActivity;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

public class PrivacyFragment extends PageFragment implements View.OnClickListener {
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.user_center_privacy, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView tv = ((TextView)titleView.findViewById(R.id.user_center_title));
        tv.setText(R.string.user_privacy);
        tv.setVisibility(View.VISIBLE);
        // The row is a setting-item layout, so its title and subtitle are looked up inside the row
        // view rather than from the page root.
        View permission = view.findViewById(R.id.system_permission);
        ((TextView)permission.findViewById(R.id
            .user_center_setting_item_title)).setText(R.string.user_permission);
        ((TextView)permission.findViewById(R.id.user_center_setting_sub_title)).setText(null);
        permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingItemActivity.open(getActivity(), 2);
            }
        });
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if(activity != null) {
            activity.onBackPressed();
        }
    }
}
