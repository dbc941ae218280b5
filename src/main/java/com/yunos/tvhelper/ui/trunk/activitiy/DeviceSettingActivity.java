/*
 * Shows the device settings page from the control package. It keeps at most one live instance
 * through the same weak-reference registry pattern as the device about screen. open does not name
 * this class; it sends a view intent for a custom scheme whose suffix comes from DebugUtils. The
 * screen is reached only if a manifest intent filter matches that URI.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.motou.share.util.DebugUtils;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.control.SettingFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class DeviceSettingActivity extends BaseActivity {

    private static List<WeakReference<DeviceSettingActivity>> activitys = new ArrayList<>();

    public static void finishAll() {
        for (WeakReference<DeviceSettingActivity> ref : activitys) {
            DeviceSettingActivity activity = ref.get();
            if (activity != null) {
                activity.finish();
            }
        }
        activitys.clear();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Older instances are finished before this one registers, so only the newest remains.
        finishAll();
        activitys.add(new WeakReference<>(this));
        SettingFragment settingFragment = SettingFragment.create();
        installFragment(settingFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is not stored, and SettingFragment.create takes no arguments. A fresh
        // fragment is therefore installed whatever data the new intent carries.
        SettingFragment settingFragment = SettingFragment.create();
        installFragment(settingFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (WeakReference<DeviceSettingActivity> ref : activitys) {
            DeviceSettingActivity activity = ref.get();
            if (activity == this) {
                // The break straight after the removal keeps the for-each from touching the
                // changed list.
                activitys.remove(ref);
                break;
            }
        }
    }

    public static void open(Activity activity) {
        // The resulting URI has the form quickmotou plus the suffix, then ://setting, with no path
        // or query.
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("quickmotou" + DebugUtils.getSchemeSuffix())
                .authority("setting");

        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        activity.startActivity(intent);
    }
}
