/*
 * Hosts the debug page. open starts this activity with an explicit intent, and onCreate installs a
 * new DebugFragment after calling requestNowbar with null on it.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.debug.DebugFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class DebugActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }


    public static void open(BaseActivity ac) {
        ac.startActivity(new Intent(ac, DebugActivity.class));
    }


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // A new fragment is created on every onCreate, including when the activity is recreated
        // with a saved state bundle.
        installFragment(new DebugFragment().requestNowbar(null));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
