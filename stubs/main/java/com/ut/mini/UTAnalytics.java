/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): keeps the application instances it is
 * given and hands out trackers, the default one and one per app key. Nothing is uploaded: the
 * trackers keep what they are sent (UTTracker.getSentHits).
 */
package com.ut.mini;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class UTAnalytics {
    private static final UTAnalytics mInst = new UTAnalytics();

    private IUTApplication mUtApp;
    private IUTApplication mUtSdkApp;
    private boolean mAutoPageTrack = true;
    private final UTTracker mDefaultTracker = new UTTracker();
    private final Map<String, UTTracker> mTrackers = new HashMap<>();

    public static UTAnalytics getInstance() {
        return mInst;
    }

    public synchronized void setAppApplicationInstance(Application app, IUTApplication utApp) {
        mUtApp = utApp;
    }

    public synchronized void setAppApplicationInstance4sdk(Application app, IUTApplication utApp) {
        mUtSdkApp = utApp;
    }

    public synchronized void turnOffAutoPageTrack() {
        mAutoPageTrack = false;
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
