/*
 * Stand-in for the maker's crash-reporter SDK (com.alibaba.motu.crashreporter). It keeps what it
 * is enabled with (getAppKey reads the app key back) and reports nothing.
 */
package com.alibaba.motu.crashreporter;

import android.content.Context;

public class MotuCrashReporter {
    private static final MotuCrashReporter mInst = new MotuCrashReporter();

    private String mAppId;
    private String mAppKey;
    private String mAppVer;
    private String mChannel;
    private String mNick;
    private ReporterConfigure mConfigure;

    public static MotuCrashReporter getInstance() {
        return mInst;
    }

    public synchronized void enable(Context ctx, String appId, String appKey, String appVer,
                                    String channel, String nick, ReporterConfigure configure) {
        mAppId = appId;
        mAppKey = appKey;
        mAppVer = appVer;
        mChannel = channel;
        mNick = nick;
        mConfigure = configure;
    }

    public synchronized String getAppKey() {
        return mAppKey;
    }
}
