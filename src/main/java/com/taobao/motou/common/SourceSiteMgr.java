/*
 * Keeps the user's chosen source site ID in a process-wide singleton. The ID is cached in memory
 * and written to the forever shared preferences, so the choice survives restarts.
 */
package com.taobao.motou.common;

import android.text.TextUtils;

import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

/**
 * 管理选择的数据源信息
 */
public class SourceSiteMgr {
    private static final String SOURCE_SITE_ID = "play_select_site_id";

    private static SourceSiteMgr mInst;
    /**
     * Lazily filled cache; null or empty means the preference has not been read yet.
     */
    private String mSelectSourceId;

    public static void createInst() {
        synchronized(SourceSiteMgr.class) {
            if (mInst == null) {
                mInst = new SourceSiteMgr();
            }
        }
    }

    public static SourceSiteMgr getInst() {
        // The unsynchronized check is only a shortcut; createInst repeats it under the class lock,
        // so at most one instance is built.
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
            SourceSiteMgr inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public void closeObj() {
    }

    // 保存当前的数据源ID
    public void setSelectSiteId(String siteId) {
        mSelectSourceId = siteId;
        // commit() writes to disk synchronously on the calling thread before it returns.
        SpMgr.getInst().foreverSp().edit().putString(SOURCE_SITE_ID, mSelectSourceId).commit();
    }

    public String getSelectSiteId() {
        if (TextUtils.isEmpty(mSelectSourceId)) {
            // Falls back to Constants.SITE_YK when nothing is saved. If an empty string is stored,
            // the cache stays empty and every call reads the preference again.
            mSelectSourceId = SpMgr.getInst().foreverSp().getString(SOURCE_SITE_ID, Constants.SITE_YK);
        }
        return mSelectSourceId;
    }
}
