/*
 * Reads a value of type T from one position of a JSON array.
 */
package com.valnezo.core.data.json;

import org.json.JSONArray;

public interface ArrayElementReader<T> {
    T read(JSONArray array, int index);
}
