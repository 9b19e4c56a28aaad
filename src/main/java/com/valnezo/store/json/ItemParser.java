/*
 * Passes the object under a key or at an array index to Item.parse, through the generic
 * constructor hooks.
 */
package com.valnezo.store.json;

import com.valnezo.api.BaseJsonConstructor;
import com.valnezo.store.data.entity.Item;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析{@link Item}对象
 */
public class ItemParser extends BaseJsonConstructor {
    /**
     * {@link Item}的解析函数
     */
    public Item parseItem(JSONObject items_object, String key) {
        // optJSONObject gives null for a missing or non-object value, and that null is passed to
        // Item.parse as it is.
        return Item.parse(items_object.optJSONObject(key));
    }

    /**
     * {@link Item}的解析函数
     * @param item_array json数组，提供给解析器的数据源的json表示形式
     * @param index json数据的索引位置
     * @return 解析后的对象
     */
    public Item parseItem(JSONArray item_array, int index) {
        // An out-of-range index likewise hands null to Item.parse.
        return Item.parse(item_array.optJSONObject(index));
    }

    @Override
    public Object constructFromObject(JSONObject jsonobj, String key) {
        return this.parseItem(jsonobj, key);
    }

    @Override
    public Object constructFromArray(JSONArray jsonarray, int index) {
        return this.parseItem(jsonarray, index);
    }

}
