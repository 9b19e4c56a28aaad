/*
 * Holds the metadata of an animated gif emoji read from a JSON object, and writes the same keys
 * back out.
 */
package com.valnezo.store.model.emoji;

import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

public class GifEmoji implements Emoji {
    public final String guid;
    public final String thumb;
    public final String main;
    public final int width;
    public final int height;
    public final String text;
    public final int classify;
    public final long fileSize;
    public final String gifThumb;
    public final String md5;
    /**
     * Kept as the raw string from JSON, not a boolean.
     */
    public final String isAnimated;

    public GifEmoji(JSONObject object) {
        JsonWrapper json = new JsonWrapper(object);
        this.guid = json.getString("guid");
        this.thumb = json.getString("thumb");
        this.main = json.getString("main");
        // Missing numbers default to 0 for width, height and classify, and to -1 for fsize.
        this.width = json.optInt("width", 0);
        this.height = json.optInt("height", 0);
        this.text = json.getString("text");
        this.classify = json.optInt("classify", 0);
        this.fileSize = json.optLong("fsize", -1L);
        this.gifThumb = json.getString("gif_thumb");
        this.md5 = json.getString("md5");
        this.isAnimated = json.getString("is_animated");
    }

    @Override
    public JSONObject toJson() {
        JsonBuilder json = new JsonBuilder();
        json.putObject("guid", guid);
        json.putObject("thumb", thumb);
        json.putObject("main", main);
        json.putInt("width", width);
        json.putInt("height", height);
        json.putInt("classify", classify);
        // Every key written here matches one the constructor reads, so the output parses back to
        // the same values.
        json.putObject("fsize", Long.valueOf(fileSize));
        json.putObject("gif_thumb", gifThumb);
        json.putObject("md5", md5);
        json.putObject("is_animated", isAnimated);
        json.putObject("text", text);
        return json.json;
    }

    /**
     * The guid is the id used when deletion and topping match items; ImageEmoji uses its code
     * instead.
     */
    @Override
    public String getId() {
        return guid;
    }

    public static final JsonFieldParser<GifEmoji> CREATOR = new JsonFieldParser<GifEmoji>() {
        @Override
        public GifEmoji constructObjectFromJSONObject(JSONObject object, String fieldName) {
            return parse(object, fieldName);
        }

        // Returns null when the field is absent or the constructor throws.
        public GifEmoji parse(JSONObject response, String dataField) {
            if(response.has(dataField)) {
                try {
                    return new GifEmoji(response.getJSONObject(dataField));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
}
