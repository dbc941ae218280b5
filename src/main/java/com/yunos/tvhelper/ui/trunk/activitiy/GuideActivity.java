/*
 * Hosts the guide page. open starts it with an explicit intent, and onCreate installs a new
 * GuideFragment. Of the activities here, it is the only one that overrides ignoreRacctReq.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.guide.GuideFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class GuideActivity extends BaseActivity {

    public static void open(BaseActivity ac) {
        ac.startActivity(new Intent(ac, GuideActivity.class));
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        installFragment(new GuideFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean ignoreRacctReq() {
        // The answer is fixed at true for every instance. Any base-class behaviour keyed on this
        // hook therefore applies to the guide screen.
        return true;
    }

}
