package com.valnezo.store.api.request;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.valnezo.store.api.model.CategoryInfo;
import com.valnezo.store.data.DataCallback;
import com.valnezo.store.data.request.StoreRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the store's categories, in order, as a list of CategoryInfo.
 */
public class CategoryListRequest {
    public void request(DataCallback<Object> callback) {
        StoreRequest.get("/categories", new HashMap<String, String>(), (object, fieldName) -> {
            JSONArray array = object.optJSONArray(fieldName);
            List<CategoryInfo> categories = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject category = array.optJSONObject(i);
                categories.add(new CategoryInfo(category.optString("name"),
                        EmojiPackage.LIST_PARSER.constructObjectFromJSONObject(category, "packages")));
            }
            return categories;
        }, callback);
    }
}
