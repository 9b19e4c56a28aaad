/*
 * Applies a finished list request to the manager. On status 0 it saves and installs the list and
 * runs the waiting tasks; otherwise it expires tasks older than a minute and schedules a retry in
 * ten seconds while any remain.
 */
package com.valnezo.store.collection;

import com.valnezo.core.StoreSdkManager;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.api.ApiResponse;
import com.valnezo.store.model.emoji.EmojiList;

import java.util.Iterator;

import org.json.JSONArray;

class SyncResultRunnable implements Runnable {
    final ApiResponse<EmojiList> result;
    final SyncCallback callback;

    SyncResultRunnable(SyncCallback callback, ApiResponse<EmojiList> result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // Status 0 is the only success; any other value takes the failure branch.
        if (result.getStatus() == 0) {
            callback.manager.sessionStore.put(CollectionManager.StorageKey.OPEN_ID, callback.openId);
            EmojiList list = result.getData();
            // Missing data becomes an empty list, so tasks run against an empty collection instead
            // of failing with -2.
            if (list == null) {
                list = new EmojiList(new JSONArray());
            }
            callback.manager.sessionStore.put(CollectionManager.StorageKey.LIST, list.toJson().toString());
            callback.manager.cachedKey = callback.openId;
            callback.manager.collection = list;
            callback.manager.fetching = false;
            // Only here does initialized become true, which stops later enqueue calls from
            // fetching again for the same user.
            callback.manager.initialized = true;
            for (final StoreSdkManager pendingTask : callback.manager.pendingTasks) {
                pendingTask.execute();
            }
            callback.manager.pendingTasks.clear();
        } else {
            long checkTime = System.currentTimeMillis();
            for (Iterator<CollectionManager.PendingTask> iterator = callback.manager.pendingTasks.iterator(); iterator.hasNext(); ) {
                CollectionManager.PendingTask task = iterator.next();
                // Example: a task made at 0 s sees a failure at 45 s and stays; the retry fails at
                // 70 s, so the task gets 20001 and is removed.
                if (checkTime - task.createdAt > 60000L) {
                    task.onFailure(20001, "CLS " + "sync failed with code " + result.getStatus() + " because of " + result.getMessage());
                    iterator.remove();
                }
            }
            if (!callback.manager.pendingTasks.isEmpty()) {
                // The retry calls enqueue(null), which fetches again because initialized is still
                // false and fetching is cleared below.
                Scheduler.backgroundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.manager.enqueue(null);
                    }
                }, 10000L);
            }
            callback.manager.fetching = false;
        }
    }
}
