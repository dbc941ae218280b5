package com.yunos.tvhelper.ui.dongle.activity;

import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DongleRenameFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 * In: extra "name"; out: RESULT_OK with extra "rename".
 */
public class DongleRenameActivity extends BaseActivity {

    // support fragments only allow 16-bit request codes
    public static final int REQUEST_CODE = 0x101;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // All extras are passed on, so "name" reaches the fragment as its input.
        installFragment(DongleRenameFragment.create(getIntent().getExtras()));
    }
}
