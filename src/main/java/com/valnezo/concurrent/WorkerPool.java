package com.valnezo.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkerPool extends ThreadPoolExecutor {
    /**
     * Leaves cores free: 8 cores give 6 threads, 4 give 2, and 3 or fewer give 1.
     */
    private static int defaultPoolSize() {
        int processors = Runtime.getRuntime().availableProcessors() - 1;
        if (processors > 1) --processors;
        return processors > 1 ? processors : 1;
    }

    static private final WorkerPool instance = new WorkerPool();

    private WorkerPool() {
        // The queue is unbounded, so threads are added only up to the core size, which is the
        // full size here. Idle threads end after 60 seconds.
        super(defaultPoolSize(), defaultPoolSize(), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory());
        allowCoreThreadTimeOut(true);
    }

    public static void post(Runnable task) {
        instance.execute(task);
    }
}
