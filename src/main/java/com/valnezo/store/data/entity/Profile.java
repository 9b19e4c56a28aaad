package com.valnezo.store.data.entity;

import org.json.JSONObject;

/**
 * A store API object kept as the server sent it.
 */
public class Profile {
    public final JSONObject json;

    public Profile(JSONObject json) {
        this.json = json;
    }
}
