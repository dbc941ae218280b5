/*
 * Dialog that shows the privacy policy and user policy entries, with its content taken from the
 * layout resource returned by getContentViewResId. The constructor looks up the two entry views
 * once, after super(context). Callers then attach click listeners to them and switch the subtitle
 * and entry rows between VISIBLE and GONE.
 */
package com.yunos.tvhelper.ui.trunk.welcome;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.taobao.motou.dialog.AppDialog;
import com.yunos.tvhelper.ui.trunk.R;

public class PrivacyPolicyDialog  extends AppDialog {

    private View mPrivacyPolicy;
    private View mUserPolicy;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context);

        mPrivacyPolicy = findViewById(R.id.privacy_policy);
        mUserPolicy = findViewById(R.id.user_policy);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.privacy_policy_dialog;
    }

    /**
     * Does nothing when the view was not found in the layout, so a layout without this entry still
     * works.
     */
    public void setPrivacyPolicy(View.OnClickListener listener) {
        if (mPrivacyPolicy != null) {
            mPrivacyPolicy.setOnClickListener(listener);
        }
    }

    public void setUserPolicy(View.OnClickListener listener) {
        if (mUserPolicy != null) {
            mUserPolicy.setOnClickListener(listener);
        }
    }

    public void showSubTitle(boolean isShow) {
        View title = findViewById(R.id.title);
        title.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
     */
    public void showEntry(boolean isShowUserPolicy, boolean isShowPrivacyPolicy) {
        View layout = findViewById(R.id.user_policy_layout);
        layout.setVisibility(isShowUserPolicy ? View.VISIBLE : View.GONE);
        layout = findViewById(R.id.privacy_policy_layout);
        layout.setVisibility(isShowPrivacyPolicy ? View.VISIBLE : View.GONE);
    }
}
