package com.yunos.tvhelper.ui.dongle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.dongle.fragment.DonglePairContainerFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 * Also opened by the QR code action "com.yunos.intent.action.QUICK_MOTOU_PAIR" with the extras
 * deviceName, displayName, mac and rename.
 */
public class DonglePairActivity extends BasePairActivity {

    public static void openHome(Activity activity) {
        open(activity, false);
    }

    public static void openHotel(Activity activity) {
        open(activity, true);
    }

    private static void open(Activity activity, boolean hotelMode) {
        Intent intent = new Intent(activity, DonglePairActivity.class);
        // Both in-app entries mark a new pair. The QR code action described above brings its own
        // extras instead.
        intent.putExtra("isNewPair", true);
        // false opens the home flow and true opens the hotel flow.
        intent.putExtra("hotelMode", hotelMode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // As a BasePairActivity, this screen closes itself on ACTION_PAIR_CLOSE.
        installFragment(DonglePairContainerFragment.create());
    }
}
