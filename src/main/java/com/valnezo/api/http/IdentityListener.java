/*
 * Receives the outcome of RequestHandler.authorize and applies it to the handler's shared state:
 * the current identity, the in-flight flag and the queue of waiting requests. Each outcome runs on
 * the handler's looper, so those fields are touched from that one thread, whichever thread the
 * HTTP callback arrives on.
 */
package com.valnezo.api.http;

import android.os.Looper;

import java.util.Iterator;

class IdentityListener implements IdentityCallback {

    final RequestHandler handler;

    IdentityListener(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onIdentity(final Identity identity) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Clearing the flag lets a later invalid identity start a new sign-in; the queued
                // requests are delivered with the new identity without another isValid check.
                handler.identity = identity;
                handler.requestInFlight = false;
                for (PendingRequest request : handler.requestQueue) {
                    request.deliver(handler.identity);
                }
                handler.requestQueue.clear();
            }
        };
        // Run on the handler's looper.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void onFailure(final int errorCode, final String reason) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Fail requests that waited over a minute; retry for the rest later.
                handler.requestInFlight = false;
                long now = System.currentTimeMillis();
                for (Iterator<PendingRequest> it = handler.requestQueue.iterator();
                     it.hasNext(); ) {
                    PendingRequest request = it.next();
                    // Example: after a failure, a request queued 70 seconds ago is failed with 500
                    // and removed, while one queued 5 seconds ago stays.
                    if (now - request.timestamp > 60000L) {
                        request.fail("Identity didn't arrive in time with code "
                                + errorCode + " because of " + reason);
                        it.remove();
                    }
                }
                if (!handler.requestQueue.isEmpty()) {
                    // A null message makes handleMessage run again without adding a request, which
                    // starts a new sign-in unless a valid identity has arrived by then.
                    handler.sendMessageDelayed(handler.obtainMessage(0, null), 10000L);
                }
            }
        };
        // Run on the handler's looper.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
