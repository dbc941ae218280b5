/*
 * Hosts the resolution choice screen. open starts it with no extras, and onCreate installs the
 * fragment built by the argument-free DongleResolutionSelectFragment.create(), so the fragment
 * gets nothing from the intent.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DongleResolutionSelectFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class DongleResolutionSelectActivity extends BaseActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, DongleResolutionSelectActivity.class));
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        installFragment(DongleResolutionSelectFragment.create());
    }
}
