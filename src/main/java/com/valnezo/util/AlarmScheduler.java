/*
 * A typed wrapper around one private SharedPreferences file: each get or put turns an AlarmKey
 * into its string key and reads or writes a long, int or String under it. Writes go through
 * apply(), so they show in memory at once and reach disk asynchronously. Key names its slots by
 * their enum names, and any lambda returning a string can serve as a key.
 */
package com.valnezo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across restarts in a SharedPreferences file, each under an AlarmKey.
 */
public class AlarmScheduler {
    public interface AlarmKey {
        String getKey();
    }

    public enum Key implements AlarmKey {
        DT_LOG_READ_HEAD, DT_LOG_WRITE_HEAD, DT_LOG_READ_POINTER, DT_LOG_WRITE_POINTER;

        @Override
        public String getKey() {
            return name();
        }
    }

    private final SharedPreferences preferences;

    public AlarmScheduler(String name, Context context) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The default file name; every instance opened with the same name reads and writes the same
     * values.
     */
    public AlarmScheduler(Context context) {
        this("valnezo.api.plus", context);
    }

    /**
     * The overload is chosen by the fallback's static type: get(key, 5) reads an int and get(key,
     * 5L) a long. SharedPreferences throws ClassCastException when the stored value has the other
     * type.
     */
    public long get(AlarmKey key, long fallback) {
        return preferences.getLong(key.getKey(), fallback);
    }

    public int get(AlarmKey key, int fallback) {
        return preferences.getInt(key.getKey(), fallback);
    }

    public String get(AlarmKey key, String fallback) {
        return preferences.getString(key.getKey(), fallback);
    }

    public void put(AlarmKey key, long value) {
        preferences.edit().putLong(key.getKey(), value).apply();
    }

    public void put(AlarmKey key, int value) {
        preferences.edit().putInt(key.getKey(), value).apply();
    }

    public void put(AlarmKey key, String value) {
        preferences.edit().putString(key.getKey(), value).apply();
    }

    /**
     * Named aliases that forward to the overloads, so callers need not pick the type through the
     * literal's type.
     */
    public long getLong(AlarmKey key, long fallback) {
        return get(key, fallback);
    }

    public void putLong(AlarmKey key, long value) {
        put(key, value);
    }

    public String getString(AlarmKey key, String fallback) {
        return get(key, fallback);
    }

    public void putString(AlarmKey key, String value) {
        put(key, value);
    }
}
