/*
 * Parses the object under a key, or at an array index, with Entry.parse. A missing or non-object
 * value makes getJSONObject throw, and the parser returns null.
 */
package com.valnezo.store.json;

import com.valnezo.api.BaseJsonConstructor;
import com.valnezo.store.data.entity.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Entry}的json解析器
 */
public class EntryParser extends BaseJsonConstructor {

    /**
     * 通过json构建{@link Entry}对象的函数
     * @param jsonobj JSONObject对象数据源接口
     * @param key JSON的key
     * @return 解析后的对象
     */
    public Entry parseEntry(JSONObject jsonobj, String key) {
        Entry entry = null;
        try {
            JSONObject entry_obj = jsonobj.getJSONObject(key);
            // Only JSONException is caught; anything else Entry.parse throws reaches the caller.
            entry = Entry.parse(entry_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entry;
    }

    public Entry parseEntry(JSONArray entries_array, int index) {
        Entry entry = null;
        try {
            // An index past the end or an element that is not an object gives null, the same as a
            // missing key.
            entry = Entry.parse(entries_array.getJSONObject(index));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entry;
    }

    @Override
    public Object constructFromObject(JSONObject jsonobj, String key) {
        return this.parseEntry(jsonobj, key);
    }

    @Override
    public Object constructFromArray(JSONArray jsonarray, int index) {
        return this.parseEntry(jsonarray, index);
    }
}
