package com.taobao.motou;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work that may run in parallel; the threads are never stopped.
 */
public class ThreadPool {
    private static ExecutorService sExecutor;

    /**
     * Synchronized so that concurrent first calls share one lazily created cached pool.
     */
    public synchronized static void execute(Runnable r) {
        if (sExecutor == null) {
            sExecutor = Executors.newCachedThreadPool();
        }
        sExecutor.execute(r);
    }
}
