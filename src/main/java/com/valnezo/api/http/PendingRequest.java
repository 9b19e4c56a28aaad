/*
 * Wraps one unit of work that needs an identity, with an optional callback for errors.
 * RequestHandler queues it, then calls deliver once an identity is known, or IdentityListener
 * calls fail when it waited too long.
 */
package com.valnezo.api.http;

import com.valnezo.sdk.callback.Callback;

import java.net.HttpURLConnection;

public abstract class PendingRequest<C extends Callback> {
    private final C callback;
    final long timestamp = System.currentTimeMillis(); // Creation time, used to time out waiting requests.

    public PendingRequest(C callback) {
        this.callback = callback;
    }

    void deliver(Identity identity) {
        try {
            // Exceptions from handle are caught so one bad request does not stop delivery of the
            // rest of the queue; the callback, if any, receives 500.
            handle(identity, callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Error.");
            }
        }
    }

    void fail(String reason) {
        if (callback != null) {
            callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, reason);
        }
    }

    protected abstract void handle(Identity identity, C callback);
}
