/*
 * fetch splits the requested codes into those EmojiCache already holds and those it lacks. It then
 * asks the store API once for all missing codes joined with commas. Results reach the main thread
 * either way: by a direct post when nothing is missing, or through the UI-typed DataCallback. get
 * is the shared /emojis request, which DownloadManager also uses with package_id.
 */
package com.ixdetec.bqmmsdk.emoji;

import android.text.TextUtils;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.core.EmojiCallback;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.store.data.DataCallback;
import com.valnezo.store.data.request.StoreRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds emojis by code: the stored ones from the cache, the others from the store API.
 */
public class EmojiFetcher {
    /**
     * Reads an array of emojis; an element that is not an object is skipped.
     */
    public static final JsonFieldParser<List<Emoji>> LIST_PARSER = (object, fieldName) -> {
        // A missing or non-array field gives an empty list, not null.
        JSONArray array = object.optJSONArray(fieldName);
        List<Emoji> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(Emoji.fromJson(item));
            }
        }
        return list;
    };

    /**
     * The callback gets the stored emojis followed by those the store API knows, on the main
     * thread.
     */
    public static void fetch(List<String> codes, final EmojiCallback callback) {
        // The cached part keeps the order of codes. Example: codes a, b, c with only b cached give
        // found [b] and missing [a, c].
        final List<Emoji> found = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String code : codes) {
            Emoji emoji = EmojiCache.getInstance().findByCode(code);
            if (emoji != null) {
                found.add(emoji);
            } else {
                missing.add(code);
            }
        }
        if (missing.isEmpty()) {
            // Posted even though the data is ready, so the callback never runs inside fetch
            // itself. Empty codes give an empty list.
            Scheduler.mainHandler.post(() -> callback.onSuccess(found));
            return;
        }
        get("codes", TextUtils.join(",", missing), LIST_PARSER,
                new DataCallback<List<Emoji>>(TaskCallback.ExecType.UI) {
                    @Override
                    public void onSuccess(List<Emoji> data, long requestTime) {
                        // API results are appended after the cached ones, so the list isn't in
                        // request order. Codes the API doesn't know are simply absent.
                        found.addAll(data);
                        callback.onSuccess(found);
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        // A failure drops the cached matches as well; the caller gets only the
                        // error.
                        callback.onFailure(errorCode, reason);
                    }
                });
    }

    /**
     * Asks the store API for emojis by "codes" (c1,c2) or by "package_id", read by the parser.
     */
    public static <T> void get(String key, String value, JsonFieldParser<T> parser, DataCallback<T> callback) {
        // Sends exactly one query parameter, in an immutable map.
        StoreRequest.get("/emojis", Collections.singletonMap(key, value), parser, callback);
    }
}
