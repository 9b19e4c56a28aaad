/*
 * Reads the object under a key into an EmojiCount; fields that are absent or JSON null leave their
 * setters uncalled.
 */
package com.valnezo.store.json;

import com.valnezo.api.BaseJsonConstructor;
import com.valnezo.store.data.entity.EmojiCount;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiCountParser extends BaseJsonConstructor {

    public EmojiCount parseEmojiCount(JSONObject count_object, String key) {
        EmojiCount emojiCount = null;
        try {
            // A missing key or a non-object value throws, and the result is null.
            JSONObject jsonobj = count_object.getJSONObject(key);
            emojiCount = new EmojiCount();
            if (jsonobj.has("newEmojiCount") && !jsonobj.isNull("newEmojiCount")) {
                // A value that is not an int throws, so the whole result becomes null rather than
                // a partly filled count.
                emojiCount.setNewEmojiCount(jsonobj.getInt("newEmojiCount"));
            }
            if (jsonobj.has("newEmojiCountTimestamp") && !jsonobj.isNull("newEmojiCountTimestamp")) {
                emojiCount.setNewEmojiCountTimestamp(
                        jsonobj.getString("newEmojiCountTimestamp"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return emojiCount;
    }

    @Override
    public Object constructFromObject(JSONObject jsonobj, String key) {
        return this.parseEmojiCount(jsonobj, key);
    }

}
