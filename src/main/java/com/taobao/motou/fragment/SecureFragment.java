/*
 * Shows the security center page: a white title bar with a back button and one setting row
 * labelled for unregistering, with its subtitle cleared. The row and the back button each get a
 * click listener. The back button forwards to onBackPressed only while the fragment is attached.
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

import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

public class SecureFragment extends PageFragment implements View.OnClickListener {
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.user_center_secure, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView tv = ((TextView)titleView.findViewById(R.id.user_center_title));
        tv.setText(R.string.user_secure_center);
        tv.setVisibility(View.VISIBLE);
        // As in PrivacyFragment, the row's title and subtitle are found inside the row view, so
        // rows built from the same setting-item layout keep their own child views.
        View unregister = view.findViewById(R.id.unregister);
        ((TextView)unregister.findViewById(R.id
            .user_center_setting_item_title)).setText(R.string.user_center_setting_unregister);
        ((TextView)unregister.findViewById(R.id.user_center_setting_sub_title)).setText(null);
        unregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
            }
        });
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // getActivity returns null after the fragment is detached, hence the check before
        // forwarding the back press.
        Activity activity = getActivity();
        if(activity != null) {
            activity.onBackPressed();
        }
    }
}
