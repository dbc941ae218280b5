/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): hands out trackers, the default one and
 * one per app key. Nothing is uploaded: the trackers keep what they are sent (UTTracker.getSentHits).
 */
package com.ut.mini;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class UTAnalytics {
    private static final UTAnalytics mInst = new UTAnalytics();

    private final UTTracker mDefaultTracker = new UTTracker();
    private final Map<String, UTTracker> mTrackers = new HashMap<>();

    public static UTAnalytics getInstance() {
        return mInst;
    }

    public void setAppApplicationInstance(Application app, IUTApplication utApp) {
    }

    public void setAppApplicationInstance4sdk(Application app, IUTApplication utApp) {
    }

    public void turnOffAutoPageTrack() {
    }

    public UTTracker getDefaultTracker() {
        return mDefaultTracker;
    }

    public synchronized UTTracker getTrackerByAppkey(String appkey) {
        UTTracker tracker = mTrackers.get(appkey);
        if (null == tracker) {
            tracker = new UTTracker();
            mTrackers.put(appkey, tracker);
        }
        return tracker;
    }
}
