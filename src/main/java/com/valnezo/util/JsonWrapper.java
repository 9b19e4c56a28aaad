/*
 * Wraps a JSONObject with typed getters that return a fallback or null instead of throwing.
 * Missing keys give the fallback, and most parse errors are printed and turned into null. Parsers,
 * factories and readers passed in build arrays, maps and objects from keys.
 */
package com.valnezo.util;

import android.text.TextUtils;

import com.valnezo.core.data.json.ArrayElementReader;
import com.valnezo.core.data.json.ArrayFactory;
import com.valnezo.core.data.json.FallbackSupplier;
import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.core.model.KeyedJsonObject;
import com.valnezo.core.parse.json.ArrayParser;
import com.valnezo.sdk.api.json.JsonConstructor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {
    /**
     * Null, empty or malformed text returns null.
     */
    public static JsonWrapper fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JsonWrapper(new JSONObject(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public final JSONObject json;
    
    public JsonWrapper(JSONObject json) {
        this.json = json;
    }
    
    /**
     * org.json coerces compatible values, e.g. the string "true", while a value it cannot coerce
     * gives fallback.
     */
    public boolean optBool(String key, boolean fallback) {
        return json.has(key) ? json.optBoolean(key, fallback) : fallback;
    }
    
    public int optInt(String key, int fallback) {
        return json.has(key) ? json.optInt(key, fallback) : fallback;
    }
    
    /**
     * Numeric strings are coerced, e.g. "12" gives 12L. A missing key or a value that cannot be
     * coerced gives null.
     */
    public Long getLong(String key) {
        if (json.has(key)) {
            try {
                return json.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public long optLong(String key, long fallback) {
        return json.has(key) ? json.optLong(key, fallback) : fallback;
    }
    
    private static final JsonFieldParser<Long> longConverter = new JsonFieldParser<Long>() {
        // A present key whose value is not numeric gives optLong's default 0, not null.
        public Long parse(JSONObject json, String key) {
            if (json.has(key)) {
                try {
                    return json.optLong(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public Long constructObjectFromJSONObject(JSONObject jo, String key) {
            return parse(jo, key);
        }
    };
    
    /**
     * fallback is used only when the key is missing. Its result is unboxed to long, so it must not
     * supply null.
     */
    public long getLongOrDefault(String key, FallbackSupplier<Long> fallback) {
        return getWithParserOrDefault(key, longConverter, fallback);
    }
    
    public double optDouble(String key, double fallback) {
        return json.has(key) ? json.optDouble(key, fallback) : fallback;
    }
    
    private static final JsonFieldParser<String> stringConverter = new JsonFieldParser<String>() {
        // A missing key or JSON null gives null. Numbers are returned as text.
        public String parse(JSONObject json, String key) {
            if (json.has(key) && !json.isNull(key)) {
                try {
                    return json.getString(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public String constructObjectFromJSONObject(JSONObject jo, String key) {
            return parse(jo, key);
        }
    };
    
    public String getString(String key) {
        return optString(key, null);
    }
    
    public String optString(String key, String fallback) {
        // JSON null gives fallback instead of the value's text.
        return (json.has(key) && !json.isNull(key)) ? json.optString(key, fallback) : fallback;
    }
    
    /**
     * Each element but the last names a nested object; the last is read as a string. For
     * ("a","b","c") on {"a":{"b":{"c":"x"}}} the result is "x". A missing step or an empty path
     * gives null, and a single element reads a top-level string.
     */
    public String getNested(String...path) {
        if (path.length > 0) {
            JSONObject jo = json;
            for (int i = 0; i < path.length - 1 && jo != null; ++i) {
                try {
                    jo = jo.optJSONObject(path[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                    jo = null;
                }
            }
            if (jo != null) {
                return stringConverter.constructObjectFromJSONObject(jo, path[path.length - 1]);
            }
        }
        
        return null;
    }
    
    public <T> T getWithParser(String key, JsonFieldParser<T> parser) {
        return parser.constructObjectFromJSONObject(json, key);
    }
    
    /**
     * The parser's null, whether from a missing key or from failure, sends the call to fallback.
     */
    private <T> T getWithParserOrDefault(String key, JsonFieldParser<T> parser, FallbackSupplier<T> fallback) {
        T value = parser.constructObjectFromJSONObject(json, key);
        if (value != null) return value;
        return fallback.get();
    }
    
    public <T> T getWithFactory(String key, JsonConstructor<T> parser) {
        return parser.constructFromObject(json, key);
    }
    
    /**
     * A value that is not an array, or an exception from the factory, is printed and gives null.
     */
    public <T> T[] getArray(String key, ArrayFactory<T> constructor) {
        if (json.has(key)) {
            try {
                JSONArray ja = json.getJSONArray(key);
                return ja == null ? null : constructor.constructArrayFromJSONArray(ja);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public <T> T[] getArrayWithParser(String key, ArrayParser<T> parser) {
        if (json.has(key)) {
            try {
                return parser.parse(json.getJSONArray(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Fills min(array length, JSON length) slots, so with 3 slots and 5 JSON entries only the
     * first 3 are set. Extra slots are left untouched, and JSON nulls become "".
     */
    public void fillStrings(String key, String[] arrayToFill) {
        if (json.has(key)) {
            JSONArray ja = json.optJSONArray(key);
            if (ja != null) {
                int fillingSize = arrayToFill.length;
                int jaLength = ja.length();
                int length = fillingSize < jaLength ? fillingSize : jaLength;
                
                for (int i = 0; i < length; ++i) {
                    if (!ja.isNull(i)) {
                        arrayToFill[i] = ja.optString(i, "");
                    } else {
                        arrayToFill[i] = "";
                    }
                }
            }
        }
    }

    /**
     * Same bounds as fillStrings. JSON nulls become null, and other entries come from reader.
     */
    public <T> void fillArray(String key, T[] arrayToFill, ArrayElementReader<T> reader) {
        if (json.has(key)) {
            JSONArray ja = json.optJSONArray(key);
            if (ja != null) {
                int fillingSize = arrayToFill.length;
                int jaLength = ja.length();
                int length = fillingSize < jaLength ? fillingSize : jaLength;

                for (int i = 0; i < length; ++i) {
                    if (!ja.isNull(i)) {
                        arrayToFill[i] = reader.read(ja, i);
                    } else {
                        arrayToFill[i] = null;
                    }
                }
            }
        }
    }
    
    /**
     * Looks up the string stored under key. A missing key looks up null, which HashMap allows, and
     * a null map prints the error and gives null.
     */
    public <K> K getMapValue(String key, HashMap<String, K> map) {
        try {
            return map.get(getString(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Keys come from each element's getKey. With duplicate keys, the later element wins. When
     * getArray gives null, so does this.
     */
    public <K, V extends KeyedJsonObject<K>> HashMap<K, V> getKeyedMap(String key, ArrayFactory<V> factory) {
        V[] values = getArray(key, factory);
        if (values != null) {
            final HashMap<K, V> map = new HashMap<>(values.length);
            for (V v : values) {
                map.put(v.getKey(), v);
            }
            return map;
        }
        return null;
    }
}
