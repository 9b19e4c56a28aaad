package com.valnezo.store.data.entity;

import org.json.JSONObject;

/**
 * A store API object kept as the server sent it.
 */
public class Detail {
    public final JSONObject json;

    public Detail(JSONObject json) {
        this.json = json;
    }
}
