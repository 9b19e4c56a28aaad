// Stand-in for the sticker-store API (https://api.sticker-store.example:1443/api/v1), served
// under /store, for tests and the example: checks each call's signature, hands out access tokens
// that expire (lifetime from store.json) and asks every other call for one, records the events,
// and answers the new-package count, the default packages, emojis by code or package, the store
// index's banner packages, the categories and an author's packages from packages.json,
// stickers.json and catalog.json.
package com.valnezo.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class StoreApi implements StandInServer.Api {
    private final StandInServer server;
    private final Map<String, StandInServer.Route> routes = new HashMap<>();
    private final long expiresIn;
    /** Each token handed out: its openid and expiry time (ms). */
    private final Map<String, Object[]> tokens = new HashMap<>();
    private final JSONArray packages;
    private final JSONArray stickers;
    private final JSONObject catalog;

    StoreApi(StandInServer server) throws IOException, JSONException {
        this.server = server;
        expiresIn = ((JSONObject) server.data("store.json")).getLong("token_expires_in");
        routes.put("GET /token", this::token);
        routes.put("POST /callback/events", this::events);
        packages = (JSONArray) server.data("packages.json");
        stickers = (JSONArray) server.data("stickers.json");
        routes.put("GET /new-count", this::newCount);
        routes.put("GET /packages/default", call -> reply(0, "ok", select(packages, "default", "true")));
        routes.put("GET /emojis", this::emojis);
        catalog = (JSONObject) server.data("catalog.json");
        routes.put("GET /index", this::index);
        routes.put("GET /categories", this::categories);
        routes.put("GET /author/packages", call -> reply(0, "ok", authorPackages(call.query.get("author_guid"))));
    }

    /** Store replies carry the result as code, status and error_code alike. */
    private static JSONObject reply(int code, String msg, Object data) throws JSONException {
        return StandInServer.reply(code, msg, data).put("code", code).put("error_code", code);
    }

    /**
     * The signature is the MD5 of the base the client used (with http:), the path and the sorted
     * query pairs; no secret.
     */
    @Override
    public void handle(StandInServer.Call call) throws Exception {
        StandInServer.Route route = routes.get(call.method + " " + call.path);
        if (route == null) {
            call.notFound();
        } else if (!StandInServer.md5(call.base + call.path + StandInServer.signedPairs(call.query))
                .equals(call.query.get("signature"))) {
            call.json(reply(40001, "Wrong signature", null));
        } else if (!call.path.equals("/token") && !tokenValid(call)) {
            call.json(reply(40101, "access_token unknown, expired or not this openid's", null));
        } else {
            server.recordStoreOpenId(call.query.get("openid"));
            call.json(route.answer(call));
        }
    }

    /** op=refresh, appid, secret (as in apps.json), openid: a new token for the openid. */
    private JSONObject token(StandInServer.Call call) throws JSONException {
        String appSecret = server.secretOf(call.query.get("appid"));
        String openId = call.query.get("openid");
        if (!"refresh".equals(call.query.get("op"))) return reply(40002, "op must be refresh", null);
        if (appSecret == null || !appSecret.equals(call.query.get("secret"))) {
            return reply(40003, "Unknown appid or wrong secret", null);
        }
        if (openId == null || openId.isEmpty()) return reply(40004, "Missing openid", null);
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (tokens) {
            tokens.put(token, new Object[]{openId, System.currentTimeMillis() + expiresIn * 1000});
        }
        return reply(0, "ok", new JSONObject().put("access_token", token).put("expires_in", expiresIn));
    }

    /** Every call but /token needs a token handed out for its openid that has not expired. */
    private boolean tokenValid(StandInServer.Call call) {
        Object[] token;
        synchronized (tokens) {
            token = tokens.get(call.query.get("access_token"));
        }
        return token != null && (Long) token[1] >= System.currentTimeMillis()
                && token[0].equals(call.query.get("openid"));
    }

    /** Body {"sdk_mode","events":[...],"openid"}: records every event. */
    private JSONObject events(StandInServer.Call call) throws JSONException {
        JSONArray events = call.bodyJson().getJSONArray("events");
        for (int i = 0; i < events.length(); i++) server.recordEvent(events.getJSONObject(i));
        return reply(0, "ok", null);
    }

    /** The packages marked new, and the newest "added" date as the store version. */
    private JSONObject newCount(StandInServer.Call call) throws JSONException {
        String newest = "";
        for (int i = 0; i < packages.length(); i++) {
            String added = packages.getJSONObject(i).getString("added");
            if (added.compareTo(newest) > 0) newest = added;
        }
        return reply(0, "ok", new JSONObject().put("newEmojiCount", select(packages, "new", "true").length())
                .put("newEmojiCountTimestamp", newest));
    }

    /** codes=c1,c2: those stickers, in that order; package_id=p: the package's stickers. */
    private JSONObject emojis(StandInServer.Call call) throws JSONException {
        String codes = call.query.get("codes");
        if (codes == null) return reply(0, "ok", select(stickers, "package_id", call.query.get("package_id")));
        JSONArray found = new JSONArray();
        for (String code : codes.split(",")) {
            JSONArray match = select(stickers, "code", code);
            if (match.length() > 0) found.put(match.get(0));
        }
        return reply(0, "ok", found);
    }

    /** page=p: the banner packages of that index page (catalog.json "pages"). */
    private JSONObject index(StandInServer.Call call) throws JSONException {
        JSONArray guids = catalog.getJSONObject("pages").optJSONArray(String.valueOf(call.query.get("page")));
        if (guids == null) return reply(40401, "No such page: " + call.query.get("page"), null);
        return reply(0, "ok", packagesOf(guids));
    }

    /** The categories in catalog.json's order, each {name, packages}. */
    private JSONObject categories(StandInServer.Call call) throws JSONException {
        JSONArray categories = new JSONArray();
        JSONArray listed = catalog.getJSONArray("categories");
        for (int i = 0; i < listed.length(); i++) {
            JSONObject category = listed.getJSONObject(i);
            categories.put(new JSONObject().put("name", category.getString("name"))
                    .put("packages", packagesOf(category.getJSONArray("packages"))));
        }
        return reply(0, "ok", categories);
    }

    /** The packages whose author has this guid. */
    private JSONArray authorPackages(String authorGuid) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject author = packages.getJSONObject(i).optJSONObject("author");
            if (author != null && author.optString("guid").equals(authorGuid)) found.put(packages.get(i));
        }
        return found;
    }

    /** The packages with these guids, in that order. */
    private JSONArray packagesOf(JSONArray guids) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < guids.length(); i++) {
            JSONArray match = select(packages, "guid", guids.getString(i));
            if (match.length() > 0) found.put(match.get(0));
        }
        return found;
    }

    /** The elements whose field, as text, equals the value. */
    static JSONArray select(JSONArray array, String field, String value) throws JSONException {
        JSONArray selected = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.getJSONObject(i).opt(field)).equals(value)) selected.put(array.get(i));
        }
        return selected;
    }
}
