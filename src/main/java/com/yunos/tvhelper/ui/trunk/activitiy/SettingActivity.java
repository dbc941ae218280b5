/*
 * Hosts the app settings page using SettingFragment from the setting package. This is a different
 * class from the control-package fragment that DeviceSettingActivity uses.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.content.Intent;
import android.os.Bundle;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.setting.SettingFragment;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class SettingActivity extends BaseActivity {

    private String tag() {
        return LogEx.tag(this);
    }


    public static void open(BaseActivity ac) {
        ac.startActivity(new Intent(ac, SettingActivity.class));
    }


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // A fresh fragment is built on each onCreate, and no intent data is handed to it.
        installFragment(new SettingFragment());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
