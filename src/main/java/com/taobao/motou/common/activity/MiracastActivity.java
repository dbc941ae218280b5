/*
 * Hosts a MiracastFragment. open() starts the activity from a given activity and reports the
 * caller's page string through MiracastUT. A null activity returns early, with no launch and no
 * report.
 */
package com.taobao.motou.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.motou.common.miracast.MiracastFragment;
import com.taobao.motou.common.miracast.MiracastUT;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

public class MiracastActivity extends BaseActivity {

    private final int DELAY = 1000;

    public static void open(Activity activity, String page) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MiracastActivity.class);
        activity.startActivity(intent);
        // The report goes out right after startActivity returns, before the new activity has been
        // created.
        MiracastUT.sentOpenPageUT(page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installFragment(new MiracastFragment());
    }

}
