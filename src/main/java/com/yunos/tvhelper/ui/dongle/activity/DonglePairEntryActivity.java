/*
 * The first screen of dongle pairing, reached from UiDongleBu's openDongleEntry and
 * openNewDeviceEntry. open stores the source as the int extra "src", and onCreate installs a fresh
 * DongleEntryFragment.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.entry.DongleEntryFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class DonglePairEntryActivity extends BaseActivity {

    public static void open(BaseActivity activity, int src) {
        Intent intent = new Intent(activity, DonglePairEntryActivity.class);
        intent.putExtra("src", src);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        installFragment(new DongleEntryFragment());
    }
}
