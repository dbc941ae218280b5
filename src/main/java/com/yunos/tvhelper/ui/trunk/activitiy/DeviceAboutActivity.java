/*
 * Shows the device about page from the control package, built from the intent's extras. A static
 * list of weak references tracks instances so that at most one stays live. Each onCreate finishes
 * all older instances before registering itself, and onDestroy unregisters it. A later intent
 * delivered to an existing instance rebuilds the fragment from that intent's extras.
 */
package com.yunos.tvhelper.ui.trunk.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.control.AboutFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * @note !!!must!!! register this in AndroidManifest.xml file
 */
public class DeviceAboutActivity extends BaseActivity {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, DeviceAboutActivity.class));
    }

    /**
     * The list is shared by all instances. Weak references let a finished activity be
     * garbage-collected even if its entry is never removed.
     */
    private static List<WeakReference<DeviceAboutActivity>> activitys = new ArrayList<>();

    public static void finishAll() {
        for (WeakReference<DeviceAboutActivity> ref : activitys) {
            DeviceAboutActivity activity = ref.get();
            if (activity != null) {
                activity.finish();
            }
        }
        // Clearing drops the entries for the activities just told to finish, so their later
        // onDestroy finds nothing to remove.
        activitys.clear();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // This must run before this instance is registered. Otherwise finishAll would also finish
        // the activity that is being created.
        finishAll();
        activitys.add(new WeakReference<>(this));
        com.yunos.tvhelper.ui.trunk.control.AboutFragment fragment = com.yunos.tvhelper.ui.trunk.control.AboutFragment.create(getIntent().getExtras());
        installFragment(fragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because create reads getIntent().getExtras(), which would otherwise
        // still return the original launch intent.
        setIntent(intent);
        com.yunos.tvhelper.ui.trunk.control.AboutFragment controlFragment = com.yunos.tvhelper.ui.trunk.control.AboutFragment.create(getIntent().getExtras());
        installFragment(controlFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (WeakReference<DeviceAboutActivity> ref : activitys) {
            DeviceAboutActivity activity = ref.get();
            if (activity == this) {
                // Removing inside the for-each works only because the loop breaks at once.
                // Continuing the loop after the removal would throw
                // ConcurrentModificationException.
                activitys.remove(ref);
                break;
            }
        }
    }
}
