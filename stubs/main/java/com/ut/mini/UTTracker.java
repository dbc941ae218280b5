/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): a tracker. It keeps every hit it is sent,
 * and a page hit (event 2001, with the page's properties) when a page disappears, in memory for
 * the app's run (getSentHits); it uploads nothing.
 */
package com.ut.mini;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class UTTracker {
    private static final int EVENT_PAGE = 2001;

    private final List<Map<String, String>> mSent = new ArrayList<>();
    private final Map<Object, Map<String, String>> mPages = new IdentityHashMap<>();

    public synchronized void pageAppear(Object pageObj, String pageName) {
        Map<String, String> page = new HashMap<>();
        page.put(UTHitBuilders.KEY_PAGE, pageName);
        page.put(UTHitBuilders.KEY_EVENTID, String.valueOf(EVENT_PAGE));
        mPages.put(pageObj, page);
        UTPageHitHelper.getInstance().setCurrentPageName(pageName);
    }

    public synchronized void updatePageProperties(Object pageObj, Map<String, String> props) {
        Map<String, String> page = mPages.get(pageObj);
        if (null != page && null != props) {
            page.putAll(props);
        }
    }

    public synchronized void pageDisAppear(Object pageObj) {
        Map<String, String> page = mPages.remove(pageObj);
        if (null != page) {
            mSent.add(page);
            UTPageHitHelper.getInstance().setCurrentPageName(null);
        }
    }

    public synchronized void send(Map<String, String> hit) {
        if (null != hit) {
            mSent.add(new HashMap<>(hit));
        }
    }

    /**
     * The hits this tracker has been sent, oldest first.
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(mSent);
    }
}
