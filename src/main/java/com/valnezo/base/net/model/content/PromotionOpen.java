/*
 * Describes how a promotion opens, read from JSON into immutable fields. Missing strings are null
 * and missing sizes are 0. It implements Serializable so it can be passed as a whole.
 */
package com.valnezo.base.net.model.content;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * How a promotion opens: type "web" (a page), "app" (a link another app handles), "gif" or
 * "video" (shown in ImageDetail), with its url and, for media, its size and title.
 */
public class PromotionOpen implements Serializable {
    public final String type;
    public final String url;
    public final int width;
    public final int height;
    public final String title;

    public PromotionOpen(JSONObject json) {
        type = json.optString("type", null);
        url = json.optString("url", null);
        // 0 when the key is missing, which is expected for "web" and "app" types.
        width = json.optInt("width");
        height = json.optInt("height");
        title = json.optString("title", null);
    }
}
