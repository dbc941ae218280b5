package com.taobao.motou.probe.biz;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;

/**
 * Logs of the probe's network work, under the probe's tag.
 */
class LogUtil {
    static void d(String msg) {
        LogEx.d(ProbeBizBu.TAG, msg);
    }

    static void i(String msg) {
        LogEx.i(ProbeBizBu.TAG, msg);
    }

    static void w(String msg, Throwable tr) {
        // The stack text is appended to the message, so a single LogEx.w line carries it.
        LogEx.w(ProbeBizBu.TAG, msg + ": " + LogEx.getThrowableString(tr));
    }
}
