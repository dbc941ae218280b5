/*
 * Opens a screen hosting LocalVideoFragment; open starts it with no extras, and each onCreate
 * installs a fresh fragment instance.
 */
package com.taobao.motou.common.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class LocalVideoActivity extends BaseActivity {

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, LocalVideoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new LocalVideoFragment());
    }
}
