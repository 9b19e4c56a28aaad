/*
 * Holds a banner item's image URL, or null when the JSON has no "url".
 */
package com.valnezo.api.config.model.promotion;

import org.json.JSONObject;

/**
 * The image of a store banner item.
 */
public class BannerImage {
    public final String url;

    public BannerImage(JSONObject json) {
        url = json.optString("url", null);
    }
}
