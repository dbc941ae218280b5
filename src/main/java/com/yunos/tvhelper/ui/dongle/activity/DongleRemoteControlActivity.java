/*
 * The remote control screen for a dongle. UiDongleBu.openRC starts it only after isDongleConnect
 * returns true. open adds no extras, and onCreate installs the fragment from
 * DongleRemoteControlFragment.create().
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DongleRemoteControlFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class DongleRemoteControlActivity extends BaseActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, DongleRemoteControlActivity.class));
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        installFragment(DongleRemoteControlFragment.create());
    }
}
