/*
 * A launch screen that shows a welcome fragment and holds startup until the privacy policy is
 * agreed, then opens the control page and finishes. onCreate reads two preference flags. If
 * neither calls for the policy, it loads local devices and reports their uuids at once; otherwise
 * the dialog appears on window focus and those steps run only after Agree. goNext reposts one
 * delayed runnable on the main looper, so only the latest request fires, and the runnable does
 * nothing while the policy is pending. Reject leads to a denied dialog and then a quit dialog,
 * each able to reopen the policy.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.motou.dialog.AppDialog;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.localdev.api.LocalDevPublic;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.SharedPreferenceUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;
import com.yunos.tvhelper.ui.trunk.MyApplication;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.welcome.PrivacyPolicyDialog;
import com.yunos.tvhelper.ui.trunk.welcome.WelcomeFragment;

import java.util.List;
import java.util.Properties;

public class WelcomeActivity extends BasePermissionActivity {
    static final String TAG = "WelcomeActivity";

    private boolean probeEnd;

    private Handler uiHandler = new Handler(Looper.getMainLooper());

    private boolean shouldShowPrivacyPolicy = false; // whether showing user policy dialog

    private PrivacyPolicyDialog mPrivacyPolicy;

    private boolean mDialogShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate " + savedInstanceState);
        // A launcher MAIN intent arriving while other activities already sit below this one in the
        // task is a duplicate launch. That copy finishes, and the existing task is left as it was.
        // Intents of any other kind continue normally.
        if (!isTaskRoot() && getIntent() != null) {
            Log.i(TAG, "launcher when not task root, finish");
            String action = getIntent().getAction();
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        probeEnd = false;

        WelcomeFragment welcomeFragment = new WelcomeFragment();
        // The welcome fragment replaces whatever is in the window's content root.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, welcomeFragment).commit();

        // The first flag defaults to true, so an install with no stored value shows the policy.
        // For example, first=false with update=true still shows it. Only when both are false does
        // device loading start here.
        boolean privacyPolicyFirst = SharedPreferenceUtils.getBoolean("user_privacy_policy", true);
        boolean hasUpdate = SharedPreferenceUtils.getBoolean("user_privacy_has_update", false);
        Log.i(TAG, "shouldShowPrivacyPolicy firstShow:" + privacyPolicyFirst + " hasUpdate:" + hasUpdate);
        shouldShowPrivacyPolicy = privacyPolicyFirst || hasUpdate;
        if (!shouldShowPrivacyPolicy) {
            startLoadLocal();
            sendLoalDevListUT();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i(TAG, "onWindowFocusChanged hasFocus:" + hasFocus + " shouldShowPrivacyPolicy:" + shouldShowPrivacyPolicy);
        // mDialogShow is set in showPrivacyPolicy and never reset. This branch therefore opens the
        // dialog at most once; later re-shows come from the denied and quit dialogs.
        if (hasFocus) {
            if (shouldShowPrivacyPolicy && !mDialogShow) { // must show the dialog before loading the local device list
                showPrivacyPolicy();
            }
        } else {
            // Losing focus schedules navigation after 2000 ms, for example when a dialog takes
            // focus. If the policy is still pending when the runnable runs, it simply returns.
            int delay = 2000;
            goNext(delay);
        }
    }

    private void startLoadLocal() {
        Log.i(TAG, "startLoadLocal");
        // onLoad calls goNext(0), which replaces any pending 2000 ms post. Because the post goes
        // through uiHandler, navigation runs on the main thread whichever thread delivers the
        // callback.
        LocalDevApiBu.api().loadLocalDevices(new LocalDevPublic.LoadCallback() {
            @Override
            public void onLoad(LocalDevPublic.LocalDeviceGroup group) {
                goNext(0);
            }
        });
    }

    private void goNext(int delay) {
        Log.i(TAG, "goNext delay:" + delay);
        // Removing before posting keeps at most one navigation pending. For example, focus loss
        // posts at 2000 ms, the load then completes and goNext(0) replaces that post, so
        // openControl runs once.
        uiHandler.removeCallbacks(mDelayRunnable);
        uiHandler.postDelayed(mDelayRunnable, delay);
    }

    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked when the runnable runs, not when it was posted. A post made
            // before Agree is dropped, and after Agree, startLoadLocal leads to a new one.
            if (shouldShowPrivacyPolicy) {
                LogEx.i(TAG, "goNext shouldShowPrivacyPolicy, skip");
                return;
            }
            // finish follows at once, so going back from the control page does not return to this
            // screen.
            UiApiBu.trunk().openControl(WelcomeActivity.this, "", "");
            WelcomeActivity.this.finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        Log.i(TAG, "finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending post from opening the control page after this activity
        // is destroyed.
        uiHandler.removeCallbacks(mDelayRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void sendLoalDevListUT() {
        List<LocalDevPublic.LocalDevice> deviceList = LocalDevApiBu.api().getAllLocalDevices();
        // A null or empty list sends nothing. Otherwise one event goes out per device with a
        // non-empty uuid, named with that uuid appended. The list is whatever getAllLocalDevices
        // holds at the moment of the call, without waiting for the load callback.
        if (!ListUtil.isEmpty(deviceList)) {
            for (LocalDevPublic.LocalDevice device : deviceList) {
                if (device != null && !TextUtils.isEmpty(device.uuid)) {
                    SupportApiBu.api().ut().commitEvt("refs_dlna_uuid=" + device.uuid, new Properties());
                }
            }
        }
    }

    private void showPrivacyPolicy() {
        mDialogShow = true;
        // The dialog is created lazily and reused across re-shows. Agree sets the field to null,
        // so a later call builds a new dialog.
        if (mPrivacyPolicy == null) {
            mPrivacyPolicy = new PrivacyPolicyDialog(this);
        }
        if (mPrivacyPolicy.isShowing()) {
            // 已经展示
            return;
        }
        // Not cancelable, so the back key or a touch outside cannot dismiss it without a choice.
        mPrivacyPolicy.setCancelable(false);
        boolean showTop = true;
        boolean showDown = true;
        String title;
        String content;

        title = getString(R.string.privacy_policy_tip);
        content = getString(R.string.user_privacy_policy);

        // The first-run flag is read again. True shows the bundled strings with the subtitle;
        // false means an update prompt built from stored JSON.
        boolean isFirst = SharedPreferenceUtils.getBoolean("user_privacy_policy", true);
        if (isFirst) {
            Log.i(TAG, "first");
            mPrivacyPolicy.setTitle(title);
            mPrivacyPolicy.setMessage(content);
            mPrivacyPolicy.showSubTitle(true);
        } else {
            Log.i(TAG, "update");
            // 更新的逻辑
            try {
                // If anything in this block throws, values assigned before the failure are kept
                // and the rest keep their defaults. Missing keys give null title or content.
                JSONObject json = JSON.parseObject(SharedPreferenceUtils.getString("user_privacy_update_content", ""));
                title = json.getString("sayhello");
                content = json.getString("paragrah");
                if (!TextUtils.isEmpty(content)) {
                    // Literal backslash-n sequences in the stored text become real line breaks.
                    content = content.replace("\\n", "\n");
                }
                Log.i(TAG, "title:" + title + " content:" + content);
                String link1 = json.getString("link1");
                // A link counts as absent when it is null, empty, blank or the text "null" in any
                // case. An absent link1 hides the top entry, and an absent link2 hides the bottom
                // one. The isEmpty check comes before trim, so a null link never reaches trim.
                if ("null".equalsIgnoreCase(link1) || TextUtils.isEmpty(link1) || TextUtils.isEmpty(link1.trim())) {
                    showTop = false;
                }
                String link2 = json.getString("link2");
                if ("null".equalsIgnoreCase(link2) || TextUtils.isEmpty(link2) || TextUtils.isEmpty(link2.trim())) {
                    showDown = false;
                }
            } catch (Exception e) {
                Log.w(TAG, "", e);
            }
            mPrivacyPolicy.setTitle(title);
            mPrivacyPolicy.setMessage(content);
            mPrivacyPolicy.showSubTitle(false);
        }

        mPrivacyPolicy.showEntry(showTop, showDown);
        mPrivacyPolicy.setPositiveText(R.string.agree);
        mPrivacyPolicy.setNegativeText(R.string.reject);
        mPrivacyPolicy.setNegativeTextColor(getResources().getColor(R.color.color_33));
        mPrivacyPolicy.setPrivacyPolicy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start web activity
                Uri uri = Uri.parse(SharedPreferenceUtils.getPrivacyUrl());
                // Each URL is read from preferences when the entry is clicked, not when the dialog
                // is built.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        mPrivacyPolicy.setUserPolicy(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start web activity
                Uri uri = Uri.parse(SharedPreferenceUtils.getUserUrl());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        mPrivacyPolicy.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing leaves mDialogShow true, so later focus changes do not reopen the
                // policy over the denied dialog.
                mPrivacyPolicy.dismiss();
                showPrivacyDeniedDlg();
            }
        });
        mPrivacyPolicy.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are cleared so the next launch skips the dialog.
                // shouldShowPrivacyPolicy is cleared before startLoadLocal, so the navigation that
                // the load triggers is not skipped.
                SharedPreferenceUtils.commit("user_privacy_policy", false); // showed privacy policy
                SharedPreferenceUtils.commit("user_privacy_has_update", false); // clear flag
                shouldShowPrivacyPolicy = false; // permit going on to the next page
                MyApplication.getInstance().checkInit(); // first agree to check

                startLoadLocal(); // start load local devices
                sendLoalDevListUT();

                mPrivacyPolicy.dismiss();
                // Nulling the field means any further showPrivacyPolicy call builds a new dialog.
                mPrivacyPolicy = null;
            }
        });
        mPrivacyPolicy.show();
    }

    private void showPrivacyDeniedDlg() {
        // This keeps a dialog from opening on an activity that is already closing.
        if (isFinishing()) { // 如果activity已经finishing, 不再展示弹框
            return;
        }
        final AppDialog dialog = new AppDialog(this);
        dialog.setTitle(R.string.privacy_denied_dlg_title);
        dialog.setMessage(R.string.privacy_denied_dlg_msg);
        dialog.setPositiveText(R.string.privacy_denied_dlg_positive);
        dialog.setNegativeText(R.string.privacy_denied_dlg_negative);
        dialog.setNegativeTextColor(getResources().getColor(R.color.color_33));
        dialog.setCancelable(false);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This reopens the policy. It reuses mPrivacyPolicy, which Reject only dismissed.
                showPrivacyPolicy();
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showQuitDlg();
            }
        });
        dialog.show();
    }

    private void showQuitDlg() {
        // This guard has the same reason as in showPrivacyDeniedDlg: no dialog on a finishing
        // activity.
        if (isFinishing()) { // 如果activity已经finishing, 不再展示弹框
            return;
        }
        final AppDialog dialog = new AppDialog(this);
        dialog.setTitle(R.string.privacy_quit_dlg_title);
        dialog.setPositiveText(R.string.privacy_quit_dlg_positive);
        dialog.setNegativeText(R.string.privacy_quit_dlg_negative);
        dialog.setNegativeTextColor(getResources().getColor(R.color.color_33));
        dialog.setCancelable(false);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Choosing to stay returns the user to the policy dialog again.
                showPrivacyPolicy();
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This is the only path that leaves without agreeing. finish leads to onDestroy,
                // which cancels any pending navigation.
                WelcomeActivity.this.finish();
            }
        });
        dialog.show();
    }
}
