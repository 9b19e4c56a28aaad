/*
 * Builds a WhiteListPayload from the named object field and turns each rule object into a
 * WhiteListRule, keeping array order.
 */
package com.valnezo.core.api.parser.whitelist;

import com.valnezo.core.api.model.whitelist.WhiteListPayload;
import com.valnezo.core.api.model.whitelist.WhiteListRule;
import com.valnezo.core.data.json.JsonFieldParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads {"version":int,"reset":bool,"rules":[{"word":str,"action":int}]}.
 */
public class WhiteListParser implements JsonFieldParser<WhiteListPayload> {
    @Override
    public WhiteListPayload constructObjectFromJSONObject(JSONObject object, String fieldName) {
        JSONObject data = object.optJSONObject(fieldName);
        // Returns null only when the field is missing or not an object; a present object always
        // yields a payload.
        if (data == null) return null;
        ArrayList<WhiteListRule> rules = new ArrayList<>();
        JSONArray array = data.optJSONArray("rules");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject rule = array.optJSONObject(i);
            // Elements that are not objects are skipped. A rule without an action gets -1, which
            // matches neither the add value nor the remove value.
            if (rule != null) {
                rules.add(new WhiteListRule(rule.optString("word"), rule.optInt("action", -1)));
            }
        }
        // For example, {"reset":true} gives version -1, reset true and no rules.
        return new WhiteListPayload(data.optInt("version", -1), data.optBoolean("reset"), rules);
    }
}
