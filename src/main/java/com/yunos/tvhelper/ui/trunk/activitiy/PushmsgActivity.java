/*
 * Hosts the push message page. open starts it with an explicit intent, and onCreate installs a new
 * PushmsgFragment after calling requestNowbar with null on it.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.pushmsg.PushmsgFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class PushmsgActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }


    public static void open(BaseActivity ac) {
        ac.startActivity(new Intent(ac, PushmsgActivity.class));
    }


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // A new fragment is created on each onCreate, and nothing from the intent is passed to it.
        installFragment(new PushmsgFragment().requestNowbar(null));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
