package com.taobao.motou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

import java.util.Calendar;

public class AboutFragment extends PageFragment implements View.OnClickListener {
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.user_center_about, container);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        TextView tv = ((TextView)view.findViewById(R.id.user_center_title));
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.user_center_about);

        tv = (TextView)view.findViewById(R.id.user_center_about_version);
        tv.setText(getString(R.string.user_center_about_version, LegoApp.verName()));

        tv = (TextView) view.findViewById(R.id.user_center_about_copyright);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        tv.setText(getString(R.string.user_center_copyright, year));
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // getActivity is null once the fragment is detached, so the back press is forwarded only
        // while it is attached.
        Activity activity = getActivity();
        if(activity != null) {
            activity.onBackPressed();
        }
    }
}
