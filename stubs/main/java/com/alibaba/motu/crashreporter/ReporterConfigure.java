/*
 * Stand-in for the maker's crash-reporter SDK (com.alibaba.motu.crashreporter): its switches.
 */
package com.alibaba.motu.crashreporter;

public class ReporterConfigure {
    public boolean enableDeduplication = true;
    private boolean mEnableDebug;
    private boolean mEnableDumpSysLog;
    private boolean mEnableDumpRadioLog;
    private boolean mEnableDumpEventsLog;
    private boolean mEnableCatchANRException;
    private boolean mEnableANRMainThreadOnly;
    private boolean mEnableDumpAllThread;

    public void setEnableDebug(boolean enable) {
        mEnableDebug = enable;
    }

    public void setEnableDumpSysLog(boolean enable) {
        mEnableDumpSysLog = enable;
    }

    public void setEnableDumpRadioLog(boolean enable) {
        mEnableDumpRadioLog = enable;
    }

    public void setEnableDumpEventsLog(boolean enable) {
        mEnableDumpEventsLog = enable;
    }

    public void setEnableCatchANRException(boolean enable) {
        mEnableCatchANRException = enable;
    }

    public void setEnableANRMainThreadOnly(boolean enable) {
        mEnableANRMainThreadOnly = enable;
    }

    public void setEnableDumpAllThread(boolean enable) {
        mEnableDumpAllThread = enable;
    }
}
