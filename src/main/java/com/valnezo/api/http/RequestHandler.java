/*
 * Implements the queue on the looper of Scheduler's background handler, so handleMessage and
 * IdentityListener's work run one after another on that thread. Subclasses supply the base URL,
 * the signing of params and authorize. get and post wrap a call into a PendingRequest that is
 * signed with the identity only when delivered.
 */
package com.valnezo.api.http;

import android.os.Handler;
import android.os.Message;

import com.valnezo.api.http.HttpRequest.HttpCallback;
import com.valnezo.concurrent.Scheduler;

import java.util.LinkedList;
import java.util.Map;

/**
 * Queues requests until a valid identity is known, then sends them on this handler's looper.
 */
public abstract class RequestHandler extends Handler implements RequestContract {
    /**
     * Package-private and touched only on the looper thread; null until a sign-in succeeds, and
     * again after it turns invalid.
     */
    Identity identity;
    final LinkedList<PendingRequest> requestQueue = new LinkedList<>();
    /**
     * True while an authorize call is pending, so further messages do not start a second sign-in.
     */
    boolean requestInFlight = false;

    public RequestHandler() {
        super(Scheduler.backgroundHandler.getLooper());
    }

    public void get(String relPath, HttpCallback<String> callback) {
        get(relPath, null, callback);
    }

    /**
     * Do a GET request.
     */
    public void get(final String relPath, final Map<String, String> params,
                    final HttpCallback<String> callback) {
        PendingRequest<HttpCallback<String>> request = new PendingRequest<HttpCallback<String>>(callback) {
            @Override
            protected void handle(Identity identity, HttpCallback<String> listener) {
                // Signing happens at delivery, so the identity and timestamp in the params are
                // those current when the request is sent, not when get was called.
                HttpExecutor.executeGet(
                        getBaseUrl() + relPath,
                        signRequest(relPath, identity, params),
                        listener,
                        ResponseParser.stringParser);
            }
        };
        // Posted rather than queued directly so the queue is touched only on the looper thread,
        // whatever thread called get.
        obtainMessage(0, request).sendToTarget();
    }

    public void post(final String relPath, final Map<String, String> params,
                     final byte[] postBody, final HttpCallback<String> callback) {
        PendingRequest<HttpCallback<String>> request = new PendingRequest<HttpCallback<String>>(callback) {
            @Override
            protected void handle(Identity identity, HttpCallback<String> listener) {
                HttpExecutor.executePost(
                        getBaseUrl() + relPath,
                        signRequest(relPath, identity, params),
                        postBody,
                        listener,
                        ResponseParser.stringParser);
            }
        };
        obtainMessage(0, request).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        // Queue the request; deliver the queue once a valid identity is known, else ask for one.
        if (msg.obj != null) {
            // A null obj comes from the retry in IdentityListener.onFailure and only re-runs the
            // checks below.
            requestQueue.add((PendingRequest) msg.obj);
        }
        if (identity != null) {
            if (identity.isValid()) {
                for (PendingRequest request : requestQueue) {
                    request.deliver(identity);
                }
                requestQueue.clear();
                return;
            }
            // An identity that turned invalid is dropped, so the requests stay queued and a new
            // sign-in starts.
            identity = null;
        }
        if (!requestInFlight) {
            requestInFlight = true;
            authorize(new IdentityListener(this));
        }
    }
}
