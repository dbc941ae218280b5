/*
 * Settings sub-screen that picks one of four fragments from an int "action" extra. Callers go
 * through open, which stores one of the ACTION_ constants in the intent, and onCreate reads it
 * back with -1 as the default. A null caller is only logged.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taobao.motou.fragment.PermissionDetailFragment;
import com.taobao.motou.fragment.PermissionListFragment;
import com.taobao.motou.fragment.PrivacyFragment;
import com.taobao.motou.fragment.SecureFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class SettingItemActivity extends BaseActivity {
    private static final String TAG = "UserCenterActivity";

    /**
     * Values written to the "action" extra; each must match one of the checks in onCreate to get a
     * fragment.
     */
    public static final int ACTION_SECURE = 0;
    public static final int ACTION_PRIVACY = 1;
    public static final int ACTION_PERMISSION_LIST = 2;
    public static final int ACTION_PERMISSION_DETAIL = 3;

    public static void open(Activity caller, int action) {
        if (caller == null) {
            Log.w(TAG, "The caller is null");
            return;
        }
        Intent intent = new Intent(caller, SettingItemActivity.class);
        intent.putExtra("action", action);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra yields -1, and any value outside 0 to 3 installs no fragment. The
        // activity is then left with only what BaseActivity sets up.
        int action = intent.getIntExtra("action", -1);
        if (action == ACTION_SECURE) {
            installFragment(new SecureFragment());
        } else if (action == ACTION_PRIVACY) {
            installFragment(new PrivacyFragment());
        } else if (action == ACTION_PERMISSION_LIST) {
            installFragment(new PermissionListFragment());
        }  else if (action == ACTION_PERMISSION_DETAIL) {
            installFragment(new PermissionDetailFragment());
        }
    }
}
