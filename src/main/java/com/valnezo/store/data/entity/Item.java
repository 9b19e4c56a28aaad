package com.valnezo.store.data.entity;

import org.json.JSONObject;

/**
 * A store API object kept as the server sent it; null stays null.
 */
public class Item {
    public final JSONObject json;

    private Item(JSONObject json) {
        this.json = json;
    }

    public static Item parse(JSONObject json) {
        return json == null ? null : new Item(json);
    }
}
