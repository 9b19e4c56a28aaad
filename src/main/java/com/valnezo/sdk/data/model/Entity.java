/*
 * Parses one JSON object into public content, target and url plus a private id and show limit, and
 * gates the content's display by a per-id counter kept in private shared preferences. shouldShow
 * reads that counter and markShown raises it by one, so a caller checks first and marks after each
 * showing.
 */
package com.valnezo.sdk.data.model;

import android.content.Context;

import com.valnezo.base.net.model.content.PromotionOpen;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

/**
 * A piece of server content: a sticker's metadata, or a promotion with how it opens (target), its
 * url and how many times it may show (times, 0 = no limit), counted per id on the device.
 */
public class Entity {
    public final String content;
    public final PromotionOpen target;
    public final String url;
    private final String id;
    private final int times;

    public Entity(JSONObject json) {
        JsonWrapper wrapper = new JsonWrapper(json);
        content = wrapper.getString("content");
        JSONObject targetJson = json.optJSONObject("target");
        // A missing or non-object target leaves the field null, so callers must check it before
        // opening.
        target = targetJson != null ? new PromotionOpen(targetJson) : null;
        url = wrapper.getString("url");
        id = wrapper.getString("id");
        times = wrapper.optInt("times", 0);
    }

    public boolean shouldShow(Context context) {
        // With times 3, counts 0 to 2 show and a count of 3 hides; times of 0 or less always
        // shows.
        return times <= 0 || shownCount(context) < times;
    }

    public void markShown(Context context) {
        // Writes under the same preferences file and id key that shownCount reads, storing the
        // current count plus one.
        context.getSharedPreferences("valnezo.promotion.shown", Context.MODE_PRIVATE).edit()
                .putInt(String.valueOf(id), shownCount(context) + 1).apply();
    }

    private int shownCount(Context context) {
        return context.getSharedPreferences("valnezo.promotion.shown", Context.MODE_PRIVATE)
                .getInt(String.valueOf(id), 0);
    }
}
