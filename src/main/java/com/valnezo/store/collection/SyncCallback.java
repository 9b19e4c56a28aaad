/*
 * Receives the result of the collection list request and moves the handling onto
 * Scheduler.backgroundHandler. A reply is parsed into an ApiResponse and applied by
 * SyncResultRunnable; a transport failure goes to SyncTimeoutRunnable. Both carry this callback,
 * which holds the manager and the open id the request was made for.
 */
package com.valnezo.store.collection;

import com.valnezo.api.ApiResponse;
import com.valnezo.api.http.HttpRequest.HttpCallback;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.store.model.emoji.EmojiList;

class SyncCallback extends HttpCallback {
    /**
     * Open id at request time; it is stored with the list on success even if the live user has
     * changed since.
     */
    final String openId;
    final CollectionManager manager;

    SyncCallback(CollectionManager manager, TaskCallback.ExecType execType, String openId) {
        super(execType);
        this.manager = manager;
        this.openId = openId;
    }

    protected void handleResponse(String result) {
        // Parsing happens on the calling thread before the post; EmojiList.CREATOR builds the data
        // from the reply.
        final ApiResponse<EmojiList> response = new ApiResponse<>(result, EmojiList.CREATOR);
        Scheduler.backgroundHandler.post(new SyncResultRunnable(this, response));
    }

    @Override
    public void onFailure(int code, String message) {
        Scheduler.backgroundHandler.post(new SyncTimeoutRunnable(this, code, message));
    }

    @Override
    protected void onSuccess(Object result) {
        // The result must be the raw reply string; the cast fails for any other type.
        handleResponse((String) result);
    }
}
