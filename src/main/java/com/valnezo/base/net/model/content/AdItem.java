/*
 * Parses one feed item from JSON into immutable fields. Missing strings are null and missing sizes
 * are 0. Nested "text_content" and "source" objects are reduced to their one string field.
 * fillSize reports the item's width and height to layout code through SizeProvider.
 */
package com.valnezo.base.net.model.content;

import com.valnezo.base.ui.SizeProvider;

import org.json.JSONObject;

/**
 * One item of a GIF feed page. Types 0, 1 and 3 are media (a GIF with its title), type 2 is an
 * association text whose source names the author.
 */
public class AdItem implements SizeProvider {
    public final int type;
    public final String id;
    public final String title;
    public final String description;
    public final String name;
    public final String image;
    public final int width;
    public final int height;
    public final TextContent textContent;
    public final Source source;

    public AdItem(JSONObject json) {
        type = json.optInt("type", 0);
        id = json.optString("guid", null);
        // The title is read from the "text" key, while the association text comes from
        // "text_content".
        title = json.optString("text", null);
        description = json.optString("description", null);
        name = json.optString("name", null);
        image = json.optString("main", null);
        // optInt without a fallback gives 0 when the key is missing, so a size of 0 means unknown.
        width = json.optInt("width");
        height = json.optInt("height");
        JSONObject text = json.optJSONObject("text_content");
        textContent = text == null ? null : new TextContent(text.optString("text", null));
        JSONObject from = json.optJSONObject("source");
        source = from == null ? null : new Source(from.optString("id", null));
    }

    @Override
    public void fillSize(int[] out) {
        // Writes width into out[0] and height into out[1]; out must have at least two slots.
        out[0] = width;
        out[1] = height;
    }

    public static class TextContent {
        public final String text;

        TextContent(String text) {
            this.text = text;
        }
    }

    public static class Source {
        public final String id;

        Source(String id) {
            this.id = id;
        }
    }
}
