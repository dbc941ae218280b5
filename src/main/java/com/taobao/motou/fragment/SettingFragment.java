/*
 * Builds a settings page as a PageFragment. onCreatePageContentView inflates the layout,
 * onViewCreated labels each row and registers this fragment as their click listener, and onResume
 * hides the logout and secure-center rows. onClick dispatches on the clicked view's id. It can go
 * back, open the about screen, open privacy or user-agreement URLs from SharedPreferenceUtils in
 * an external browser, open SettingItemActivity with item 0 or 1, or show a confirmation dialog.
 * The view fields are assigned in onViewCreated and read in onResume, so the view must exist
 * before onResume runs.
 */
package com.taobao.motou.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.activity.AboutActivity;
import com.taobao.motou.activity.SettingItemActivity;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

public class SettingFragment extends PageFragment implements View.OnClickListener {
    private int mHighlightColor;
    private int mSubTitleColor;
    private TextView mUpdateStatusView;
    /**
     * Kept as fields because onResume changes their visibility after onViewCreated has stored
     * them.
     */
    private View mLogoutView;
    private View mSecureView;
    private View mPrivacyView;
    private static final String TAG = "SettingFragment";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors are resolved once per fragment instance; getResources needs the fragment
        // attached, which holds during onCreate.
        Resources resources = getResources();
        mHighlightColor = resources.getColor(R.color.user_center_highlight_color);
        mSubTitleColor = resources.getColor(R.color.user_center_setting_item_sub_title_color);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // No tracking page is reported for this screen; the PageFragment base receives null.
        return null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // With a non-null root, this inflate overload attaches the layout directly under
        // container.
        inflater.inflate(R.layout.user_center_setting, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button routes through onClick like the rows below, so navigation is handled in
        // one place.
        view.findViewById(R.id.user_center_back).setOnClickListener(this);

        View titleBarView = view.findViewById(R.id.user_center_title_bar);
        titleBarView.setBackgroundColor(Color.WHITE);
        TextView tv = (TextView) titleBarView.findViewById(R.id.user_center_title);
        tv.setText(R.string.user_center_setting);
        tv.setVisibility(View.VISIBLE);

        // Every row layout reuses the same child ids, so titles are looked up inside the row view
        // rather than from the root.
        View about = view.findViewById(R.id.user_center_setting_about);
        tv = (TextView) about.findViewById(R.id.user_center_setting_item_title);
        tv.setText(R.string.user_center_about);
        tv = (TextView) about.findViewById(R.id.user_center_setting_sub_title);
        // The subtitle shows the app's version name formatted into the version string resource.
        tv.setText(getString(R.string.user_center_version, LegoApp.verName()));
        about.setOnClickListener(this);

        View policy = view.findViewById(R.id.user_center_setting_policy);
        tv = (TextView) policy.findViewById(R.id.user_center_setting_item_title);
        tv.setText(R.string.privacy_policy);
        policy.setOnClickListener(this);

        View policyHistory = view.findViewById(R.id.user_center_setting_policy_history);
        tv = (TextView) policyHistory.findViewById(R.id.user_center_setting_item_title);
        tv.setText(R.string.privacy_policy_histry);
        policyHistory.setOnClickListener(this);

        View userPolicy = view.findViewById(R.id.user_center_setting_user);
        tv = (TextView) userPolicy.findViewById(R.id.user_center_setting_item_title);
        tv.setText(R.string.user_policy);
        userPolicy.setOnClickListener(this);

        mSecureView = view.findViewById(R.id.user_secure_center);
        tv = (TextView) mSecureView.findViewById(R.id.user_center_setting_item_title);
        tv.setText(R.string.user_secure_center);
        mSecureView.setOnClickListener(this);

        mPrivacyView = view.findViewById(R.id.user_privacy);
        tv = (TextView) mPrivacyView.findViewById(R.id.user_center_setting_item_title);
        tv.setText(R.string.user_privacy);
        mPrivacyView.setOnClickListener(this);
        // Forced visible in code, whatever the layout's initial visibility is.
        mPrivacyView.setVisibility(View.VISIBLE);

        // Stored so updateLogoutView can set its visibility on each resume.
        mLogoutView = view.findViewById(R.id.user_center_setting_logout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume, so the rows stay hidden after returning from another screen.
        updateLogoutView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Dispatch is by view id; an id not matched below falls through with no action.
        int id = view.getId();
        if (R.id.user_center_back == id) {
            Activity activity = getActivity();
            // Guards against a detached fragment or a finishing activity before navigating; most
            // branches below repeat this check.
            if (null != activity && !activity.isFinishing()) {
                activity.onBackPressed();
            }
        } else if (R.id.user_center_setting_about == id) {
            Activity activity = getActivity();
            if (null != activity && !activity.isFinishing()) {
                AboutActivity.open(activity);
            }
        } else if (R.id.user_center_setting_logout == id) {
            showLogoutDialog();
        } else if (R.id.user_center_setting_policy == id) {
            Activity activity = getActivity();
            if (null != activity && !activity.isFinishing()) {
                // The URL is read from shared preferences at click time, so a stored change is
                // picked up without rebuilding the page.
                UiApiBu.trunk().openExtBrowser(activity, SharedPreferenceUtils.getPrivacyUrl());
            }
        } else if (R.id.user_center_setting_policy_history == id) {
            Activity activity = getActivity();
            if (null != activity && !activity.isFinishing()) {
                UiApiBu.trunk().openExtBrowser(activity, SharedPreferenceUtils.getPrivacyHistoryUrl());
            }
        } else if (R.id.user_secure_center == id) {
            // Row index passed to SettingItemActivity: 0 for the secure-center row, 1 for the
            // privacy row below.
            SettingItemActivity.open(getActivity(), 0);
        } else if (R.id.user_privacy == id) {
            SettingItemActivity.open(getActivity(), 1);
        } else if (R.id.user_center_setting_user == id) {
            Activity activity = getActivity();
            if (null != activity && !activity.isFinishing()) {
                UiApiBu.trunk().openExtBrowser(activity, SharedPreferenceUtils.getUserUrl());
            }
        }
    }

    private void showLogoutDialog() {
        final Activity activity = getActivity();
        if (null != activity && !activity.isFinishing()) {
            // The dialog is built on the activity fetched above; both buttons dismiss it before
            // doing anything else.
            final AppDialog dialog = new AppDialog(activity);
            dialog.setTitle(R.string.user_center_logout_dialog_title);
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Confirming closes the host activity; getActivity is called again at the
                    // moment the button fires.
                    getActivity().finish();
                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void updateLogoutView() {
        // Both rows are hidden unconditionally; nothing in this class makes them visible again.
        mLogoutView.setVisibility(View.GONE);
        mSecureView.setVisibility(View.GONE);
    }
}
