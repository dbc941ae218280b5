package com.yunos.tvhelper.ui.dongle.activity;

import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DongleAboutFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 * In: extra "systemInfo", a JSON string with sn, uuid, ip, mac, firmware.
 */
public class DongleAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // All extras are passed on unchanged, so "systemInfo" reaches the fragment.
        installFragment(DongleAboutFragment.create(getIntent().getExtras()));
    }
}
