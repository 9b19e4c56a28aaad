// Stand-in for the vendor API (https://apis.vendor.example/private/v2), served under /vendor, for
// tests and the example: checks each call's signature against apps.json, hands out an openid per
// app and user, keeps each openid's collection, and answers the whitelist, hot keywords, sticker
// metadata, promotion config and event calls from the data files.
package com.valnezo.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class VendorApi implements StandInServer.Api {
    private final StandInServer server;
    private final Map<String, StandInServer.Route> routes = new HashMap<>();
    private final Map<String, JSONObject> stickerByCode = new HashMap<>();
    private final Map<String, JSONObject> stickerByGuid = new HashMap<>();
    private final Map<String, JSONObject> gifByGuid = new HashMap<>();
    private final JSONArray keywords;
    private final JSONArray whitelist;
    /** Each openid's collection, newest first, as {"emoji_type", "emoji"} items. */
    private final Map<String, List<JSONObject>> collections = new HashMap<>();

    VendorApi(StandInServer server) throws IOException, JSONException {
        this.server = server;
        JSONArray stickers = (JSONArray) server.data("stickers.json");
        for (int i = 0; i < stickers.length(); i++) {
            JSONObject s = stickers.getJSONObject(i);
            stickerByCode.put(s.getString("code"), s);
            stickerByGuid.put(s.getString("guid"), s);
        }
        JSONArray gifs = (JSONArray) server.data("gifs.json");
        for (int i = 0; i < gifs.length(); i++) {
            gifByGuid.put(gifs.getJSONObject(i).getString("guid"), gifs.getJSONObject(i));
        }
        keywords = (JSONArray) server.data("keywords.json");
        whitelist = (JSONArray) server.data("whitelist.json");
        routes.put("GET /user/auth", this::auth);
        routes.put("GET /user/collect/list", this::list);
        routes.put("GET /user/collect/add", this::add);
        routes.put("POST /user/collect/del", this::delete);
        routes.put("POST /user/collect/top", this::top);
        routes.put("GET /whitelist/check", this::whitelist);
        routes.put("GET /hot/keyword", call -> StandInServer.reply(0, "ok", keywords));
        routes.put("GET /sticker/metadata", this::metadata);
        routes.put("POST /event/callback", this::events);
        JSONObject promotion = (JSONObject) server.data("promotion.json");
        routes.put("GET /promotion/config", call -> StandInServer.reply(0, "ok", promotion));
        GifsAndAds.register(server, routes);
    }

    @Override
    public void handle(StandInServer.Call call) throws Exception {
        StandInServer.Route route = routes.get(call.method + " " + call.path);
        if (route == null) {
            call.notFound();
            return;
        }
        String secret = server.secretOf(call.query.get("app_id"));
        if (secret == null) {
            call.json(StandInServer.reply(1001, "Unknown app_id", null));
        } else if (!StandInServer.md5(call.path + secret + StandInServer.signedPairs(call.query))
                .equals(call.query.get("signature"))) {
            call.json(StandInServer.reply(1002, "Wrong signature", null));
        } else {
            call.json(route.answer(call));
        }
    }

    /** One openid per app and user: from third_key, or from device_no when no user is set. */
    private JSONObject auth(StandInServer.Call call) throws JSONException {
        String user = call.query.get("third_key");
        if (user == null) user = "device:" + call.query.get("device_no");
        String openId = StandInServer.md5(call.query.get("app_id") + ":" + user).toLowerCase();
        return StandInServer.reply(0, "ok", new JSONObject().put("openid", openId));
    }

    private synchronized JSONObject list(StandInServer.Call call) throws JSONException {
        List<JSONObject> items = collection(call);
        if (items == null) return StandInServer.reply(1003, "Missing openid", null);
        return StandInServer.reply(0, "ok", new JSONArray(items));
    }

    private synchronized JSONObject add(StandInServer.Call call) throws JSONException {
        List<JSONObject> items = collection(call);
        if (items == null) return StandInServer.reply(1003, "Missing openid", null);
        String type = call.query.get("emoji_type");
        String id = call.query.get("emoji_data");
        JSONObject emoji = "emoji".equals(type) ? stickerByCode.get(id)
                : "gif".equals(type) ? gifByGuid.get(id) : null;
        if (emoji == null) return StandInServer.reply(2001, "No such " + type + ": " + id, null);
        for (JSONObject item : items) {
            if (type.equals(item.getString("emoji_type")) && id.equals(idOf(item))) {
                return StandInServer.reply(2002, "Already in the collection: " + id, null);
            }
        }
        JSONObject item = new JSONObject().put("emoji_type", type).put("emoji", emoji);
        items.add(0, item);
        return StandInServer.reply(0, "ok", item);
    }

    /** Body {"codes":[...]}: removes every item whose code (sticker) or guid (gif) is listed. */
    private synchronized JSONObject delete(StandInServer.Call call) throws JSONException {
        List<JSONObject> items = collection(call);
        if (items == null) return StandInServer.reply(1003, "Missing openid", null);
        Set<String> codes = new HashSet<>();
        JSONArray array = call.bodyJson().getJSONArray("codes");
        for (int i = 0; i < array.length(); i++) codes.add(array.getString(i));
        for (JSONObject item : new ArrayList<>(items)) {
            if (codes.contains(idOf(item))) items.remove(item);
        }
        return StandInServer.reply(0, "ok", "true");
    }

    /** Body {"codes":[...]}: moves the listed items to the front, in the listed order. */
    private synchronized JSONObject top(StandInServer.Call call) throws JSONException {
        List<JSONObject> items = collection(call);
        if (items == null) return StandInServer.reply(1003, "Missing openid", null);
        JSONArray codes = call.bodyJson().getJSONArray("codes");
        for (int i = codes.length() - 1; i >= 0; i--) {
            String code = codes.getString(i);
            for (JSONObject item : new ArrayList<>(items)) {
                if (code.equals(idOf(item))) {
                    items.remove(item);
                    items.add(0, item);
                }
            }
        }
        return StandInServer.reply(0, "ok", "true");
    }

    /**
     * whitelist.json holds versions in ascending order, each with its rules (action 0 adds the
     * word, 1 removes it). A version the data does not keep (or none) gets the newest version with
     * reset and the add rules of the full list; a kept one gets the rules of the later versions.
     */
    private JSONObject whitelist(StandInServer.Call call) throws JSONException {
        int newest = whitelist.getJSONObject(whitelist.length() - 1).getInt("version");
        String asked = call.query.get("version");
        int from = -1;
        for (int i = 0; i < whitelist.length(); i++) {
            if (String.valueOf(whitelist.getJSONObject(i).getInt("version")).equals(asked)) from = i;
        }
        JSONArray rules = new JSONArray();
        if (from < 0) {
            Set<String> words = new LinkedHashSet<>();
            for (int i = 0; i < whitelist.length(); i++) {
                JSONArray r = whitelist.getJSONObject(i).getJSONArray("rules");
                for (int j = 0; j < r.length(); j++) {
                    String word = r.getJSONObject(j).getString("word");
                    if (r.getJSONObject(j).getInt("action") == 0) words.add(word);
                    else words.remove(word);
                }
            }
            for (String word : words) rules.put(new JSONObject().put("word", word).put("action", 0));
        } else {
            for (int i = from + 1; i < whitelist.length(); i++) {
                JSONArray r = whitelist.getJSONObject(i).getJSONArray("rules");
                for (int j = 0; j < r.length(); j++) rules.put(r.getJSONObject(j));
            }
        }
        return StandInServer.reply(0, "ok", new JSONObject().put("version", newest)
                .put("reset", from < 0).put("rules", rules));
    }

    /** guids=g1,g2: the known stickers keyed by guid, with their image URL as content. */
    private JSONObject metadata(StandInServer.Call call) throws JSONException {
        JSONObject data = new JSONObject();
        String guids = call.query.get("guids");
        for (String guid : guids == null ? new String[0] : guids.split(",")) {
            JSONObject s = stickerByGuid.get(guid);
            if (s == null) continue;
            data.put(guid, new JSONObject().put("guid", guid).put("content", s.getString("main"))
                    .put("thumb", s.getString("thumb")).put("width", s.getInt("width"))
                    .put("height", s.getInt("height")).put("text", s.getString("text")));
        }
        return StandInServer.reply(0, "ok", data);
    }

    /** Body {"app_id","openid","event_list":[...]}: records every entry. */
    private JSONObject events(StandInServer.Call call) throws JSONException {
        JSONArray list = call.bodyJson().getJSONArray("event_list");
        for (int i = 0; i < list.length(); i++) server.recordEvent(list.getJSONObject(i));
        return StandInServer.reply(0, "ok", null);
    }

    /** The caller's collection, or null when the call carries no openid. */
    private List<JSONObject> collection(StandInServer.Call call) {
        String openId = call.query.get("openid");
        if (openId == null || openId.isEmpty()) return null;
        return collections.computeIfAbsent(openId, k -> new ArrayList<>());
    }

    /** A sticker's code or a gif's guid: the id the SDK names items by. */
    private static String idOf(JSONObject item) throws JSONException {
        JSONObject emoji = item.getJSONObject("emoji");
        return emoji.getString("gif".equals(item.getString("emoji_type")) ? "guid" : "code");
    }
}
