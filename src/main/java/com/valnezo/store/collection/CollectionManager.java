/*
 * Keeps the signed-in user's emoji collection in memory, mirrors it in local storage, and runs
 * every read or change through the API client's handler. Each public operation wraps its work in a
 * PendingTask and passes it to enqueue. The handler queues the task and runs the queue once a list
 * for the current open id is available, first from memory and then from the stored copy, while a
 * network sync refreshes it. SyncCallback and its runnables fill the collection and drain or
 * expire the queue. Changes set modifying and hand off to reply callbacks with the open id
 * captured at send time.
 */
package com.valnezo.store.collection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.valnezo.core.StoreSdkManager;
import com.valnezo.api.ApiClient;
import com.valnezo.api.http.Identity;
import com.valnezo.api.http.PendingRequest;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.util.AlarmScheduler;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonNode;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.model.emoji.EmojiItem;
import com.valnezo.store.model.emoji.EmojiList;
import com.valnezo.store.session.SessionCodec;
import com.valnezo.store.visible.callback.CollectionExistsCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CollectionManager {
    /**
     * Storage keys for the persisted open id and list; getKey gives sessionStore the fixed string
     * used as the entry name.
     */
    enum StorageKey implements AlarmScheduler.AlarmKey {
        OPEN_ID("O_ccc"), LIST("L_LLa");

        private StorageKey(String value) {
            this.value = value;
        }

        private String value;

        @Override
        public String getKey() {
            return value;
        }
    }

    /**
     * Media kinds; value is both the type string matched against EmojiItem.type and the emoji_type
     * sent on add.
     */
    public enum MediaType {
        GIF("gif"),
        STICKER("emoji");

        public final String value;

        MediaType(String value) {
            this.value = value;
        }

        /**
         * Maps a stored type string back to its constant; any other string, including null, gives
         * null.
         */
        public static MediaType fromValue(String value) {
            if (TextUtils.equals(value, GIF.value)) {
                return GIF;
            } else if (TextUtils.equals(value, STICKER.value)) {
                return STICKER;
            }
            return null;
        }
    }

    /**
     * Key-value store the collection is persisted in; enqueue reads it as a fallback, while the
     * sync and saveCollection write it.
     */
    final AlarmScheduler sessionStore;
    /**
     * The loaded list, null until a stored or fetched copy is installed; tasks fail with -2 while
     * it is null.
     */
    EmojiList collection;
    /**
     * Open id the current collection belongs to; a mismatch with the live identity makes enqueue
     * treat the in-memory list as stale.
     */
    String cachedKey;
    /**
     * True only after a network sync succeeds; while false, enqueue starts a fetch even when a
     * stored copy was used.
     */
    boolean initialized = false;
    /**
     * Keeps enqueue from starting a second list request while one is in flight; the sync runnables
     * clear it.
     */
    boolean fetching = false;
    /**
     * Set just before an add, delete or top request is sent; while true, every task refuses with
     * code -4.
     */
    boolean modifying = false;
    /**
     * Tasks waiting for a usable collection, run in arrival order and then cleared.
     */
    LinkedList<PendingTask> pendingTasks = new LinkedList<>();

    public CollectionManager(Context context) {
        sessionStore = new AlarmScheduler("valnezo.api.plus.COLLECTION", context);
        // Starts loading at construction, so the list is usually ready before the first call.
        requestSync();
    }

    /**
     * Enqueues no task, so it only reloads from storage or starts a fetch when the list is not
     * current.
     */
    public void requestSync() {
        enqueue(null);
    }

    /**
     * Posts to the API client with the task attached; handle then receives the current identity
     * and the task, and all queue and field updates happen there.
     */
    void enqueue(final PendingTask task) {
        ValnezoSdkCore.getApiClient().obtainMessage(0, new PendingRequest<PendingTask>(task) {
            @Override
            protected void handle(Identity identity, PendingTask queuedTask) {
                // Null comes from requestSync and the retries, which only want the load steps
                // below.
                if (queuedTask != null) {
                    pendingTasks.add(queuedTask);
                }
                String openId = ((ApiClient.OpenIdentity) identity).openId;
                // The in-memory list is used only if it was loaded for the same open id; otherwise
                // initialized is reset so that a fresh fetch starts.
                if (TextUtils.equals(openId, cachedKey)) {
                    if (collection != null) {
                        for (final StoreSdkManager pendingTask : pendingTasks) {
                            pendingTask.execute();
                        }
                        pendingTasks.clear();
                    } else {
                        initialized = false;
                    }
                } else {
                    initialized = false;
                }
                // Reached with tasks still waiting when memory had no list for this user; the
                // stored copy is used only if it was saved under the same open id.
                if (!pendingTasks.isEmpty()) {
                    String openIdInStore = sessionStore.get(StorageKey.OPEN_ID, null);
                    if (TextUtils.equals(openId, openIdInStore)) {
                        String listInStore = sessionStore.get(StorageKey.LIST, null);
                        if (listInStore != null) {
                            try {
                                JSONArray array = new JSONArray(listInStore);
                                // If the stored JSON fails to parse, the exception is printed and
                                // the tasks stay queued for the fetch below.
                                collection = new EmojiList(array);
                                cachedKey = openIdInStore;
                                for (final StoreSdkManager pendingTask : pendingTasks) {
                                    pendingTask.execute();
                                }
                                pendingTasks.clear();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // initialized stays false after a storage restore, so the stored list serves tasks
                // at once while this fetch refreshes it. Example: on a switch from user A to B
                // with B's list stored, cachedKey A differs from B, the stored B matches, tasks
                // run on B's stored list, and a fetch for B starts.
                if (!initialized && !fetching) {
                    fetching = true;
                    Map<String, String> params = new HashMap<>();
                    params.put("third_key", ValnezoSdkCore.getUserId());
                    params.put("ssl_res", "true");
                    // The open id captured now lets the sync result be stored under the user it
                    // was requested for.
                    ValnezoSdkCore.getApiClient().get("/user/collect/list", params, new SyncCallback(CollectionManager.this, TaskCallback.ExecType.Current, openId));
                }
            }
        }).sendToTarget();
    }

    /**
     * Answers whether an item of this type and id is in the collection, once the queue has a
     * usable list.
     */
    public void isCollected(final MediaType type, final String data, final CollectionExistsCallback callback) {
        enqueue(new PendingTask() {
            @Override
            public void execute() {
                // Refuses while a change is in flight instead of answering from a list that is
                // about to change.
                if (modifying) {
                    callback.onFailure(-4, "CLS " + "Concurrent modification not supported.");
                    return;
                }
                if (collection == null) {
                    callback.onFailure(-2, "CLS " + "Unknown init error.");
                    return;
                }
                final String mediaId;
                // Sticker data may be an encoded session string, and only its decoded content is
                // the id stored in the collection; a string not starting with "@@" decodes to
                // itself.
                if (type == MediaType.STICKER) {
                    mediaId = SessionCodec.decode(data).content;
                } else {
                    mediaId = data;
                }
                boolean hasIt = false;
                // Linear scan; both type and id must match, so the same id under another type does
                // not count.
                for (EmojiItem item : collection) {
                    if (TextUtils.equals(item.type, type.value)) {
                        if (TextUtils.equals(item.emoji.getId(), mediaId)) {
                            hasIt = true;
                            break;
                        }
                    }
                }
                callback.onSuccess(hasIt);
            }

            // Called when the sync keeps failing past the 60-second wait; the detailed code is
            // logged and the caller gets the generic 20001.
            @Override
            public void onFailure(int code, String message) {
                Log.w("ValnezoStore", "Collection manager faced error " + code + " " + message);
                callback.onFailure(20001, "Collection Manager internal error.");
            }
        });
    }

    /**
     * Adds one item after checks for an in-flight change, a missing list, the 300-item cap (code
     * 1) and duplicates (code 2); the request goes out as a GET with the item in query parameters.
     */
    public void addToCollection(final MediaType type, final String data, final DTOutcomeListener listener) {
        enqueue(new AddTask(listener) {
            @Override
            public void execute() {
                if (modifying) {
                    if (listener != null) {
                        listener.onFailure(-4, "CLS " + "Concurrent modification not supported.");
                    }
                    return;
                }
                if (collection == null) {
                    if (listener != null) {
                        listener.onFailure(-2, "CLS " + "Unknown init error.");
                    }
                    return;
                }
                // Example: with 300 items the add fails with code 1 before any request is made;
                // with 299 it may go ahead.
                if (collection.size() >= 300) {
                    if (listener != null) {
                        listener.onFailure(1, "Collection reached max capacity.");
                    }
                    return;
                }
                final String mediaId;
                if (type == MediaType.STICKER) {
                    mediaId = SessionCodec.decode(data).content;
                } else {
                    mediaId = data;
                }
                boolean hasIt = false;
                for (EmojiItem item : collection) {
                    if (TextUtils.equals(item.type, type.value)) {
                        if (TextUtils.equals(item.emoji.getId(), mediaId)) {
                            hasIt = true;
                            break;
                        }
                    }
                }
                if (hasIt) {
                    if (listener != null) {
                        listener.onFailure(2, "Already in collection.");
                    }
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("third_key", ValnezoSdkCore.getUserId());
                params.put("emoji_type", type.value);
                params.put("emoji_data", mediaId);
                params.put("ssl_res", "true");
                // The open id at send time goes to AddEmojiCallback together with this task, so
                // the reply can be tied to the user it was made for.
                final String key = CollectionManager.this.cachedKey;
                // Set before sending, so any task run before the reply refuses with -4.
                modifying = true;
                ValnezoSdkCore.getApiClient().get("/user/collect/add",
                        params,
                        new AddEmojiCallback(this, TaskCallback.ExecType.Current, key));
            }

            // Reached through the sync failure paths; the listener gets the sync code with its
            // message.
            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailure(code, "CLS sync failed because of " + message);
                }
            }
        });
    }

    /**
     * Removes a batch in one POST; unlike add, it does not check that the items are in the
     * collection, only that the collection is not empty.
     */
    public void removeFromCollection(final List<Pair<MediaType, String>> data, final DTOutcomeListener listener) {
        enqueue(new DeleteTask(listener) {
            @Override
            public void execute() {
                if (modifying) {
                    if (listener != null) {
                        listener.onFailure(-4, "CLS " + "Concurrent modification not supported.");
                    }
                    return;
                }
                if (collection == null) {
                    if (listener != null) {
                        listener.onFailure(-2, "CLS " + "Unknown init error.");
                    }
                    return;
                }
                if (collection.size() == 0) {
                    if (listener != null) {
                        listener.onFailure(1, "Collection is already empty.");
                    }
                    return;
                }
                // decodedPairs holds the decoded pairs in input order, matching the order of the codes
                // sent in the body.
                final ArrayList<Pair<MediaType, String>> decodedPairs = new ArrayList<>(data.size());
                JsonBuilder builder = new JsonBuilder();
                JsonNode arrayNode = new JsonNode();
                // Each sticker code is decoded the same way as in add, so the body carries the ids
                // stored in the collection.
                for (Pair<MediaType, String> pair : data) {
                    if (pair.first == MediaType.STICKER) {
                        SessionCodec session = SessionCodec.decode(pair.second);
                        decodedPairs.add(new Pair<>(pair.first, session.content));
                        arrayNode.add(session.content);
                    } else {
                        decodedPairs.add(pair);
                        arrayNode.add(pair.second);
                    }
                }
                // Only codes go in the POST body. Media types travel to the callback through
                // decodedPairs.
                builder.putNode("codes", arrayNode);
                Map<String, String> params = new HashMap<>();
                params.put("third_key", ValnezoSdkCore.getUserId());
                final String key = CollectionManager.this.cachedKey;
                modifying = true;
                // DeleteEmojiCallback receives this task, the captured open id and decodedPairs.
                ValnezoSdkCore.getApiClient().post("/user/collect/del", params, builder.json.toString().getBytes(), new DeleteEmojiCallback(this, TaskCallback.ExecType.Current, key, decodedPairs));
            }

            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailure(code, "CLS sync failed because of " + message);
                }
            }
        });
    }

    /**
     * Moves a batch of items to the top in one POST, with the same checks and decoding as
     * removeFromCollection.
     */
    public void moveToTop(final List<Pair<MediaType, String>> data, final DTOutcomeListener listener) {
        enqueue(new TopTask(listener) {
            @Override
            public void execute() {
                if (modifying) {
                    if (listener != null) {
                        listener.onFailure(-4, "CLS " + "Concurrent modification not supported.");
                    }
                    return;
                }
                if (collection == null) {
                    if (listener != null) {
                        listener.onFailure(-2, "CLS " + "Unknown init error.");
                    }
                    return;
                }
                if (collection.size() == 0) {
                    if (listener != null) {
                        listener.onFailure(1, "Collection seems empty.");
                    }
                    return;
                }
                // Same decoding as in removal: input order is kept, and sticker codes become their
                // stored ids.
                final ArrayList<Pair<MediaType, String>> decodedPairs = new ArrayList<>(data.size());
                JsonBuilder builder = new JsonBuilder();
                JsonNode arrayNode = new JsonNode();
                for (Pair<MediaType, String> pair : data) {
                    if (pair.first == MediaType.STICKER) {
                        SessionCodec session = SessionCodec.decode(pair.second);
                        decodedPairs.add(new Pair<>(pair.first, session.content));
                        arrayNode.add(session.content);
                    } else {
                        decodedPairs.add(pair);
                        arrayNode.add(pair.second);
                    }
                }
                builder.putNode("codes", arrayNode);
                Map<String, String> params = new HashMap<>();
                params.put("third_key", ValnezoSdkCore.getUserId());
                params.put("ssl_res", "true");
                final String key = CollectionManager.this.cachedKey;
                modifying = true;
                // TopEmojiCallback receives this task, the open id captured above and the decoded
                // pairs.
                ValnezoSdkCore.getApiClient().post("/user/collect/top", params, builder.json.toString().getBytes(), new TopEmojiCallback(this, TaskCallback.ExecType.Current, key, decodedPairs));
            }

            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailure(code, "CLS sync failed because of " + message);
                }
            }
        });
    }

    /**
     * Sends each live listener its own copy of the list, so no listener can change the manager's
     * list; null means no list is loaded. Cleared references are skipped but stay in listeners.
     */
    final void notifyListeners() {
        for (WeakReference<CollectionListener> ref: listeners) {
            CollectionListener listener = ref.get();
            if (listener != null) {
                if (collection != null) {
                    listener.onCollectionChanged(new ArrayList<>(collection));
                } else {
                    listener.onCollectionChanged(null);
                }
            }
        }
    }

    /**
     * Persists the changed list, so a new manager's fallback for this open id is current.
     */
    final void saveCollection() {
        // The current collection's JSON replaces the stored list, and the stored open id stays as
        // the sync wrote it; collection must be non-null here.
        sessionStore.put(StorageKey.LIST, collection.toJson().toString());
    }

    /**
     * Held weakly, so registering does not keep a listener alive.
     */
    private ArrayList<WeakReference<CollectionListener>> listeners = new ArrayList<>();

    /**
     * Registers and calls back at once with the current state, so a late listener does not wait
     * for the next change.
     */
    public void addListener(CollectionListener listener) {
        listeners.add(new WeakReference<>(listener));
        if (collection != null) {
            listener.onCollectionChanged(new ArrayList<>(collection));
        } else {
            listener.onCollectionChanged(null);
        }
    }

    public interface CollectionListener {
        void onCollectionChanged(ArrayList<EmojiItem> collection);
    }

    /**
     * createdAt lets the sync failure paths drop tasks that have waited more than 60 seconds.
     */
    abstract class PendingTask implements StoreSdkManager {
        final long createdAt = System.currentTimeMillis();
    }

    /**
     * The tasks that change the collection; their reply callbacks reach the manager and the
     * caller's listener through them.
     */
    abstract class ModifyTask extends PendingTask {
        final CollectionManager manager = CollectionManager.this;
        final DTOutcomeListener listener;

        ModifyTask(DTOutcomeListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Each public change method builds its task from one of these empty subclasses, and the
     * matching reply callback receives that task.
     */
    abstract class AddTask extends ModifyTask {
        AddTask(DTOutcomeListener listener) {
            super(listener);
        }
    }

    abstract class DeleteTask extends ModifyTask {
        DeleteTask(DTOutcomeListener listener) {
            super(listener);
        }
    }

    abstract class TopTask extends ModifyTask {
        TopTask(DTOutcomeListener listener) {
            super(listener);
        }
    }
}
