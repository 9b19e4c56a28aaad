/*
 * Handles the server's reply to a delete request of a CollectionManager.DeleteTask. The reply
 * counts as success only if its status is 0 and its data is the string "true". On success, on the
 * background handler, every collection item matching any requested (media type, id) pair is
 * removed, the collection is saved and the task listener is told. Replies that arrive after the
 * manager's cachedKey has moved away from openId fail with -3 and leave the collection alone.
 */
package com.valnezo.store.collection;

import android.text.TextUtils;
import android.util.Pair;

import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback.ExecType;
import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.api.http.HttpRequest.HttpCallback;
import com.valnezo.api.ApiResponse;
import com.valnezo.store.model.emoji.EmojiItem;

import java.util.ArrayList;
import java.util.Iterator;

class DeleteEmojiCallback extends HttpCallback {
    final CollectionManager.DeleteTask owner;
    final String openId;
    /**
     * Each pair is a media type and an id, compared with EmojiItem.type and Emoji.getId(); that id
     * is the code for image emojis and the guid for gifs.
     */
    final ArrayList<Pair<CollectionManager.MediaType, String>> pairs;

    DeleteEmojiCallback(CollectionManager.DeleteTask owner, ExecType execType,
        String openId, ArrayList<Pair<CollectionManager.MediaType, String>> pairs) {
            super(execType);
        this.owner = owner;
        this.openId = openId;
        this.pairs = pairs;
    }

    @Override
    protected void onSuccess(Object message) {handleResponse((String)message);}

    protected void handleResponse(final String message) {
        final ApiResponse<String> response = new ApiResponse<>(message, JsonFieldParser.STRING);

        Scheduler.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if(TextUtils.equals(openId, owner.manager.cachedKey)) {
                    if(response.getStatus() == 0 && TextUtils.equals("true", response.getData())) {
                        // Nested scan over the pairs and the whole collection: every item matching
                        // a pair is removed, not just the first, so duplicates all go. Pairs with
                        // no match are ignored.
                        for(Pair<CollectionManager.MediaType, String> pair: pairs) {
                            Iterator<EmojiItem> it = owner.manager.collection.iterator();
                            while(it.hasNext()) {
                                EmojiItem emojiItem = it.next();
                                if(TextUtils.equals(pair.first.value, emojiItem.type) &&
                                    TextUtils.equals(pair.second, emojiItem.emoji.getId())) {
                                    it.remove();
                                }
                            }
                        }

                        // The collection is saved even when nothing matched.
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
                    code, "CLS delete failed because of "+message);
                // A transport failure changes nothing in the collection, so only the listener and
                // the modifying flag are touched.
                owner.manager.modifying = false;
            }
        });
    }
}
