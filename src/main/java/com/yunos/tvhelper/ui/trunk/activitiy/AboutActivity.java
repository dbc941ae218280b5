/*
 * Hosts the app-level about page. open starts this activity from another activity, and onCreate
 * installs a new AboutFragment as its content.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.about.AboutFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class AboutActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }


    /**
     * An explicit intent with no extras is used, so nothing is handed to the page.
     */
    public static void open(BaseActivity ac) {
        ac.startActivity(new Intent(ac, AboutActivity.class));
    }


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        installFragment(new AboutFragment());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
