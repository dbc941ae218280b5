/*
 * Hosts DongleBindFragmentNew as the whole screen. open stores the caller's source as the int
 * extra "src", which this class itself never reads.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.DongleBindFragmentNew;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class DongleBindActivity extends BaseActivity {

    public static void open(BaseActivity activity, int src) {
        Intent intent = new Intent(activity, DongleBindActivity.class);
        intent.putExtra("src", src);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // A fresh fragment on each onCreate, with no arguments set from the intent.
        installFragment(new DongleBindFragmentNew());
    }
}
