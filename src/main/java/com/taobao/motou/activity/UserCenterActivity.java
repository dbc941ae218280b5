/*
 * Screen that hosts UserCenterFragment, launched through open from a caller activity; a null
 * caller is only logged with a warning and no activity starts.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taobao.motou.fragment.UserCenterFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class UserCenterActivity extends BaseActivity {
    private static final String TAG = "UserCenterActivity";

    public static void open(Activity caller) {
        if (caller == null) {
            Log.w(TAG, "The caller is null");
            return;
        }
        caller.startActivity(new Intent(caller, UserCenterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value returned by requestNowbar(null) on the new fragment is what gets installed.
        installFragment(new UserCenterFragment().requestNowbar(null));
    }
}
