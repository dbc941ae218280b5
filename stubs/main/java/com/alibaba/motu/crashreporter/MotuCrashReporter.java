/*
 * Stand-in for the maker's crash-reporter SDK (com.alibaba.motu.crashreporter). It keeps the app
 * key it is enabled with (getAppKey reads it back) and reports nothing.
 */
package com.alibaba.motu.crashreporter;

import android.content.Context;

public class MotuCrashReporter {
    private static final MotuCrashReporter mInst = new MotuCrashReporter();

    private String mAppKey;

    public static MotuCrashReporter getInstance() {
        return mInst;
    }

    public synchronized void enable(Context ctx, String appId, String appKey, String appVer,
                                    String channel, String nick, ReporterConfigure configure) {
        mAppKey = appKey;
    }

    public synchronized String getAppKey() {
        return mAppKey;
    }
}
