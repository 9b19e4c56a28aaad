/*
 * A functional interface, so the SDK's parsers are lambdas that take the parent object and a field
 * name.
 */
package com.valnezo.core.data.json;

import org.json.JSONObject;

/**
 * Reads one field of a JSONObject into a value.
 */
public interface JsonFieldParser<T> {
    /**
     * The implementations in this code return null when the field is missing or of the wrong kind,
     * so callers check for null before use.
     */
    T constructObjectFromJSONObject(JSONObject object, String fieldName);

    /**
     * An absent field or JSON null gives null; any other value gives its text.
     */
    JsonFieldParser<String> STRING = (object, fieldName) ->
            object.has(fieldName) && !object.isNull(fieldName) ? object.optString(fieldName) : null;
}
