/*
 * Runs posted tasks one at a time, in submission order, on a single background thread. That thread
 * exits after 3 seconds idle and is recreated on the next post. The Future from submit is
 * discarded, so a task's exception never surfaces.
 */
package com.alibaba.analytics.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UtHandler2Executor {
    private ScheduledThreadPoolExecutor schedule = null;
    /**
     * Static, so thread names keep counting up across every executor instance.
     */
    private static final AtomicInteger integer = new AtomicInteger();

    public UtHandler2Executor() {
        if (schedule == null) {
            schedule = new ScheduledThreadPoolExecutor(1, new UtHandlerThreadFactory());
            schedule.setKeepAliveTime(3000, TimeUnit.MILLISECONDS);
            schedule.allowCoreThreadTimeOut(true);
        }
    }

    public void post(Runnable runnable) {
        schedule.submit(runnable);
    }

    static class UtHandlerThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            int id = integer.getAndIncrement();
            return new Thread(r, "UtHandlerThread:" + id);
        }
    }

}
