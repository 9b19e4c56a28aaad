/*
 * Creates threads for a pool that each drop themselves to background priority before running the
 * task, ignoring any failure to change priority and printing, not propagating, exceptions the task
 * throws.
 */
package com.valnezo.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable task) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable e) {
                }
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
