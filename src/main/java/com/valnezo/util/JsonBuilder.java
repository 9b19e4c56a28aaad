/*
 * Builds a JSONObject through put methods that skip null keys or values and print, rather than
 * throw, any exception. json is public, so callers read the result or change it directly. parse
 * turns text into a JSONObject or null.
 */
package com.valnezo.util;

import com.valnezo.core.common.JsonConvertible;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    public final JSONObject json;

    public JsonBuilder() {
        json = new JSONObject();
    }

    /**
     * Copies by serialising and reparsing, so later changes to the builder leave the caller's
     * object untouched. Null or unparsable input gives an empty object.
     */
    public JsonBuilder(JSONObject object) {
        JSONObject copy;
        if (object != null) {
            try {
                copy = new JSONObject(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                copy = new JSONObject();
            }
        } else {
            copy = new JSONObject();
        }
        json = copy;
    }
    
    public void putInt(String key, int value) {
        if (key != null) {
            try {
                json.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the result of toJson, not the value itself.
     */
    public void putConvertible(String key, JsonConvertible value) {
        if (key != null && value != null) {
            try {
                json.put(key, value.toJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null elements are skipped, so [a, null, b] gives a two-entry array.
     */
    public void putConvertibleArray(String key, JsonConvertible[] value) {
        if (key != null && value != null) {
            try {
                final JSONArray ja = new JSONArray();
                for (JsonConvertible convertible : value) {
                    if (convertible != null) {
                        ja.put(convertible.toJson());
                    }
                }
                json.put(key, ja);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike putConvertibleArray, elements are added as they are, without null filtering or
     * conversion.
     */
    public <T> void putArray(String key, T[] value) {
        if (key != null && value != null) {
            try {
                final JSONArray ja = new JSONArray();
                for (Object object : value) {
                    ja.put(object);
                }
                json.put(key, ja);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exceptions from put, such as for a value JSON cannot hold, are printed and the key is left
     * unset.
     */
    public <T> void putObject(String key, T value) {
        if (key != null && value != null) {
            try {
                json.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void putNode(String key, JsonNode value) {
        if (key != null && value != null) {
            try {
                // Stores the node's own JSONArray, so later changes to that node show up here.
                json.put(key, value.array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Malformed text returns null after printing the error.
     */
    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
