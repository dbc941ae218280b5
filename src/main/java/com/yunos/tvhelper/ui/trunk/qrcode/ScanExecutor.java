package com.yunos.tvhelper.ui.trunk.qrcode;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The capture screen's worker thread, for decoding off the main thread. Opened in the screen's
 * onCreate and closed in its onDestroy; a screen opened over another shares it.
 */
public class ScanExecutor {
    private static ExecutorService mExecutor;
    /**
     * Counts the open screens. Every open() needs one close(), and the last close stops the
     * thread.
     */
    private static int mOpenCnt;

    public static synchronized void open() {
        if (0 == mOpenCnt++) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public static synchronized void close() {
        AssertEx.logic(mOpenCnt > 0);
        if (0 == --mOpenCnt) {
            // shutdownNow interrupts a running decode and drops queued work.
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /** Runs the work on the worker thread; dropped when no screen has it open. */
    public static synchronized void execute(Runnable work) {
        // Synchronized with close(), so no work reaches a shut executor.
        if (null != mExecutor) {
            mExecutor.execute(work);
        }
    }
}
