/*
 * Static stopwatch that records elapsed milliseconds between named checkpoints of one playback
 * start into a text summary. Calls are meant to run startTrace, then trace or internal per
 * checkpoint, optionally pause and reTrace, then endTrace; all state is static, so every caller
 * shares one trace. pause clears isStart, so checkpoints logged while paused are only reported as
 * unstarted.
 */
package com.youku.playerservice;

import com.youku.player.util.Logger;

@Deprecated
public class TimeTrace {
    public static long pausetime;
    private static boolean isStart = false;
    private static boolean ispause = false;
    public static boolean SWITCH = true;
    public static final String TAG = "PlayFlow_TRACE";
    private static StringBuffer trace_str = null;
    public static long sum;

    public static long startTime;

    public static long time;

    /**
     * Public and set by callers; subtracted from the DelegateStartDone interval and from the end
     * total.
     */
    public static long imageAdTime;//片头图片广告播放时长

    /**
     * Resets the buffer, start mark and ad time, but leaves pausetime and sum, which endTrace
     * resets.
     */
    public static void startTrace() {
        isStart = true;
        ispause = false;
        trace_str = new StringBuffer();
        time = System.currentTimeMillis();
        startTime = time = System.currentTimeMillis();
        imageAdTime = 0;
        Logger.d(TAG, "start trace");
    }

    public static long pauseStarttime;

    /**
     * Ignored unless a trace is running; records when the pause began for reTrace.
     */
    public static void pause() {
        if (isStart) {
            ispause = true;
            isStart = false;
            pauseStarttime = System.currentTimeMillis();
        } else {
            Logger.d(TAG, " unstarted ");
        }
    }

    /**
     * Adds the paused span to pausetime and restarts the interval mark. Example: paused at 1000
     * ms, resumed at 1500 ms adds 500.
     */
    public static void reTrace() {
        if (ispause) {
            time = System.currentTimeMillis();
            isStart = true;
            ispause = false;
            pausetime = pausetime + time - pauseStarttime;
            Logger.d(TAG, "pausetime " + pausetime);
        }
    }

    /**
     * Logs the interval and moves the mark forward, but writes nothing to the summary or sum.
     */
    public static void internal(String tag) {
        if (isStart) {
            long time2 = System.currentTimeMillis();
            long time3 = time2 - time;
            Logger.d(TAG, tag + " : " + time3);
            time = time2;
        } else {
            Logger.d(TAG, tag + " unstarted ");
        }
    }

    /**
     * Appends "tag:ms;" and adds the interval to sum; for DelegateStartDone the image-ad time is
     * taken off first.
     */
    public static void trace(String tag) {
        if (isStart) {
            long time2 = System.currentTimeMillis();
            long time3 = time2 - time;// 初始值为play启动的时间

            if("DelegateStartDone".equals(tag)){//去掉PlayerTask 时长中的片头图片广告播放的时间
                time3 = time3 - imageAdTime;
            }

            trace_str.append(tag + ":");
            trace_str.append(time3 + ";");
            sum += time3;
            Logger.d(TAG, tag + " : " + time3);
            time = time2;

        } else {
            Logger.d(TAG, tag + " unstarted ");
        }
    }

    /**
     * Total is now minus start minus pauses minus ad time; example: start 0, end 5000, pause 500,
     * ad 1000 gives "end:3500". The buffer is kept, so getTraceStr still returns it. Called while
     * paused it returns "".
     */
    public static String endTrace() {
        if (isStart) {
            time = (long) 0;
            long endTime = 0L;
            long endTime2 = System.currentTimeMillis();
            endTime = endTime2 - startTime - pausetime - imageAdTime;
            trace_str.append("end:" + endTime);
            Logger.d(TAG, "end trace" + " pauseTime " + pausetime);
            trace_str.append(";sum:" + sum);

            Logger.d(TAG, "end trace" + " " + endTime);
            Logger.d(TAG, "trace_str" + " " + trace_str.toString());
            startTime = (long) 0;
            pausetime = 0;
            isStart = false;
            ispause = false;
            imageAdTime = 0;
            sum = 0;
            return trace_str.toString();
        } else {
            Logger.d(TAG, "end,unstarted");
            return "";
        }
    }

    /**
     * Returns "" before the first startTrace.
     */
    public static String getTraceStr() {
        if (trace_str != null) {
            return trace_str.toString();
        }
        return "";
    }
}
