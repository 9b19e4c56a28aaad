/*
 * Holds one ad platform's settings for an ad place, as parsed from config JSON. fromJson maps a
 * slot object to an AdSlot through AdPlatform.fromName and drops slots whose platform name is
 * unknown. AdSlotType collects the results per platform.
 */
package com.valnezo.core.api.model.ad;

import com.valnezo.ads.InterstitialHandler;

import org.json.JSONObject;

/**
 * One platform's slot for an ad place: the higher priority wins, interval is the least time in
 * milliseconds between two showings, position is the 1-based place of the ad in a list.
 */
public class AdSlot {
    public final AdPlatform platform;
    public final String slotId;
    public final int priority;
    public final long interval;
    public final String url;
    public final int position;

    public AdSlot(AdPlatform platform, String slotId, int priority, long interval, String url,
                  int position) {
        this.platform = platform;
        this.slotId = slotId;
        this.priority = priority;
        this.interval = interval;
        this.url = url;
        this.position = position;
    }

    /**
     * Null for a missing object or an unknown platform.
     */
    static AdSlot fromJson(JSONObject json) {
        // optString gives an empty string for a missing platform, which matches no name, so that
        // slot is dropped. For example, {"platform":"bxm","priority":3} gives BXM with priority 3,
        // interval 0, position 1, and a null slot id and url.
        AdPlatform platform = json == null ? null : AdPlatform.fromName(json.optString("platform"));
        if (platform == null) return null;
        return new AdSlot(platform, json.optString("adslot_id", null), json.optInt("priority"),
                json.optLong("interval"), json.optString("url", null), json.optInt("position", 1));
    }

    /**
     * The full-screen handler; only the store-open ad is shown full screen.
     */
    public AdSlotType.Handler getHandler() {
        // Every slot answers with the same handler, whatever its platform or place.
        return InterstitialHandler.INSTANCE;
    }

    public enum AdPlatform {
        TUIA("tuia"), BXM("bxm");

        private final String name;

        AdPlatform(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * The match is exact and case-sensitive, so "TUIA" in the config gives null.
         */
        static AdPlatform fromName(String name) {
            for (AdPlatform platform : values()) {
                if (platform.name.equals(name)) return platform;
            }
            return null;
        }
    }
}
