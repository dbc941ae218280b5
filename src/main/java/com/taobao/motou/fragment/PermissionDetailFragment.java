/*
 * Shows the detail page for one permission, whose id arrives as the "permission" extra of the
 * hosting activity's intent, as PermissionListFragment puts it there. The id names an asset file
 * "<id>.json", from which loadData pulls six strings, three title and summary pairs, into six text
 * views in fixed order. The page also has a link that opens the privacy URL in an external browser
 * and a button that opens the system app-details settings screen for this package.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

import java.io.InputStream;

import org.json.JSONObject;

public class PermissionDetailFragment extends PageFragment implements View.OnClickListener {
    private String TAG = "PermissionDetailFragment";
    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.permission_detail, container);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String permissionId = this.getActivity().getIntent().getStringExtra("permission");
        if(permissionId == null) {
            this.getActivity().finish();
        }
        view.findViewById(R.id.user_center_back).setOnClickListener(this);
        View titleView = view.findViewById(R.id.user_center_title_bar);
        titleView.setBackgroundColor(Color.WHITE);
        TextView tv = ((TextView)titleView.findViewById(R.id.user_center_title));
        tv.setText(R.string.user_permission_des);
        tv.setVisibility(View.VISIBLE);
        // loadData returns six slots in the order title1, summary1, title2, summary2, title3,
        // summary3, matching the order of tvs below, so index i of one fills index i of the other.
        String[] permissions = loadData(permissionId);
        TextView[] tvs = new TextView[]{(TextView)view.findViewById(R.id.title1),
                (TextView)view.findViewById(R.id.summary1),
                (TextView)view.findViewById(R.id.title2),
                (TextView)view.findViewById(R.id.summary2),
                (TextView)view.findViewById(R.id.title3),
                (TextView)view.findViewById(R.id.summary3)};
        // The bound 6 matches both array lengths. A key missing from the JSON gives an empty
        // string through optString, and a failed load leaves the slot null. Example: a file
        // holding only title1 and summary1 fills the first two views and blanks the other four.
        for(int i = 0; i < 6; i++) {
            tvs[i].setText(permissions[i]);
        }

        view.findViewById(R.id.user_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PermissionDetailFragment.this.getActivity();
                // The browser is opened only while the activity is attached and not finishing.
                if(activity != null && !activity.isFinishing()) {
                    UiApiBu.trunk().openExtBrowser(activity, SharedPreferenceUtils.getPrivacyUrl());
                }
            }
        });
        view.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action string is the system app-details settings screen, and the data URI
                // "package:" plus this app's package name selects which app it shows.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" +  LegoApp.ctx().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PermissionDetailFragment.this.startActivity(intent);
            }
        });
    }

    /**
     * Reads the whole asset into one buffer sized by available(); a short read is only logged, and
     * the partly filled buffer is still parsed. The bytes are decoded with the platform default
     * charset. Any failure, such as a missing file or bad JSON, is caught and logged, and slots
     * not yet set stay null. The outer finally closes the stream whatever happened.
     */
    private String[] loadData(String id) {
        String[] permissions = new String[6];
        InputStream is = null;
        try {
            try {
                is = LegoApp.ctx().getAssets().open(id + ".json");
                int length = is.available();
                byte[] buffer = new byte[length];
                int read;
                if ((read = is.read(buffer)) != length) {
                    LogEx.e(TAG, "read size = " + read + ", file size = " + length);
                }
                String string = new String(buffer);
                Log.e(TAG, "rawData = " + string);
                JSONObject jsonObject = new JSONObject(string);
                permissions[0] = jsonObject.optString("title1");
                permissions[1] = jsonObject.optString("summary1");
                permissions[2] = jsonObject.optString("title2");
                permissions[3] = jsonObject.optString("summary2");
                permissions[4] = jsonObject.optString("title3");
                permissions[5] = jsonObject.optString("summary3");
            } catch (Exception e) {
                Log.e(TAG, "rawData", e);
            }
        } finally {
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return permissions;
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
