/*
 * Parses a keyboard-tab promotion on top of Entity, which reads the shared fields from the same
 * JSON. JsonWrapper then reads "image" and "title".
 */
package com.valnezo.api.model.tab;

import com.valnezo.sdk.data.model.Entity;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

/**
 * A promotion shown in a keyboard tab: its image, its title and where a tap leads.
 */
public class TabData extends Entity {
    public final String image;
    public final String title;

    public TabData(JSONObject json) {
        // Entity parses its own fields first; this class reads only its two keys.
        super(json);
        JsonWrapper wrapper = new JsonWrapper(json);
        image = wrapper.getString("image");
        title = wrapper.getString("title");
    }
}
