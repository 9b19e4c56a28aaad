// Stand-in for the two ad platforms, for tests and the example: Tuia (its request URL comes from
// the ad config) under /tuia and BXM (the "valnezo.bxm.url" setting) under /bxm. Each answers an
// ad from stubs/data/ads.json for the slot asked (the platform's first ad for an unknown slot);
// Tuia checks the request's signature and device data. The report URLs only answer; the server
// counts their hits.
package com.valnezo.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

final class AdPlatforms implements StandInServer.Api {
    /** The secret the SDK signs Tuia requests with. */
    private static final String TUIA_SECRET = "YOUR_APP_SECRET";
    private final JSONArray ads;
    private final String key;

    private AdPlatforms(JSONArray ads, String key) {
        this.ads = ads;
        this.key = key;
    }

    static AdPlatforms tuia(StandInServer server) throws IOException, JSONException {
        return new AdPlatforms(((JSONObject) server.data("ads.json")).getJSONArray("tuia"), "adslotId");
    }

    static AdPlatforms bxm(StandInServer server) throws IOException, JSONException {
        return new AdPlatforms(((JSONObject) server.data("ads.json")).getJSONArray("bxm"), "adPositionId");
    }

    @Override
    public void handle(StandInServer.Call call) throws Exception {
        if (call.path.startsWith("/report/")) {
            call.json(new JSONObject().put("code", "0").put("success", true));
        } else if (call.path.equals("/index/activity")) {
            call.json(tuiaAd(call));
        } else if (call.path.equals("/adMaterialApi/getAdMaterial")) {
            call.json(new JSONObject().put("success", true).put("data", adFor(call.query.get(key))));
        } else {
            call.notFound();
        }
    }

    /** Code "0" with the slot's ad when the signature holds and md is gzipped device JSON. */
    private JSONObject tuiaAd(StandInServer.Call call) throws Exception {
        String md = call.query.get("md");
        String signed = "appSecret=" + TUIA_SECRET + "&md=" + md + "&nonce=" + call.query.get("nonce")
                + "&timestamp=" + call.query.get("timestamp");
        if (md == null || !sha1(signed).equals(call.query.get("signature"))) {
            return new JSONObject().put("code", "1").put("desc", "Wrong signature");
        }
        JSONObject device;
        try (GZIPInputStream in = new GZIPInputStream(
                new ByteArrayInputStream(Base64.getDecoder().decode(md)))) {
            device = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        if (!"Android".equals(device.optString("os"))) {
            return new JSONObject().put("code", "2").put("desc", "No device data");
        }
        JSONObject ad = new JSONObject(adFor(call.query.get(key)).toString());
        String id = ad.getString(key);
        ad.put("reportExposureUrl", "{base}/tuia/report/exposure?slot=" + id);
        ad.put("reportClickUrl", "{base}/tuia/report/click?slot=" + id);
        return new JSONObject().put("code", "0").put("desc", "ok").put("data", ad);
    }

    private JSONObject adFor(String slot) throws JSONException {
        for (int i = 0; i < ads.length(); i++) {
            if (ads.getJSONObject(i).getString(key).equals(slot)) return ads.getJSONObject(i);
        }
        return ads.getJSONObject(0);
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
