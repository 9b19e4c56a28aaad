/*
 * Turns the ad config's array of places into a map from Event to the slots of that place.
 * CONFIG_PARSER walks the entries, maps each ad_space code to an Event and builds an AdSlotType
 * for it. That constructor parses the slots and keys them by platform. Callers read a result
 * through getKey or look up a slot by platform.
 */
package com.valnezo.core.api.model.ad;

import android.app.Activity;

import com.valnezo.ads.source.AdData;
import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.core.model.KeyedJsonObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad slots configured for one place in the SDK (an Event), one slot per ad platform.
 */
public class AdSlotType implements KeyedJsonObject<AdSlotType.Event> {
    public final Event eventType;
    /**
     * Holds at most one slot per platform, because a later slot of the same platform replaces the
     * earlier one.
     */
    public final HashMap<AdSlot.AdPlatform, AdSlot> slots = new HashMap<>();

    private AdSlotType(Event eventType, JSONArray slotArray) {
        this.eventType = eventType;
        // A missing slots array leaves the map empty rather than failing.
        for (int i = 0; slotArray != null && i < slotArray.length(); i++) {
            AdSlot slot = AdSlot.fromJson(slotArray.optJSONObject(i));
            if (slot != null) {
                slots.put(slot.platform, slot);
            }
        }
    }

    @Override
    public Event getKey() {
        return eventType;
    }

    /**
     * Reads the config's data array, [{"ad_space": code, "slots": [...]}], into a map by event.
     * Entries with an unknown code are skipped.
     */
    public static final JsonFieldParser<HashMap<Event, AdSlotType>> CONFIG_PARSER = (object, field) -> {
        JSONArray array = object.optJSONArray(field);
        // A missing data array gives null, not an empty map, so callers must handle both.
        if (array == null) return null;
        HashMap<Event, AdSlotType> map = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            Event event = entry == null ? null : Event.fromCode(entry.optString("ad_space"));
            if (event != null) {
                // A repeated ad_space code replaces the earlier entry. For example,
                // [{"ad_space":"store_open","slots":[{"platform":"tuia"}]},{"ad_space":"other"}]
                // yields only STORE_OPEN, holding its TUIA slot.
                map.put(event, new AdSlotType(event, entry.optJSONArray("slots")));
            }
        }
        return map;
    };

    /**
     * The places ads are shown; the code is the "ad_space" the config and the reports use.
     */
    public enum Event {
        STORE_OPEN("store_open"), STORE_BANNER("store_banner"), STORE_LIST_HOT("store_list_hot"),
        STORE_LIST_REMAINING("store_list_remaining"),
        KEYBOARD_TAB_COLLECTION("keyboard_tab_collection"),
        KEYBOARD_TAB_EMOJI("keyboard_tab_emoji"), KEYBOARD_TAB_RECOMMEND("keyboard_tab_recommend"),
        QUARTER_TRENDING("quarter_trending"), QUARTER_SEARCH("quarter_search"),
        OVERLAY_TRENDING_LIST("overlay_trending_list"), OVERLAY_SEARCH_LIST("overlay_search_list");

        private final String code;

        Event(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * A missing code arrives from optString as an empty string and matches nothing, giving
         * null.
         */
        static Event fromCode(String code) {
            for (Event event : values()) {
                if (event.code.equals(code)) return event;
            }
            return null;
        }
    }

    /**
     * Shows a full-screen ad for a slot.
     */
    public interface Handler {
        boolean canShow(Activity activity, AdSlot slot, AdData data);

        void show(Activity activity, AdSlot slot, AdData data);
    }
}
