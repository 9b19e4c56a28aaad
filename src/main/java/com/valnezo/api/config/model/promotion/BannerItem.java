/*
 * Parses a banner item from JSON. Each part is null when its key is missing or is not an object,
 * so callers must check both.
 */
package com.valnezo.api.config.model.promotion;

import com.valnezo.sdk.data.model.Entity;

import org.json.JSONObject;

/**
 * A store banner item: what a tap does (action: target and url) and its image.
 */
public class BannerItem {
    public final Entity action;
    public final BannerImage image;

    public BannerItem(JSONObject json) {
        JSONObject actionJson = json.optJSONObject("action");
        JSONObject imageJson = json.optJSONObject("image");
        action = actionJson != null ? new Entity(actionJson) : null;
        image = imageJson != null ? new BannerImage(imageJson) : null;
    }
}
