/*
 * Main screen with a bottom bar of three tabs: a control page, an add-device action and a user
 * page. At most one instance is kept alive: a static list of weak references is emptied by
 * finishing each earlier instance before a new one registers itself, and each instance removes
 * itself on destroy. Opening intents use a custom scheme and may carry a JSON "parameter" string,
 * which is passed to the control fragment in a Bundle; onNewIntent also parses it for
 * PlayController. Each fragment is created once, found again by its tag, and switched by hiding
 * all fragments and showing one. Leaving by back takes two presses within four seconds.
 */
package com.yunos.tvhelper.ui.trunk.control;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.taobao.motou.common.play.PlayController;
import com.taobao.motou.common.service.SerializeManager;
import com.taobao.motou.fragment.UserCenterFragment;
import com.taobao.motou.localdev.api.LocalDevApiBu;
import com.taobao.motou.share.util.DebugUtils;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceControlActivity extends BaseActivity {
    private static final String TAG = "VideoControlActivity";
    private boolean mIsFirstShow = true;
    /**
     * The type values double as indices into mBottomBtn: 0 selects tab_controller and 2 selects
     * tab_my.
     */
    private static final int TYPE_CONTROL = 0;
    private static final int TYPE_MY = 2;
    /**
     * Weak references let finished activities be collected even if they are never removed from
     * this static list.
     */
    private static List<WeakReference<DeviceControlActivity>> activitys = new ArrayList<WeakReference<DeviceControlActivity>>();
    private int currentFragment = TYPE_CONTROL;



    private View[] mBottomBtn;
    /**
     * The add-devices tab opens the environment selector and leaves the current page and tab
     * selection unchanged.
     */
    private View.OnClickListener mOnTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tab_controller) {
                DeviceControlActivity.this.setFragment(TYPE_CONTROL, null);
            } else if (view.getId() == R.id.tab_my) {
                DeviceControlActivity.this.setFragment(TYPE_MY, null);
            } else if (view.getId() == R.id.tab_add_devices) {
                UiApiBu.dongle().openEnvSelectorActivity(DeviceControlActivity.this, "mainpage");
            }
        }
    };

    /**
     * No "parameter" extra is set, so onCreate passes a null parameter to the control fragment.
     */
    public static void open(Activity host) {
        Uri.Builder builder = new Uri.Builder().scheme("quickmotou" + DebugUtils.getSchemeSuffix()).authority("video_control");
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        host.startActivity(intent);
    }

    /**
     * A null host returns without doing anything. fromPage is stored only when vid is non-empty.
     * If a put throws, the error is logged and the intent is still sent with whatever keys were
     * already added.
     */
    public static void open(Activity host, String vid, String title, String fromPage) {
        if (null == host) {
            return;
        }
        
        Uri.Builder builder = new Uri.Builder().scheme("quickmotou" + DebugUtils.getSchemeSuffix()).authority("video_control");
        JSONObject jo = new JSONObject();
        try {
            jo.put("OPEN_TYPE", "OPEN_FROM_VID");
            jo.put("vid", vid);
            jo.put("title", title);
            if (!TextUtils.isEmpty(vid)) {
                jo.put("fromPage", fromPage);
            }
        } catch (JSONException e) {
            LogEx.w(TAG, e);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.putExtra("parameter", jo.toString());
        host.startActivity(intent);
    }

    /**
     * Finishes every instance still reachable, then clears the whole list, including references
     * whose activity has already been collected.
     */
    public static void finishAll() {
        Iterator<WeakReference<DeviceControlActivity>> ite = activitys.iterator();
        while (ite.hasNext()) {
            WeakReference<DeviceControlActivity> ref = ite.next();
            DeviceControlActivity activity = ref.get();
            if (activity != null) {
                activity.finish();
            }
        }
        activitys.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.w(TAG, "VideoControlActivity onCreate " + this);
        // Must run before this instance is added, or the new activity would finish itself.
        finishAll();
        activitys.add(new WeakReference(this));
        initView();
        String customStr = getIntent().getStringExtra("parameter");
        Bundle bundle = new Bundle();
        bundle.putString("parameter", customStr);
        setFragment(TYPE_CONTROL, bundle);
        SerializeManager.getInstance().startSerializeService();

        // With no known local device, the environment selector is opened on top right away, tagged
        // "boot".
        int localDeviceCount = LocalDevApiBu.api().getAllLocalDevices().size();
        LogEx.i(TAG, "onCreate goNext localDeviceCount:" + localDeviceCount);
        if (localDeviceCount <= 0) {
            UiApiBu.dongle().openEnvSelectorActivity(this, "boot");
        }

    }

    private void initView() {
        setContentView(R.layout.activity_device_control);

        mBottomBtn = new View[3];
        mBottomBtn[0] = findViewById(R.id.tab_controller);
        mBottomBtn[1] = findViewById(R.id.tab_add_devices);
        mBottomBtn[2] = findViewById(R.id.tab_my);
        mBottomBtn[0].setOnClickListener(mOnTabClickListener);
        mBottomBtn[1].setOnClickListener(mOnTabClickListener);
        mBottomBtn[2].setOnClickListener(mOnTabClickListener);
    }

    /**
     * setIntent makes getIntent return the new intent afterwards. A missing or malformed parameter
     * leaves jo null, which is still passed to PlayController.init.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogEx.w(TAG, "VideoControlActivity onNewIntent " + this);
        setIntent(intent);
        String customStr = intent.getStringExtra("parameter");
        JSONObject jo = null;
        try {
            if(!TextUtils.isEmpty(customStr))
                jo = new JSONObject(customStr);
        } catch (JSONException e) {
            LogEx.w(TAG, e);
        }
        Bundle bundle = new Bundle();
        bundle.putString("parameter", customStr);
        PlayController.getInstance().init(jo);
        setFragment(TYPE_CONTROL, bundle);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mIsFirstShow) {
            mIsFirstShow = false;
        }
   }

    @Override
    protected void onResume() {
        super.onResume();
        LogEx.w(TAG, "VideoControlActivity onResume " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogEx.w(TAG, "VideoControlActivity onPause " + this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogEx.w(TAG, "VideoControlActivity onStop " + this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.w(TAG, "VideoControlActivity onDestroy " + this);
        // Breaks as soon as this instance's reference is removed; continuing the for-each after
        // removing from the list would throw ConcurrentModificationException.
        for (WeakReference<DeviceControlActivity> ref : activitys ) {
            DeviceControlActivity activity = ref.get();
            if (activity == this) {
                activitys.remove(ref);
                break;
            }
        }
    }

    /**
     * Marks only the button whose index equals the type. Index 1, the add-devices button, never
     * matches a type used here, so it always ends up unselected.
     */
    private void setTabBtnSelected(int currentFragment) {
        for (int i = 0; i < mBottomBtn.length; i++) {
            if (currentFragment == i) {
                mBottomBtn[i].setSelected(true);
            } else {
                mBottomBtn[i].setSelected(false);
            }
        }
    }

    /**
     * Takes effect through a single transaction that hides every fragment and then shows or adds
     * the target. An unknown type leaves all fragments hidden.
     */
    public void setFragment(int type, Bundle bundle) {
        currentFragment = type;
        setTabBtnSelected(currentFragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        hideFragments(fm, ft);

        switch (type) {
            case TYPE_CONTROL:
                PageFragment cf = (PageFragment) fm.findFragmentByTag("control_fragment");
                // The first visit creates the fragment under its tag; later visits reuse it and
                // replace its arguments.
                if (cf == null) {
                    cf = new ControlFragmentNew();
                    cf.setArguments(bundle);
                    cf.requestNowbar(null);
                    ft.add(R.id.main_container, cf, "control_fragment");
                } else {
                    cf.setArguments(bundle);
                    ft.show(cf);
                }
                break;
            case TYPE_MY:
                PageFragment my = (UserCenterFragment) fm.findFragmentByTag("my_fragment");
                if (my == null) {
                    my = new UserCenterFragment();
                    my.setArguments(bundle);
                    my.requestNowbar(null);
                    ft.add(R.id.main_container, my, "my_fragment");
                } else {
                    my.setArguments(bundle);
                    ft.show(my);
                }
                break;
            default:
                break;
        }
        // Allowing state loss lets the switch commit even after the activity state has been saved,
        // at the cost that it may not be restored.
        ft.commitAllowingStateLoss();
        currentFragment = type;
    }

    /**
     * Hides every fragment the manager holds, not only the two tab pages.
     */
    private void hideFragments(FragmentManager fm, FragmentTransaction ft) {
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment items : fragments) {
                ft.hide(items);
            }
        }
    }

    /**
     * Time of the last back press in elapsedRealtime milliseconds; starting at 0 means the first
     * press always gets the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * A back press more than 4000 ms after the previous one only shows a hint and is consumed; a
     * press within 4000 ms goes on to the normal back handling. Presses at 10000 and 12500 ms: the
     * first gives 10000 > 4000, so it shows the toast and stores 10000; the second gives 2500, so
     * it passes through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                long current = SystemClock.elapsedRealtime();
                if (current - lastBackPressTime > 4000) {
                    Toast.makeText(this, R.string.vc_back_tips, Toast.LENGTH_SHORT).show();
                    this.lastBackPressTime = current;
                    return true;
                }
                this.lastBackPressTime = current;
            }
        }

        return super.dispatchKeyEvent(event);
    }

}
