package com.valnezo.sdk.data.model;

import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

/**
 * A piece of server content: a sticker's metadata, or a promotion.
 */
public class Entity {
    public final String content;

    public Entity(JSONObject json) {
        JsonWrapper wrapper = new JsonWrapper(json);
        content = wrapper.getString("content");
    }
}
