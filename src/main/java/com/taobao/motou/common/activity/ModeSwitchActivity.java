/*
 * Hosts a ModeSwitchFragment in its own activity. open() launches it from a given activity and
 * ignores a null one.
 */
package com.taobao.motou.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.common.fragment.ModeSwitchFragment;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class ModeSwitchActivity extends BaseActivity {
    public static void open(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ModeSwitchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All UI and behaviour come from the installed fragment.
        installFragment(new ModeSwitchFragment());
    }
}
