/*
 * Wraps a public JSONArray and appends, in call order, strings, a JsonBuilder's json field, or a
 * JsonConvertible's toJson() result.
 */
package com.valnezo.util;

import com.valnezo.core.common.JsonConvertible;

import org.json.JSONArray;

/**
 * Builds a JSONArray.
 */
public class JsonNode {
    public final JSONArray array = new JSONArray();

    public void add(String value) {
        array.put(value);
    }

    public void add(JsonBuilder builder) {
        array.put(builder.json);
    }

    public void add(JsonConvertible value) {
        array.put(value.toJson());
    }
}
