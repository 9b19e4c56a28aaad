/*
 * Extends TabData with the group a row goes into and its place in that group, read from "type" and
 * "position".
 */
package com.valnezo.api.data.entity;

import com.valnezo.api.model.tab.TabData;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

/**
 * A promotion row of the store list: its image and title, the group it goes in ("hot" or another)
 * and its 1-based place there.
 */
public class CategoryItem extends TabData {
    public final String type;
    public final int position;

    public CategoryItem(JSONObject json) {
        super(json);
        JsonWrapper wrapper = new JsonWrapper(json);
        type = wrapper.getString("type");
        // 0 when the JSON has no "position"; with 1-based places, 0 is below the first valid
        // place.
        position = wrapper.optInt("position", 0);
    }
}
