/*
 * Thread checks: the main thread is found by its Looper, and SameThreadUtil is fixed to the thread
 * that created it.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.os.Looper;

public class ThreadUtil {
    public static boolean isMainThread() {
        // A thread without a Looper has a null myLooper, so it reads as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static SameThreadUtil createSameThreadUtil() {
        return new SameThreadUtil();
    }

    /**
     * Remembers the thread that created it.
     */
    public static class SameThreadUtil {
        private final Thread mThread = Thread.currentThread();

        public boolean isSameThread() {
            return Thread.currentThread() == mThread;
        }
    }
}
