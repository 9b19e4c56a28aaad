/*
 * Parses a whole JSON array into a typed array and may throw JSONException.
 */
package com.valnezo.core.parse.json;

import org.json.JSONArray;
import org.json.JSONException;

public interface ArrayParser<T> {
    T[] parse(JSONArray array) throws JSONException;
}
