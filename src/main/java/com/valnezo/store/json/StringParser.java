/*
 * Reads a string from an object key or an array index, giving null when the value is absent or
 * JSON null.
 */
package com.valnezo.store.json;

import com.valnezo.api.BaseJsonConstructor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * String对象的解析类
 */
public class StringParser extends BaseJsonConstructor {

    /**
     * String类型的解析函数
     * @param json      json对象，提供给解析器的数据源的json表示形式
     * @param key       键
     * @return result   解析后得到的对象
     */
    public String parseString(JSONObject json, String key) {
        String result = null;
        if (json.has(key) && !json.isNull(key)) {
            // optString returns the text form of non-string values, so a number 5 comes back as
            // "5".
            result = json.optString(key);
        }
        return result;
    }

    public String parseString(JSONArray json, int index) {
        String result = null;
        // An index past the end gives null; isNull also treats other out-of-range indexes as null.
        if (json.length() > index && !json.isNull(index)) {
            result = json.optString(index);
        }
        return result;
    }

    @Override
    public Object constructFromObject(JSONObject jsonobj, String key) {
        return this.parseString(jsonobj, key);
    }

    @Override
    public Object constructFromArray(JSONArray jsonarray, int index) {
        return this.parseString(jsonarray, index);
    }

}
