package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.fragment.DongleEnvFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 * Chooses the network environment (home or hotel); "from" is boot, mainpage, DevList or setting.
 */
public class DongleEnvActivity extends BaseActivity {

    public static void open(Activity activity, String from) {
        Intent intent = new Intent(activity, DongleEnvActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        DongleEnvFragment fragment = new DongleEnvFragment();
        // The intent extras become the fragment's arguments, so "from" reaches it and survives the
        // fragment being recreated.
        fragment.setArguments(getIntent().getExtras());
        installFragment(fragment);
    }
}
