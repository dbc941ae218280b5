/*
 * Holds the video definition choice in two places: a value persisted in the forever shared
 * preferences under the key "definition", and a separate in-memory cache value. The class is a
 * lazily created singleton; freeInst drops the instance and calls closeObj, which does nothing.
 */
package com.taobao.motou.common.play;

import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class DefinitionMgr {

    private final static String DEFINITION = "definition";

    private static DefinitionMgr mInst;

    /**
     * Starts at Integer.MAX_VALUE and is never persisted, so it resets whenever a new instance is
     * created.
     */
    private int mCacheQuality = Integer.MAX_VALUE;

    public static void createInst() {
        synchronized (DefinitionMgr.class) {
            if (mInst == null) {
                mInst = new DefinitionMgr();
            }
        }
    }

    public static DefinitionMgr getInst() {
        // This null check is unsynchronized; createInst checks again under the class lock, so only
        // one instance is stored.
        if (mInst == null) {
            createInst();
        }
        return mInst;
    }

    public static boolean haveInst() {
        return (mInst != null);
    }

    public static void freeInst() {
        if (mInst != null) {
            DefinitionMgr inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public int getLastDefinition() {
        // Returns -1 when nothing has been saved.
        return SpMgr.getInst().foreverSp().getInt(DEFINITION, -1);
    }

    public void setLastDefinition(int definition) {

        final int cur = getLastDefinition();
        // Skips the write when the value is unchanged; commit writes synchronously.
        if (cur == definition) {
            return;
        }

        SpMgr.getInst().foreverSp().edit().putInt(DEFINITION, definition).commit();
    }

    public void setCacheDefinition(int cacheDefinition) {
        mCacheQuality = cacheDefinition;
    }

    public int getCacheQuality() {
        return mCacheQuality;
    }

    public void closeObj() {

    }
}
