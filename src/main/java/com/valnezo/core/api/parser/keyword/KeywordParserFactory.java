/*
 * Reads a named JSON array field into a list of strings.
 */
package com.valnezo.core.api.parser.keyword;

import com.valnezo.core.data.json.JsonFieldParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads an array of keywords.
 */
public class KeywordParserFactory implements JsonFieldParser<List<String>> {
    @Override
    public List<String> constructObjectFromJSONObject(JSONObject object, String fieldName) {
        JSONArray array = object.optJSONArray(fieldName);
        // A missing or non-array field gives null, not an empty list.
        if (array == null) return null;
        List<String> keywords = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            // Each element becomes its text through optString, so the list has one entry per
            // element. For example, ["cat", 5] gives "cat" and "5".
            keywords.add(array.optString(i));
        }
        return keywords;
    }
}
