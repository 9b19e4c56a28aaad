/*
 * Builds a typed array from a whole JSON array and may throw JSONException.
 */
package com.valnezo.core.data.json;

import org.json.JSONArray;
import org.json.JSONException;

public interface ArrayFactory<T> {
    T[] constructArrayFromJSONArray(JSONArray array) throws JSONException;
}
