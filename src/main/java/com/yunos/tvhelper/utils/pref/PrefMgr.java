/*
 * Lazily created singleton that stores boolean preferences in SpMgr's forever file and notifies
 * registered listeners after each write. Construction seeds the vibrate and show-message keys with
 * true when they are absent, so getBoolean, which asserts that the key exists, works for them from
 * the first call. Listeners must be unregistered before freeInstIf, or closeObj logs the
 * leftovers, clears them and asserts.
 */
package com.yunos.tvhelper.utils.pref;

import android.content.SharedPreferences.Editor;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.R;
import com.yunos.tvhelper.utils.pref.PrefDef.IPrefValueListener;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.LinkedList;

public class PrefMgr {

    private static PrefMgr mInst;
    /**
     * Listeners in registration order; duplicates are rejected by assertion, and every entry is
     * called on each setBoolean.
     */
    private LinkedList<IPrefValueListener> mListeners = new LinkedList<IPrefValueListener>();

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new PrefMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            PrefMgr inst = mInst;
            // Clearing the static reference before closeObj makes haveInst report false while the
            // old instance shuts down.
            mInst = null;
            inst.closeObj();
        }
    }

    public static PrefMgr getInst() {
        if (null == mInst) {
            createInst();
        }
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return (null != mInst);
    }

    private PrefMgr() {
        initDefaultValue();
    }

    private void closeObj() {
        if (!mListeners.isEmpty()) {
            for (IPrefValueListener l : mListeners) {
                LogEx.e(tag(), "remain item: " + l);
            }
            mListeners.clear();

            AssertEx.logic("should unregister all pref listener", false);
        }
    }

    public void registerListener(IPrefValueListener l) {
        AssertEx.logic(null != l);
        AssertEx.logic("duplicated register", !mListeners.contains(l));

        mListeners.add(l);
    }

    public void unregisterListenerIf(IPrefValueListener l) {
        AssertEx.logic(null != l);

        mListeners.remove(l);
    }

    public void setBoolean(String key, final boolean val) {
        AssertEx.logic(StrUtil.isValidStr(key));

        LogEx.i(tag(), "key: " + key + ", val: " + val);

        Editor editor = SpMgr.getInst().newForeverSpEditor();
        SpMgr.getInst().putBoolean(editor, key, val);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getBoolean already sees the new value when listeners run.
        editor.apply();

        notifyValueChanged(key);
    }

    public boolean getBoolean(String key) {
        AssertEx.logic(StrUtil.isValidStr(key));
        AssertEx.logic(containKey(key));

        // The false default only matters if the key is missing despite the assertion above.
        return SpMgr.getInst().foreverSp().getBoolean(key, false);
    }

    private void initDefaultValue() {

        // Runs from the constructor, so the notifications sent by setBoolean reach an empty
        // listener list.
        if (!containKey(LegoApp.ctx().getString(R.string.pref_key_vibrate))) {
            setBoolean(LegoApp.ctx().getString(R.string.pref_key_vibrate), true);
        }

        if (!containKey(LegoApp.ctx().getString(R.string.pref_key_showmsg))) {
            setBoolean(LegoApp.ctx().getString(R.string.pref_key_showmsg), true);
        }
    }
    
    private boolean containKey(String key) {
        AssertEx.logic(StrUtil.isValidStr(key));

        return SpMgr.getInst().containKey(SpMgr.getInst().foreverSp(), key, false);
    }

    private void notifyValueChanged(String key) {
        AssertEx.logic(StrUtil.isValidStr(key));

        // Iterating a copy lets a listener register or unregister itself inside onPrefValueChanged
        // without disturbing this loop.
        Object[] snapshot = mListeners.toArray();
        for (Object o : snapshot) {
            ((IPrefValueListener) o).onPrefValueChanged(key);
        }
    }
}
