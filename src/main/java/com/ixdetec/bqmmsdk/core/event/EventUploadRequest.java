package com.ixdetec.bqmmsdk.core.event;

import android.os.Build;

import com.valnezo.sdk.AppInfo;
import com.valnezo.api.http.HttpExecutor;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.api.http.Identity;
import com.valnezo.api.http.PendingRequest;
import com.valnezo.api.http.ResponseParser;
import com.valnezo.store.SignedApiClient;
import com.valnezo.util.JsonBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds and sends the signed upload POST for one batch once the store SDK gives it an identity.
 * The JSON body carries the SDK mode, the event array and the open id. The parameters carry
 * device, OS, app and package details, the open id, an optional access token and a millisecond
 * timestamp, then a signature computed over those. The reply goes to the EventUploadCallback,
 * parsed as JSON.
 */
class EventUploadRequest extends PendingRequest<HttpRequest.HttpCallback<JSONObject>> {
    final EventUploadTask task;
    final JSONArray events;
    final String openId;

    EventUploadRequest(EventUploadTask task, HttpRequest.HttpCallback callback, JSONArray events, String openId) {
        super(callback);
        this.task = task;
        this.events = events;
        this.openId = openId;
    }

    @Override
    protected void handle(Identity identity, HttpRequest.HttpCallback<JSONObject> callback) {
        String path = "/callback/events";
        JsonBuilder body = new JsonBuilder();
        body.putObject("sdk_mode", "im");
        body.putObject("events", this.events);
        body.putObject("openid", this.openId);
        HashMap<String, String> params = new HashMap<>();
        params.put("ssl_res", "true");
        params.put("device_no", AppInfo.getDeviceNo());
        // No separator is added, so release "11" gives "Android11".
        String os = "Android" + Build.VERSION.RELEASE;
        params.put("os", os);
        params.put("app_id", task.tracker.target.appId);
        params.put("sdk_version", "3.2.0");
        String appName = AppInfo.getAppName();
        // app_name is left out when null, but package_name is put even when null.
        if (appName != null) {
            params.put("app_name", appName);
        }
        String packageName = AppInfo.getPackageName();
        params.put("package_name", packageName);
        params.put("provider", "sdk");
        params.put("openid", this.openId);
        // Assumes the identity is a SignedApiClient.AccessToken; the token parameter is sent only
        // when its value is non-null.
        SignedApiClient.AccessToken identityToken = (SignedApiClient.AccessToken) identity;
        if (identityToken.accessToken != null) {
            params.put("access_token", identityToken.accessToken);
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        params.put("timestamp", timestamp);
        // The signature covers every parameter put so far, timestamp included
        String signature = SignedApiClient.computeSignature(path, params);
        params.put("signature", signature);
        String url = SignedApiClient.baseUrl() + path;
        HttpExecutor.executePost(url, params, body.json.toString().getBytes(), callback, new ResponseParser.JsonParser());
    }
}
