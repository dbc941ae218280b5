/*
 * Screen that hosts AboutFragment. The static open method launches it with an explicit intent from
 * the given activity; a null caller only produces a warning log, and nothing is started.
 */
package com.taobao.motou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.taobao.motou.fragment.AboutFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class AboutActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";

    public static void open(Activity caller) {
        if (caller == null) {
            Log.w(TAG, "The caller is null");
            return;
        }
        caller.startActivity(new Intent(caller, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new AboutFragment());
    }
}
