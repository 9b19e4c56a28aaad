package com.valnezo.store.data.request;

import com.valnezo.api.ApiResponse;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.store.StoreController;
import com.valnezo.store.data.DataCallback;
import com.valnezo.store.data.entity.EmojiCount;
import com.valnezo.store.json.EmojiCountParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the sticker-store API how many packages are new, and the store version that count belongs
 * to. The other store requests go through {@link #get}.
 */
public class StoreRequest {

    public void request(DataCallback<EmojiCount> callback) {
        get("/new-count", new HashMap<String, String>(), (object, fieldName) ->
                new EmojiCountParser().parseEmojiCount(object, fieldName), callback);
    }

    /**
     * GETs a store API path through the signed store client and hands the reply's data, read by
     * the parser, to the callback. The params are copied, since signing adds to them. A reply
     * with a non-zero status is a failure with that status.
     */
    public static <T> void get(String path, Map<String, String> params, final JsonFieldParser<T> parser,
                               final DataCallback<T> callback) {
        final long requestTime = System.currentTimeMillis();
        StoreController.getStoreSdk().get(path, new HashMap<>(params), new HttpRequest.HttpCallback<String>(TaskCallback.ExecType.Current) {
            @Override
            protected void onSuccess(String body) {
                ApiResponse<T> response = new ApiResponse<>(body, parser);
                if (response.getStatus() == 0) {
                    callback.callSuccess(response.getData(), requestTime);
                } else {
                    callback.callFailure(response.getStatus(), response.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                callback.callFailure(code, reason);
            }
        });
    }
}
