/*
 * Pairs an emoji type string with the Emoji it describes, read from and written back to JSON under
 * the keys emoji_type and emoji.
 */
package com.valnezo.store.model.emoji;

import android.text.TextUtils;

import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;
import com.valnezo.core.common.JsonConvertible;

import org.json.JSONObject;

public class EmojiItem implements JsonConvertible {
    public final String type;
    public final Emoji emoji;

    EmojiItem(JSONObject object) {
        JsonWrapper json = new JsonWrapper(object);
        String tmpType = json.getString("emoji_type");
        Emoji tmpEmoji = null;
        // Only "emoji" (ImageEmoji) and "gif" (GifEmoji) are known types. Any other type, or an
        // emoji field the parser cannot read, leaves tmpEmoji null so the next check throws, and
        // no EmojiItem ever holds a null field.
        if(TextUtils.equals(tmpType, "emoji"))
            tmpEmoji = json.getWithParser("emoji", ImageEmoji.CREATOR);
        else if(TextUtils.equals(tmpType, "gif"))
            tmpEmoji = json.getWithParser("emoji", GifEmoji.CREATOR);

        if(tmpType==null || tmpEmoji==null) throw new RuntimeException("No null entries!");

        this.type = tmpType;
        this.emoji = tmpEmoji;
    }

    @Override
    public JSONObject toJson() {
        // Writes the same keys the constructor reads, so the output can be parsed back.
        JsonBuilder json = new JsonBuilder();
        json.putObject("emoji_type", type);
        json.putConvertible("emoji", emoji);
        return json.json;
    }

    public static final JsonFieldParser<EmojiItem> CREATOR = new JsonFieldParser<EmojiItem>() {
        @Override
        public EmojiItem constructObjectFromJSONObject(JSONObject jsonObject, String fieldName) {
            return parse(jsonObject, fieldName);
        }

        // Returns null when the field is absent or the constructor throws, so callers get null
        // instead of an exception.
        public EmojiItem parse(JSONObject response, String dataField) {
            if(response.has(dataField)) {
                try {
                    return new EmojiItem(response.getJSONObject(dataField));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
}
