/*
 * Hosts the general remote control page. open starts it with no extras, and onCreate installs a
 * new RcFragment, which handles every key. UiRcBu's two open methods both lead here.
 */
package com.yunos.tvhelper.ui.rc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class RcActivity extends BaseActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, RcActivity.class));
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        installFragment(new RcFragment());
    }
}
