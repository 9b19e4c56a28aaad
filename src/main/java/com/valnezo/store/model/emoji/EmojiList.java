/*
 * A linked list of EmojiItem objects, read from and written to a JSON array, with a parser that
 * pulls one out of a named field.
 */
package com.valnezo.store.model.emoji;

import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.util.JsonNode;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiList extends LinkedList<EmojiItem> {
    public EmojiList(JSONArray array) {
        int len = array.length();
        for(int i=0;i<len;i++) {
            // Each element is parsed on its own. An element that is not an object, or that
            // EmojiItem rejects, is printed and skipped, so the list can be shorter than the
            // array.
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                if(jsonObject != null) {
                    EmojiItem item = new EmojiItem(jsonObject);
                    add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray toJson() {
        JsonNode node = new JsonNode();
        for(EmojiItem emojiItem: this)
            node.add(emojiItem);
        return node.array;
    }

    public static final JsonFieldParser<EmojiList> CREATOR = new JsonFieldParser<EmojiList>() {
        @Override
        public EmojiList constructObjectFromJSONObject(JSONObject jsonObject, String fieldName) {
            return parse(jsonObject, fieldName);
        }

        public EmojiList parse(JSONObject response, String dataField) {
            // Returns null when the field is missing or is not an array, since getJSONArray then
            // throws and the catch falls through.
            if(response.has(dataField)) {
                try {
                    JSONArray tmp = response.getJSONArray(dataField);
                    if (tmp == null) return null;
                    return new EmojiList(tmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
}
