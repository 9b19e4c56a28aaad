package com.valnezo.store.api.request;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.valnezo.store.api.model.BannerResponse;
import com.valnezo.store.data.DataCallback;
import com.valnezo.store.data.request.StoreRequest;

import java.util.Collections;

/**
 * Loads a store index page (e.g. "index"): the banner packages, as a BannerResponse.
 */
public class PackageIndexRequest {
    public void request(String page, DataCallback<Object> callback) {
        StoreRequest.get("/index", Collections.singletonMap("page", page),
                (object, fieldName) -> new BannerResponse(EmojiPackage.LIST_PARSER.constructObjectFromJSONObject(object, fieldName)),
                callback);
    }
}
