/*
 * Parses one page's promotion from JSON into three optional parts: an entity, a banners array, and
 * promotion rows kept privately. Banners stay null when the "banners" key is missing, while an
 * empty array gives a zero-length array. Rows are kept unfiltered and only checked against the
 * device when getInsertItems is called.
 */
package com.valnezo.api.config.model.promotion;

import android.content.Context;

import com.valnezo.api.data.entity.CategoryItem;
import com.valnezo.sdk.data.model.Entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The promotion of one store page: an entity to open (storePage), banner items (bannerPage) or
 * rows to insert in the list (innerStorePage).
 */
public class PageInfo {
    public final BannerItem[] banners;
    private final Entity entity;
    private final ArrayList<CategoryItem> items = new ArrayList<>();

    public PageInfo(JSONObject json) {
        JSONObject entityJson = json.optJSONObject("entity");
        entity = entityJson != null ? new Entity(entityJson) : null;
        JSONArray bannerArray = json.optJSONArray("banners");
        // The array is sized to the JSON array, so every slot is filled by the loop below.
        banners = bannerArray != null ? new BannerItem[bannerArray.length()] : null;
        for (int i = 0; banners != null && i < banners.length; i++) {
            banners[i] = new BannerItem(bannerArray.optJSONObject(i));
        }
        JSONArray itemArray = json.optJSONArray("items");
        for (int i = 0; itemArray != null && i < itemArray.length(); i++) {
            items.add(new CategoryItem(itemArray.optJSONObject(i)));
        }
    }

    /**
     * Returns the parsed entity, or null when the JSON had none.
     */
    public Entity getEntity(Context context) {
        return entity;
    }

    /**
     * The rows that may still show on this device; never null.
     */
    public ArrayList<CategoryItem> getInsertItems(Context context) {
        // A new list is built on each call, so changes by the caller do not touch the stored rows,
        // and shouldShow is checked again every time.
        ArrayList<CategoryItem> shown = new ArrayList<>();
        for (CategoryItem item : items) {
            if (item.shouldShow(context)) {
                shown.add(item);
            }
        }
        return shown;
    }
}
