/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): the page a tracker last showed, which
 * events are attributed to.
 */
package com.ut.mini;

public class UTPageHitHelper {
    private static final UTPageHitHelper mInst = new UTPageHitHelper();
    private volatile String mCurrentPageName;

    public static UTPageHitHelper getInstance() {
        return mInst;
    }

    public String getCurrentPageName() {
        return mCurrentPageName;
    }

    void setCurrentPageName(String pageName) {
        mCurrentPageName = pageName;
    }
}
