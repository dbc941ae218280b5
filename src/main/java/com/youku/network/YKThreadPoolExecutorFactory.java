/*
 * Builds and caches the network layer's thread pools. There are two lazily created shared
 * executors, plus a createExecutor helper that both of them use. Each shared pool gets its own
 * YKThreadFactory, so each pool numbers its thread names from 0 and its workers drop to background
 * priority before running tasks. Creation uses double-checked locking on the class, and the fields
 * are volatile so other threads see a fully built executor.
 */
package com.youku.network;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池构造工厂类
 */
public class YKThreadPoolExecutorFactory {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 30;
    private static final int KEEP_ALIVE_TIME = 60; // in seconds

    private volatile static ThreadPoolExecutor threadPoolExecutor;
    private volatile static ThreadPoolExecutor requestExecutor;
    private static int priority = Process.THREAD_PRIORITY_BACKGROUND;

    public static ThreadPoolExecutor getDefaultThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            synchronized (YKThreadPoolExecutorFactory.class) {
                if (threadPoolExecutor == null) {
                    threadPoolExecutor = createExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, 0,
                            new YKThreadFactory(priority));
                }
            }
        }
        return threadPoolExecutor;
    }

    public static ThreadPoolExecutor getRequestThreadPoolExecutor() {
        if (requestExecutor == null) {
            synchronized (YKThreadPoolExecutorFactory.class) {
                if (requestExecutor == null) {
                    // Core and maximum are both 5 and the queue is unbounded, so at most five
                    // request threads run and extra tasks wait. With the 60 second keep-alive,
                    // even these threads exit when idle.
                    requestExecutor = createExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_TIME, 0,
                            new YKThreadFactory(priority));
                }
            }
        }
        return requestExecutor;
    }

    public static ThreadPoolExecutor createExecutor(int coreSize, int maxSize, int keepAliveTime, int queueSize,
            ThreadFactory threadFactory) {
        BlockingQueue<Runnable> queue;
        // A positive size gives a bounded queue. Zero or a negative size gives an unbounded one,
        // which both shared pools use.
        if (queueSize > 0) {
            queue = new LinkedBlockingQueue<Runnable>(queueSize);
        } else {
            queue = new LinkedBlockingQueue<Runnable>();
        }
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(coreSize, maxSize, keepAliveTime,
                TimeUnit.SECONDS, queue, threadFactory);

        // keepAliveTime大于0时，核心线程空闲超时后也会被回收
        if (keepAliveTime > 0) {
            threadPoolExecutor.allowCoreThreadTimeOut(true);
        }
        return threadPoolExecutor;
    }

    private static class YKThreadFactory implements ThreadFactory {

        private final AtomicInteger mCount;
        private int priority;

        public YKThreadFactory(int priority) {
            mCount = new AtomicInteger();
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            int count = mCount.getAndIncrement();
            return new Thread(runnable, "NetWork PoolThread:" + count) {
                @Override
                public void run() {
                    // setThreadPriority without a thread id changes the calling thread. It must
                    // therefore run here on the worker itself, not in newThread.
                    Process.setThreadPriority(YKThreadFactory.this.priority);
                    super.run();
                }
            };
        }

    }
}
