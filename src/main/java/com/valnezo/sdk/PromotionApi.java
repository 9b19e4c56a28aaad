/*
 * Fetches two things from the vendor API through the shared ApiClient. The promotion config is
 * cached in a static field that later reads return. Sticker metadata is passed straight to the
 * caller's callback. Both wrap the raw reply in ApiResponse with a field parser, and they treat it
 * as good only when the status is 0 and the data parsed to non-null.
 */
package com.valnezo.sdk;

import android.text.TextUtils;

import com.valnezo.api.ApiClient;
import com.valnezo.api.ApiResponse;
import com.valnezo.api.MapCallback;
import com.valnezo.api.config.model.promotion.PromotionConfig;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.sdk.data.model.Entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Promotion and sticker content from the vendor API.
 */
public class PromotionApi {
    /**
     * Declared volatile so that a config stored from the reply thread is seen by readers on other
     * threads.
     */
    private static volatile PromotionConfig promotionConfig;

    /**
     * The promotion config last fetched, or null before the first fetch succeeds.
     */
    public static PromotionConfig getPromotionConfig() {
        return promotionConfig;
    }

    /**
     * Fetches the promotion config; a failure keeps the one fetched before.
     */
    public static void fetchPromotionConfig(ApiClient apiClient) {
        // No parameters are sent, and the whole data object of the reply goes into
        // PromotionConfig.
        apiClient.get("/promotion/config", new HashMap<String, String>(),
                new HttpRequest.HttpCallback<String>(TaskCallback.ExecType.Current) {
                    @Override
                    protected void onSuccess(String result) {
                        ApiResponse<JSONObject> response = new ApiResponse<>(result,
                                JSONObject::optJSONObject);
                        // A bad status or missing data leaves the cached config in place, as a
                        // transport failure does.
                        if (response.getStatus() == 0 && response.getData() != null) {
                            promotionConfig = new PromotionConfig(response.getData());
                        }
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                    }
                });
    }

    /**
     * Reads data as an object keyed by guid, each value an entity.
     */
    private static final JsonFieldParser<HashMap<String, Entity>> ENTITY_MAP = (object, field) -> {
        JSONObject data = object.optJSONObject(field);
        if (data == null) return null;
        HashMap<String, Entity> map = new HashMap<>();
        // Keys whose value is not an object are skipped, so the map can hold fewer entries than
        // the reply. For example, {"a":{...},"b":3} gives only a.
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String guid = keys.next();
            JSONObject entity = data.optJSONObject(guid);
            if (entity != null) map.put(guid, new Entity(entity));
        }
        return map;
    };

    /**
     * Delivers the metadata of the stickers with the given guids, keyed by guid.
     */
    public static void fetchStickerMetadata(ApiClient apiClient, Set<String> guids,
                                            final MapCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Guids are joined in the set's iteration order, so a and b give "a,b"; an empty set sends
        // an empty string.
        params.put("guids", TextUtils.join(",", guids));
        apiClient.get("/sticker/metadata", params,
                new HttpRequest.HttpCallback<String>(TaskCallback.ExecType.Background) {
                    @Override
                    protected void onSuccess(String result) {
                        ApiResponse<HashMap<String, Entity>> response =
                                new ApiResponse<>(result, ENTITY_MAP);
                        if (response.getStatus() == 0 && response.getData() != null) {
                            callback.onResult(response.getData());
                        } else {
                            // Server-side failures reuse the reply's status and message, so the
                            // callback sees one failure path for both kinds.
                            callback.onFailure(response.getStatus(), response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        callback.onFailure(code, reason);
                    }
                });
    }
}
