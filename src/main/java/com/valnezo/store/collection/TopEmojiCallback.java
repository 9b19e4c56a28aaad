/*
 * Handles the server's reply to a topping request of a CollectionManager.TopTask, which moves
 * chosen items to the front of the manager's collection. A status of 0 is enough for success; the
 * data is not checked. On success, on the background handler, the matching items are moved, the
 * collection is saved and the task listener is told. A reply for an open id other than the
 * manager's cachedKey fails with -3, and all reply paths clear the manager's modifying flag.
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
import java.util.LinkedList;

class TopEmojiCallback extends HttpCallback {
    final CollectionManager.TopTask owner;
    final String openId;
    final ArrayList<Pair<CollectionManager.MediaType, String>> pairs;

    TopEmojiCallback(CollectionManager.TopTask owner, ExecType execType,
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
                    if(response.getStatus() == 0) {
                        // Pull matching items out (last pair first), then push them back to the front
                        LinkedList<EmojiItem> toppers = new LinkedList<>();
                        // Walking the pairs backwards and then calling addFirst in toppers order
                        // leaves the front in pairs order. For example, pairs [A, B] on collection
                        // [X, B, A] give toppers [B, A]; addFirst B and then addFirst A make [A,
                        // B, X]. Several items matching one pair end up reversed among themselves,
                        // since addFirst inverts their order.
                        for(int i=pairs.size()-1;i>=0;i--) {
                            Pair<CollectionManager.MediaType, String> pair = pairs.get(i);
                            Iterator<EmojiItem> it = owner.manager.collection.iterator();
                            while (it.hasNext()) {
                                EmojiItem emojiItem = it.next();
                                // Matching uses the same type and getId() rule as deletion. An
                                // item matching two pairs is taken by the first of those pairs
                                // reached in the reverse walk.
                                if (TextUtils.equals(pair.first.value, emojiItem.type) &&
                                    TextUtils.equals(pair.second, emojiItem.emoji.getId())) {
                                    toppers.add(emojiItem);
                                    it.remove();
                                }
                            }
                        }
                        for(EmojiItem emojiItem: toppers) {
                            owner.manager.collection.addFirst(emojiItem);
                        }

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
                    code, "CLS topping failed because of "+message);
                // Nothing was moved, so only the listener and the modifying flag are touched.
                owner.manager.modifying = false;
            }
        });
    }
}
