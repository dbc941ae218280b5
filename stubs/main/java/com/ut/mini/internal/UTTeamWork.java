/*
 * Stand-in for the maker's analytics SDK (com.ut.mini): real-time debugging of the upload. It
 * ignores the debug parameters it is given; there is no upload to debug.
 */
package com.ut.mini.internal;

import java.util.Map;

public class UTTeamWork {
    private static final UTTeamWork mInst = new UTTeamWork();

    public static UTTeamWork getInstance() {
        return mInst;
    }

    public void turnOnRealTimeDebug(Map<String, String> params) {
    }

    public void turnOffRealTimeDebug() {
    }
}
