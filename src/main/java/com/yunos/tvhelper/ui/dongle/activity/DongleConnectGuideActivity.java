/*
 * Hosts DongleConnectGuideFragment. open puts the given PairData under the extra "pairData", so
 * PairData must be a type that Intent.putExtra accepts (Parcelable or Serializable). onCreate
 * installs a new fragment without passing it arguments.
 */
package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.dongle.PairData;
import com.yunos.tvhelper.ui.dongle.fragment.DongleConnectGuideFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class DongleConnectGuideActivity extends BaseActivity {

    public static void open(Activity activity, PairData pairData) {
        Intent intent = new Intent(activity, DongleConnectGuideActivity.class);
        intent.putExtra("pairData", pairData);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        installFragment(new DongleConnectGuideFragment());
    }
}
