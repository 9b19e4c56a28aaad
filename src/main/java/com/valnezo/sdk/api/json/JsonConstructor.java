/*
 * Lets one type build its value both from a named object field and from an array position.
 */
package com.valnezo.sdk.api.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a value from a field of an object or an element of an array.
 */
public interface JsonConstructor<T> {
    T constructFromObject(JSONObject fromObject, String fromKey);

    T constructFromArray(JSONArray fromArray, int fromPos);
}
