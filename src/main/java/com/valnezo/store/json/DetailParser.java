/*
 * Connects the generic constructor hooks to Detail: the object under a key, or the element at an
 * index, is passed to Detail's constructor.
 */
package com.valnezo.store.json;

import com.valnezo.api.BaseJsonConstructor;
import com.valnezo.store.data.entity.Detail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Detail}的json解析器
 */
public class DetailParser extends BaseJsonConstructor {
    /**
     * 解析json{@link JSONObject}对象，并构建{@link Detail}对象
     * @param detail_object json对象，提供给解析器的数据源的json表示形式
     * @param key 键
     * @return 解析后的对象
     */
    public Detail parseDetail(JSONObject detail_object, String key) {
        Detail detail = null;
        try {
            // Any exception, including one thrown by Detail's constructor, is printed and gives
            // null.
            detail = new Detail(detail_object.getJSONObject(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    public Detail parseDetail(JSONArray details_array, int index) {
        Detail detail = null;
        try {
            // Only JSONException is caught here, so a missing or non-object element gives null,
            // while other exceptions from the constructor reach the caller.
            detail = new Detail(details_array.getJSONObject(index));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detail;
    }

    @Override
    public Object constructFromObject(JSONObject jsonobj, String key) {
        return this.parseDetail(jsonobj, key);
    }

    @Override
    public Object constructFromArray(JSONArray jsonarray, int index) {
        return this.parseDetail(jsonarray, index);
    }

}
