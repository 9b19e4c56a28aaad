// Stand-in for the vendor API's GIF feed and ad routes (part of the vendor API under /vendor), for
// tests and the example: trending GIFs and keyword search in pages from stubs/data/gifs.json, the
// ad slot config from stubs/data/ads.json, and the ad event callback, whose reports it records
// with the server's events.
package com.valnezo.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import java.util.Locale;
import java.util.Map;

final class GifsAndAds {
    private final StandInServer server;
    private final JSONArray gifs;
    private final JSONArray config;

    private GifsAndAds(StandInServer server) throws IOException, JSONException {
        this.server = server;
        gifs = (JSONArray) server.data("gifs.json");
        config = ((JSONObject) server.data("ads.json")).getJSONArray("config");
    }

    /** Adds the routes to the vendor API's. */
    static void register(StandInServer server, Map<String, StandInServer.Route> routes)
            throws IOException, JSONException {
        GifsAndAds api = new GifsAndAds(server);
        routes.put("GET /gif/trending", call -> api.page(call, null));
        routes.put("GET /gif/search", call -> api.page(call, call.query.get("keyword")));
        routes.put("GET /ad/platform/promotion/config", call -> StandInServer.reply(0, "ok", api.config));
        routes.put("POST /ad/platform/event/callback", api::adEvent);
    }

    /**
     * Page "page" (from 1) of "size" GIFs; with a keyword only those whose text holds it (with
     * exact=1, as a whole word).
     */
    private JSONObject page(StandInServer.Call call, String keyword) throws JSONException {
        int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
        int size = Integer.parseInt(call.query.getOrDefault("size", "20"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < gifs.length(); i++) {
            String text = gifs.getJSONObject(i).optString("text").toLowerCase(Locale.ROOT);
            if (keyword == null || matches(text, keyword.toLowerCase(Locale.ROOT),
                    "1".equals(call.query.get("exact")))) {
                found.put(gifs.getJSONObject(i));
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, found.length()); i++) {
            data.put(found.get(i));
        }
        return StandInServer.reply(0, "ok", data);
    }

    private static boolean matches(String text, String keyword, boolean exact) {
        if (keyword.isEmpty()) return false;
        if (!exact) return text.contains(keyword);
        for (String word : text.split("\\s+")) {
            if (word.equals(keyword)) return true;
        }
        return false;
    }

    /** Records the report: its query (platform, slot, log_type, ad_space) and platform URL. */
    private JSONObject adEvent(StandInServer.Call call) throws JSONException {
        JSONObject event = new JSONObject().put("event_title", "ad_platform_event");
        for (String key : new String[]{"platform", "adslot_id", "log_type", "ad_space"}) {
            event.put(key, call.query.get(key));
        }
        event.put("platform_event_url", call.bodyJson().opt("platform_event_url"));
        server.recordEvent(event);
        return StandInServer.reply(0, "ok", null);
    }
}
