/*
 * Receives the result of one sticker metadata fetch. Results are merged into EmojiStore.cache and
 * the listener is told on the main handler. Failures are retried after a growing wait for as long
 * as the weakly held listener is still alive.
 */
package com.valnezo.store.collection;

import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.sdk.data.model.Entity;
import com.valnezo.api.MapCallback;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;

final class PrefetchCallback implements MapCallback {
    final WeakReference<DTOutcomeListener> callbackRef;
    final int delay;
    final HashSet<String> missing;

    PrefetchCallback(WeakReference<DTOutcomeListener> callbackRef,
        int delay, HashSet<String> missing) {
        this.callbackRef = callbackRef;
        this.delay = delay;
        this.missing = missing;
    }

    @Override
    public void onResult(Map<String, Entity> entityMap) {
        EmojiStore.cache.putAll(entityMap);
        Scheduler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DTOutcomeListener callback = callbackRef.get();
                if(callback != null) callback.onSuccess();
            }
        });
    }

    @Override
    public void onFailure(final int code, final String message) {
        // Starting from prefetch's 3000, each failure waits the current delay and then retries
        // with double that delay, so retries use 6000, 12000 and so on up to 384000. Only when the
        // fetch with 384000 fails is the failure reported, 384000 ms later. If the listener has
        // been collected, the chain stops silently.
        Scheduler.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DTOutcomeListener callback = callbackRef.get();
                if(callback != null) {
                    // Retry with a doubled delay until the limit is reached, then report the failure
                    if(delay < 300000)
                        EmojiStore.fetch(missing, callbackRef, 2*delay);
                    else
                        callback.onFailure(code, message);
                }
            }
        }, delay);
    }
}
