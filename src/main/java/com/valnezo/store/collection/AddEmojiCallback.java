/*
 * Handles the server's reply to an add request of a CollectionManager.AddTask. On success it
 * parses one EmojiItem, then, on the background handler, puts it at the front of the manager's
 * collection, saves the collection and tells the task listener. Every reply path clears the
 * manager's modifying flag. A reply for an open id other than the manager's cachedKey is dropped
 * and reported with code -3.
 */
package com.valnezo.store.collection;

import android.text.TextUtils;

import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback.ExecType;
import com.valnezo.api.http.HttpRequest.HttpCallback;
import com.valnezo.api.ApiResponse;
import com.valnezo.store.model.emoji.EmojiItem;

class AddEmojiCallback extends HttpCallback {
    final CollectionManager.AddTask owner;
    final String openId;

    AddEmojiCallback(CollectionManager.AddTask owner, ExecType execType, String openId) {
        super(execType);
        this.owner = owner;
        this.openId = openId;
    }

    @Override
    protected void onSuccess(Object message) {handleResponse((String)message);}

    protected void handleResponse(String message) {
        // EmojiItem.CREATOR yields null when the data field is missing or malformed, and the
        // status check below treats that null as a server error.
        final ApiResponse<EmojiItem> response = new ApiResponse<>(message, EmojiItem.CREATOR);

        Scheduler.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The key may have changed while the request was out; adding the item then would
                // put it into a collection now held for a different key.
                if(TextUtils.equals(openId, owner.manager.cachedKey)) {
                    if (response.getStatus() == 0 && response.getData() != null) {
                        owner.manager.collection.addFirst(response.getData());
                        owner.manager.saveCollection();
                        if(owner.listener != null) owner.listener.onSuccess();
                    } else {
                        if(owner.listener != null) owner.listener.onFailure(500,
                            "CLS Server returned error response.");
                    }
                } else {
                    if(owner.listener != null) owner.listener.onFailure(-3,
                        "CLS OpenID changed while waiting for response.");
                }
                // Cleared on every reply path so the manager accepts the next change;
                // notifyListeners follows so observers see the new state.
                owner.manager.modifying = false;
                owner.manager.notifyListeners();
            }
        });
    }

    @Override
    public void onFailure(final int code, final String message) {
        Scheduler.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if(owner.listener != null) owner.listener.onFailure(
                    code, "CLS add failed because of "+message);
                owner.manager.modifying = false;
            }
        });
    }
}
