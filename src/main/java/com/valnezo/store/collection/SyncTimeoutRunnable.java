/*
 * Handles a failed list request the same way as a failing status in SyncResultRunnable, but
 * reports the transport code and message.
 */
package com.valnezo.store.collection;

import com.valnezo.concurrent.Scheduler;

import java.util.Iterator;

class SyncTimeoutRunnable implements Runnable {
    final int code;
    final String message;
    final SyncCallback callback;


    SyncTimeoutRunnable(SyncCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        long checkTime = System.currentTimeMillis();
        for (Iterator<CollectionManager.PendingTask> iterator = callback.manager.pendingTasks.iterator(); iterator.hasNext(); ) {
            CollectionManager.PendingTask task = iterator.next();
            // Tasks queued more than 60 seconds ago fail with 20001; younger ones wait for the
            // retry.
            if (checkTime - task.createdAt > 60000L) {
                task.onFailure(20001, "CLS " + "sync didn't succeed in time with code " + code + " because of " + message);
                iterator.remove();
            }
        }
        // Retries only while tasks are still waiting; an idle manager does not keep polling.
        if (!callback.manager.pendingTasks.isEmpty()) {
            Scheduler.backgroundHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            callback.manager.enqueue(null);
                                                        }
                                                    },
                    10000L);
        }
        // Cleared last; the retry runs 10 s later and finds fetching false, so it can start a new
        // request.
        callback.manager.fetching = false;
    }
}
