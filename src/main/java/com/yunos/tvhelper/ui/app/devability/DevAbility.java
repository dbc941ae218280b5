/*
 * Keeps one shared instance that holds a device's list of abilities and the listeners to call when
 * that list changes. getInst creates the instance on first use, and freeInstIf drops it, expecting
 * every listener to have unregistered first. A newly registered listener is called back at once,
 * so it sees the current state without waiting for a change. hasAbility treats every ability as
 * present until the state reaches SUCC; after that, only strings in the list count.
 */
package com.yunos.tvhelper.ui.app.devability;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.app.UiAppDef;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DevAbility {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Progress of fetching the ability list; only SUCC makes hasAbility consult mAbilities.
     */
    private enum Stat {
        IDLE,
        WORKING,
        SUCC,
    }

    private IDeviceBridge mDeviceBridge;
    private Stat mStat;
    private LinkedList<UiAppDef.IDevAbilityListener> mListeners;
    private LinkedList<String> mAbilities;

    private static DevAbility mInst;

    private DevAbility() {
        LogEx.i(tag(), "hit");

        mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();
        mStat = Stat.IDLE;
        mListeners = new LinkedList<>();
        mAbilities = new LinkedList<>();
    }

    public static void createInst() {
        // createInst may run only once per lifetime; calling it again without freeInstIf in
        // between trips the assertion.
        AssertEx.logic(mInst == null);
        mInst = new DevAbility();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            final DevAbility inst = mInst;
            // The static field is cleared before closing, so haveInst reports false from here on
            // and a later getInst builds a fresh instance.
            mInst = null;

            inst.closeObj();
        }
    }

    public static DevAbility getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Listeners still registered at close are logged, dropped and reported by a failing
        // assertion that names them all, joined by ';'.
        if (! mListeners.isEmpty()) {
            String s = "";
            for (final UiAppDef.IDevAbilityListener l : mListeners) {
                LogEx.e(tag(), "remain item: " + l);
                s += l + ";";
            }

            mListeners.clear();

            AssertEx.logic("should unregister all dev ability listener: " + s, false);
        }
    }

    public void registerListener(UiAppDef.IDevAbilityListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", ! mListeners.contains(listener));
        mListeners.add(listener);
        // The immediate callback lets the new listener read the current abilities at once.
        listener.onDevAbilityUpdated();
    }

    public void unregisterListenerIf(UiAppDef.IDevAbilityListener listener) {
        AssertEx.logic(null != listener);
        // Removing a listener that was never registered does nothing.
        mListeners.remove(listener);
    }

    public boolean hasAbility(String ability) {
        AssertEx.logic(StrUtil.isValidStr(ability));
        // For example, before SUCC, hasAbility("x") returns true even though mAbilities is empty.
        return (Stat.SUCC == mStat) ? mAbilities.contains(ability) : true;
    }

    public List<String> getAbilities() {
        // The result is a read-only view backed by mAbilities, so later changes to the list show
        // through it.
        return Collections.unmodifiableList(mAbilities);
    }

    private void notifyUpdated() {
        LogEx.i(tag(), "hit");
        // Iterating over an array snapshot lets a listener unregister itself inside its callback
        // without upsetting the loop.
        for (final Object l : mListeners.toArray()) {
            ((UiAppDef.IDevAbilityListener) l).onDevAbilityUpdated();
        }
    }
}
