/*
 * Holds the metadata of a still image emoji, including its code and package id, read from a JSON
 * object and written back with the same keys.
 */
package com.valnezo.store.model.emoji;

import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

public class ImageEmoji implements Emoji {
    public final String guid;
    public final String thumb;
    public final String main;
    public final int width;
    public final int height;
    public final int classify;
    public final long fileSize;
    public final String text;
    public final String code;
    public final String packageId;

    /**
     * Protected, so code outside this package and its subclasses builds instances through CREATOR.
     */
    protected ImageEmoji(JSONObject object) {
        JsonWrapper json = new JsonWrapper(object);
        this.guid = json.getString("guid");
        this.thumb = json.getString("thumb");
        this.main = json.getString("main");
        this.width = json.optInt("width", 0);
        this.height = json.optInt("height", 0);
        this.classify = json.optInt("classify", 0);
        // A missing width, height or classify becomes 0, and a missing fsize becomes -1.
        this.fileSize = json.optLong("fsize", -1L);
        this.text = json.getString("text");
        this.code = json.getString("code");
        this.packageId = json.getString("package_id");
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
        // Uses the same keys the constructor reads, so the JSON parses back to the same values.
        json.putObject("fsize", Long.valueOf(fileSize));
        json.putObject("text", text);
        json.putObject("code", code);
        json.putObject("package_id", packageId);
        return json.json;
    }

    /**
     * The id is the code, not the guid, so collection matching by (type, id) pairs must pass the
     * code for image emojis.
     */
    @Override
    public String getId() {
        return code;
    }

    public static final JsonFieldParser<ImageEmoji> CREATOR = new JsonFieldParser<ImageEmoji>() {
        @Override
        public ImageEmoji constructObjectFromJSONObject(JSONObject object, String fieldName) {
            return parse(object, fieldName);
        }

        // Returns null rather than throwing when the field is absent or not a readable object.
        public ImageEmoji parse(JSONObject response, String dataField) {
            if(response.has(dataField)) {
                try {
                    return new ImageEmoji(response.getJSONObject(dataField));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
}
