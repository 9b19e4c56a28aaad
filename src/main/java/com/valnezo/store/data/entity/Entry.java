package com.valnezo.store.data.entity;

import org.json.JSONObject;

/**
 * A store API object kept as the server sent it; null stays null.
 */
public class Entry {
    public final JSONObject json;

    private Entry(JSONObject json) {
        this.json = json;
    }

    public static Entry parse(JSONObject json) {
        return json == null ? null : new Entry(json);
    }
}
