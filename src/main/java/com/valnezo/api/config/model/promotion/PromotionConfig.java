/*
 * Holds the promotion JSON and parses a page or tab only when it is asked for. Missing sections
 * become empty objects, so every lookup simply returns null when its name is absent.
 */
package com.valnezo.api.config.model.promotion;

import org.json.JSONObject;

/**
 * The promotion config: store pages by name ("pages") and keyboard tab promotions by name
 * ("tabs").
 */
public class PromotionConfig {
    private final JSONObject pages;
    private final JSONObject tabs;

    public PromotionConfig(JSONObject json) {
        JSONObject pagesJson = json.optJSONObject("pages");
        JSONObject tabsJson = json.optJSONObject("tabs");
        // Empty fallbacks let getPage and getTabSource skip a null check on the section itself.
        pages = pagesJson != null ? pagesJson : new JSONObject();
        tabs = tabsJson != null ? tabsJson : new JSONObject();
    }

    /**
     * The page's promotion, or null when the config has none.
     */
    public PageInfo getPage(String name) {
        // A new PageInfo is parsed on each call; results are not cached, so two calls return
        // separate objects.
        JSONObject page = pages.optJSONObject(name);
        return page != null ? new PageInfo(page) : null;
    }

    /**
     * The tab's promotions, or null when the config has none.
     */
    public TabSource getTabSource(String name) {
        // A name whose value is not an array also gives null.
        return tabs.optJSONArray(name) != null ? new TabSource(tabs.optJSONArray(name)) : null;
    }
}
