/*
 * Parses a tab's promotion array into TabData objects once, then filters them per device on each
 * call to loadTabs.
 */
package com.valnezo.api.config.model.promotion;

import android.content.Context;

import com.valnezo.api.model.tab.TabData;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The promotions configured for one keyboard tab.
 */
public class TabSource {
    private final List<TabData> tabs = new ArrayList<>();

    public TabSource(JSONArray array) {
        // Every array element becomes a TabData; nothing is filtered here.
        for (int i = 0; i < array.length(); i++) {
            tabs.add(new TabData(array.optJSONObject(i)));
        }
    }

    /**
     * The tabs that may still show on this device; never null.
     */
    public List<TabData> loadTabs(Context context) {
        // A new list on each call, keeping stored order and dropping tabs whose shouldShow is
        // false for this context.
        List<TabData> shown = new ArrayList<>();
        for (TabData tab : tabs) {
            if (tab.shouldShow(context)) {
                shown.add(tab);
            }
        }
        return shown;
    }
}
