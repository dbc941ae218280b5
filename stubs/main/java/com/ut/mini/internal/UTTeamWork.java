/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): real-time debugging of the upload. It
 * keeps the debug parameters it is given; there is no upload to debug.
 */
package com.ut.mini.internal;

import java.util.HashMap;
import java.util.Map;

public class UTTeamWork {
    private static final UTTeamWork mInst = new UTTeamWork();
    private Map<String, String> mRealTimeDebug;

    public static UTTeamWork getInstance() {
        return mInst;
    }

    public synchronized void turnOnRealTimeDebug(Map<String, String> params) {
        mRealTimeDebug = new HashMap<>(params);
    }

    public synchronized void turnOffRealTimeDebug() {
        mRealTimeDebug = null;
    }
}
