/*
 * Stand-in for the maker's crash-reporter SDK (com.alibaba.motu.crashreporter): its switches,
 * which it ignores.
 */
package com.alibaba.motu.crashreporter;

public class ReporterConfigure {
    public boolean enableDeduplication = true;

    public void setEnableDebug(boolean enable) {
    }

    public void setEnableDumpSysLog(boolean enable) {
    }

    public void setEnableDumpRadioLog(boolean enable) {
    }

    public void setEnableDumpEventsLog(boolean enable) {
    }

    public void setEnableCatchANRException(boolean enable) {
    }

    public void setEnableANRMainThreadOnly(boolean enable) {
    }

    public void setEnableDumpAllThread(boolean enable) {
    }
}
