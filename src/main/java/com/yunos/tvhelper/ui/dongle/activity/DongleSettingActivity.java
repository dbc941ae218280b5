/*
 * Hosts the dongle settings screen. open launches it with no extras, and
 * UiDongleBu.openDongleSetting calls it. onCreate installs DongleSettingFragment.create() as the
 * whole content.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DongleSettingFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 * Also opened by the action "com.yunos.intent.action.DONGLE_SETTING".
 */
public class DongleSettingActivity extends BaseActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, DongleSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        installFragment(DongleSettingFragment.create());
    }
}
