/*
 * Runs posted tasks one after another on a single background HandlerThread that starts on first
 * use; run is synchronized, so only one thread is created.
 */
package com.taobao.motou;

import android.os.Handler;
import android.os.HandlerThread;

public class SingleThread {
    private static Handler sThreadHandler;

    public synchronized static void run(Runnable r) {
        if (sThreadHandler == null) {
            HandlerThread handlerThread = new HandlerThread("motou-single-thread");
            handlerThread.start();
            sThreadHandler = new Handler(handlerThread.getLooper());
        }

        // Tasks execute in the order they are posted.
        sThreadHandler.post(r);
    }
}
