/*
 * Keeps a Bundle of fragment state that survives the activity being recreated, locks the screen to
 * portrait unless a config flag allows rotation, and sends back presses and state saving to every
 * BaseFragment in the fragment tree, nested child fragments included. traverseFragmentTree walks
 * each FragmentManager depth first, visiting a parent before its children. With OR it stops at the
 * first fragment whose processor returns true, which is how back presses work. With ALL it visits
 * them all, which is how state saving works. onSaveInstanceState writes the collected fragment
 * state under its own key, and onCreate reads it back before super.onCreate runs.
 */
package com.yunos.tvhelper.ui.app.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.taobao.motou.dev.model.IBKey;
import com.renretra.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

import java.util.List;

public class BaseActivity extends BasePermissionActivity {

    protected final int INTERVAL_DOUBLE_CLICK = 500;//双击事件间隔

    protected long mPreClickTime = -1;

    protected IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private static final String EXTRA_FRAGMENT_SAVED_STAT = "lego_fragment_saved_stat";

    private Bundle mFragmentSavedStat;//在activity销毁时，将fragmnet状态保存到该bundle，activity被系统销毁重建后，可以将状态恢复到fragment

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mFragmentSavedStat ends up non-null on every path, which is what the @NonNull on
        // fragmentSavedStat() relies on. Both a fresh start and a saved state with no fragment
        // entry give an empty Bundle.
        if (null != savedInstanceState) {
            mFragmentSavedStat = savedInstanceState.getBundle(EXTRA_FRAGMENT_SAVED_STAT);
        } else {
            mFragmentSavedStat = null;
        }
        if (null == mFragmentSavedStat) {
            mFragmentSavedStat = new Bundle();
        }

        super.onCreate(savedInstanceState);
        LogEx.i(tag(), "hit, " + getClass().getSimpleName());
        // -1 means leave the orientation alone. With ALLOW_SCREEN_ROTATION true the getter returns
        // -1 and no orientation is requested; with false it returns SCREEN_ORIENTATION_PORTRAIT.
        if (getScreenOrient() != -1) {
            setRequestedOrientation(getScreenOrient());
        }
    }

    @CallSuper
    protected int getScreenOrient() {
        return Appcfgs.getInst().getBoolean("ALLOW_SCREEN_ROTATION", false) ? -1 : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogEx.i(tag(), "hit, " + getClass().getSimpleName());
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        ignoreRacctReq();
    }

    /**
     * Subclasses may override this; onResume and onPause both call it and discard the result.
     */
    protected boolean ignoreRacctReq() {
        return false;
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        ignoreRacctReq();
    }

    private enum TraverseStrategy {
        ALL, OR
    }

    private interface ITraverseFragmentTreeProcessor {

        boolean processTraversedFragment(BaseFragment fragment, Object env);
    }

    /**
     * Claims the back press only when the fragment is resumed and its own onBackPressed returns
     * true, so paused or hidden-stack fragments never consume it.
     */
    private ITraverseFragmentTreeProcessor mProcessor_onBackPressed = new ITraverseFragmentTreeProcessor() {

        @Override
        public boolean processTraversedFragment(BaseFragment fragment, Object env) {
            AssertEx.logic(null != fragment);

            boolean handled = false;
            if (fragment.isResumed() && fragment.onBackPressed()) {
                LogEx.d(tag(), "onBackPressed handled by: " + fragment);
                handled = true;
            }

            return handled;
        }
    };

    @Override
    public void onBackPressed() {
        LogEx.i(tag(), "hit, " + getClass().getSimpleName());

        // The system handler runs only if no resumed BaseFragment in the whole tree handled the
        // press. An IllegalStateException from it is logged rather than thrown.
        if (!traverseFragmentTree(getSupportFragmentManager(), mProcessor_onBackPressed, TraverseStrategy.OR, null)) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                LogEx.w(tag(), "IllegalStateException: " + e);
            }
            LogEx.d(tag(), "handled by system");
        }
    }

    /**
     * Always returns true, so with ALL every BaseFragment gets to write into the shared bundle.
     */
    private ITraverseFragmentTreeProcessor mProcessor_onSaveStat = new ITraverseFragmentTreeProcessor() {

        @Override
        public boolean processTraversedFragment(BaseFragment fragment, Object env) {
            AssertEx.logic(null != fragment);
            Bundle bundle = (Bundle) env;
            AssertEx.logic(null != bundle);

            fragment.onSaveStateToActivity(bundle);
            return true;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        // Each fragment writes into one shared bundle, so their keys share a namespace.
        traverseFragmentTree(getSupportFragmentManager(), mProcessor_onSaveStat, TraverseStrategy.ALL, bundle);
        // An empty bundle is not stored. On recreation getBundle then returns null, and onCreate
        // replaces that with an empty Bundle.
        if (!bundle.isEmpty()) {
            outState.putBundle(EXTRA_FRAGMENT_SAVED_STAT, bundle);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * If the device bridge supports click events, one click is sent. Otherwise two key events are
     * sent for the same key, flagged true and then false.
     */
    private void sendKeyClick(IBKey key) {
        if (mDeviceBridge.supportClickEvent()) {
            mDeviceBridge.sendClickEventIf(key);
        } else {
            mDeviceBridge.sendKeyEventIf(key, true);
            mDeviceBridge.sendKeyEventIf(key, false);
        }
    }

    @NonNull
    public Bundle fragmentSavedStat() {
        return mFragmentSavedStat;
    }

    /**
     * replace removes whatever fragment currently sits in the activity's content container. commit
     * runs the transaction asynchronously, so the fragment is not attached when this returns.
     */
    protected void installFragment(BaseFragment fragment) {
        AssertEx.logic(null != fragment);
        LogEx.i(tag(), "hit, install " + fragment.getClass().getSimpleName());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Example with OR: top-level fragments A and C, where A's child B handles the event. A is
     * processed and returns false, then B returns true, so the call returns true and C is never
     * visited. With ALL, A, B and C are all visited, and the result is true if any of them
     * returned true.
     */
    private boolean traverseFragmentTree(FragmentManager fragmentMan, ITraverseFragmentTreeProcessor processor, TraverseStrategy strategy, Object env) {
        AssertEx.logic(null != fragmentMan);
        AssertEx.logic(null != processor);
        AssertEx.logic(null != strategy);

        // Traverse a snapshot array of the fragment list
        List<Fragment> fragmentList = fragmentMan.getFragments();
        if (null == fragmentList) {
            return false;
        }

        boolean processed = false;
        // Iterating over a copied array keeps processors that add or remove fragments from
        // disturbing the loop.
        Object[] objArray = fragmentList.toArray();
        for (Object obj : objArray) {

            // The support library's fragment list can hold null slots left by removed fragments.
            if (null == obj) {
                continue;
            }

            Fragment fragment = (Fragment) obj;

            if ((fragment instanceof BaseFragment) && processor.processTraversedFragment((BaseFragment) fragment, env)) {
                if (TraverseStrategy.OR == strategy) {
                    return true;
                } else {
                    processed = true;
                }
            }

            FragmentManager childFragMan = null;
            try {
                // getChildFragmentManager throws if the fragment has no host. The host check and
                // the catch both skip the children of such fragments instead of aborting the
                // traversal.
                if (null != fragment.getHost()) {
                    childFragMan = fragment.getChildFragmentManager();
                }
            } catch (Exception e) {
                LogEx.w("BaseActivity", e);
            }

            // The recursive result counts like a direct hit, so under OR a handling descendant
            // ends the whole walk.
            if ((null != childFragMan) && traverseFragmentTree(childFragMan, processor, strategy, env)) {
                if (TraverseStrategy.OR == strategy) {
                    return true;
                } else {
                    processed = true;
                }
            }
        }

        return processed;
    }
}
