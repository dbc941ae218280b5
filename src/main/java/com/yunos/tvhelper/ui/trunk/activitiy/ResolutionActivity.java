package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.control.ResolutionFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class ResolutionActivity extends BaseActivity {

    /**
     * Takes no extras; nothing is passed from the caller.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ResolutionActivity.class));
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // The whole screen is one ResolutionFragment installed by the base activity.
        installFragment(ResolutionFragment.create());
    }
}
