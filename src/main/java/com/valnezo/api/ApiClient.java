/*
 * Signs and sends requests to the vendor API for one app, and obtains the per-user open id those
 * requests need. As a RequestHandler it supplies the base URL, signRequest and authorize hooks.
 * Queued requests wait on the handler's looper until authorize reports an OpenIdentity.
 * signRequest then adds common device and app fields plus an MD5 signature made with the app
 * secret. trackEvent uses the same queue, but its delivered request hands a JSON record to the
 * shared EventUploader instead of making an HTTP call.
 */
package com.valnezo.api;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.sdk.AppInfo;
import com.valnezo.sdk.UserInfo;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.api.http.HttpExecutor;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.api.http.Identity;
import com.valnezo.api.http.IdentityCallback;
import com.valnezo.api.http.PendingRequest;
import com.valnezo.api.http.RequestHandler;
import com.valnezo.api.http.ResponseParser;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.event.EventRecord;
import com.valnezo.event.EventUploader;
import com.valnezo.event.EventUploader.UploadTarget;
import com.valnezo.util.CodecUtils;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiClient extends RequestHandler {

    private final AppInfo appInfo;
    /**
     * Volatile because setUserInfo writes it while authorize and OpenIdentity.isValid read it,
     * possibly from other threads.
     */
    private volatile UserInfo userInfo;

    /**
     * Each new client calls setCallback on the shared uploader with its own app id and secret.
     */
    public ApiClient(AppInfo appInfo) {
        this.appInfo = appInfo;
        // Points the process-wide uploader at this app's id and secret; the uploader is a single
        // static instance, so every client constructed passes its own pair to the same object.
        EventUploader.instance.setTarget(new UploadTarget(
                this.appInfo.getAppId(), this.appInfo.getAppSecret()));
    }

    public void setUserInfo(UserInfo info) {
        // Switching to a user with a different third key makes an OpenIdentity fetched earlier
        // invalid, so the next message on the handler starts a new authorize.
        userInfo = info;
    }

    public void trackEvent(String title, String type, Map<String, Object> params) {
        // For "count" events a missing count defaults to 1; the caller's map is changed in place,
        // so it must be mutable and non-null for that type.
        if (TextUtils.equals(type, "count") && !params.containsKey("count")) {
            params.put("count", 1);
        }
        postEvent(title, type, new JSONObject(params));
    }

    private void postEvent(final String eventTitle,
                           final String eventType,
                           final JSONObject eventParams) {
        // No callback is attached, so a failure while handling or a timeout in the queue is
        // reported to nobody; the request waits only so that the record can carry the open id.
        PendingRequest<com.valnezo.sdk.callback.Callback> request =
                new PendingRequest<com.valnezo.sdk.callback.Callback>(null) {
            @Override
            protected void handle(Identity identity, com.valnezo.sdk.callback.Callback listener) {
                JsonBuilder builder = new JsonBuilder();
                builder.putObject("event_title", eventTitle);
                builder.putObject("event_type", eventType);
                builder.putObject("event_params", eventParams);
                // The time is read when the identity arrives and the request is delivered, not
                // when trackEvent ran, so events queued during sign-in carry their delivery time.
                builder.putObject("timestamp", System.currentTimeMillis());
                // The cast holds because this client's authorize hands only OpenIdentity objects
                // to the handler.
                EventUploader.instance.post(new EventRecord(appInfo.getAppId(),
                        ((OpenIdentity) identity).openId, builder.json.toString()));
            }
        };
        // Message 0 with the request goes to handleMessage on the handler's looper, which queues
        // it until a valid identity is known.
        obtainMessage(0, request).sendToTarget();
    }


    private Map<String, String> addSignature(String path, Map<String, String> params) {
        // fillParams has already removed any old signature, so the hash never covers a previous
        // one.
        params.put("signature", computeSignature(path, appInfo.getAppSecret(), params));
        return params;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl();
    }

    /**
     * The vendor API, or the server that the "valnezo.vendor.url" setting names.
     */
    public static String baseUrl() {
        // The property is read on each call, so a change takes effect for requests built
        // afterwards.
        return System.getProperty("valnezo.vendor.url", "https://apis.vendor.example/private/v2");
    }

    private static Map<String, String> buildParams(String appId, String openId) {
        return fillParams(new HashMap<String, String>(), appId, openId);
    }

    /**
     * Writes the fields every signed request carries into result, overwriting same-named caller
     * keys, and returns that same map. The timestamp is taken now, so a request that waited in the
     * queue is stamped when it is signed; app_name and openid are added only when known.
     */
    private static Map<String, String> fillParams(
            Map<String, String> result, String appId, String openId) {
        result.put("os", "Android" + Build.VERSION.RELEASE);
        result.put("sdk_version", "3.2.0");
        result.put("timestamp", String.valueOf(System.currentTimeMillis()));
        result.put("app_id", appId);
        result.put("ssl_res", "true");
        String appName = AppInfo.getAppName();
        if (appName != null) result.put("app_name", appName);
        result.put("package_name", AppInfo.getPackageName());
        result.put("device_no", AppInfo.getDeviceNo());
        if (openId != null) {
            result.put("openid", openId);
        }
        result.remove("signature");
        return result;
    }

    /**
     * Hashes the path, the secret and the key-sorted "key=value" pairs, upper-cased.
     */
    private static String computeSignature(
            String url, String appSecret, Map<String, String> params) {
        if (params == null) return "";
        // Example: path "/user/auth", secret S and params {b=2, a=1} hash "/user/auth" + S +
        // "a=1&b=2". A null value appends as the text "null", and a null map yields an empty
        // signature.
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        List<StringBuilder> array = new ArrayList<>();
        for (String key : keys) {
            array.add(new StringBuilder(key).append('=').append(params.get(key)));
        }
        return CodecUtils.md5(url + appSecret + TextUtils.join("&", array)).toUpperCase();
    }

    /**
     * Prepare the parameters for an event callback.
     */
    public static Map<String, String> signCallback(String appId, String appSecret, String openId) {
        // Signs the common fields for the fixed "/event/callback" path with the secret passed in;
        // returns null if building or hashing throws.
        Map<String, String> params = buildParams(appId, openId);
        try {
            params.put("signature", computeSignature("/event/callback", appSecret, params));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SdkClient", "Wow...");
            return null;
        }
    }

    @Override
    public Map<String, String> signRequest(String path, Identity identity,
                                           Map<String, String> params) {
        String appId = appInfo.getAppId();
        String openId = ((OpenIdentity) identity).openId;
        // When the caller gave params, that same map is filled and signed in place; otherwise a
        // fresh map is used. The identity must be an OpenIdentity from this client's authorize.
        return addSignature(path, params == null
                ? buildParams(appId, openId)
                : fillParams(params, appId, openId));
    }

    @Override
    public void authorize(final IdentityCallback listener) {
        try {
            String path = "/user/auth";
            Map<String, String> params = new HashMap<>();
            // One snapshot of the user, so the request fields and the resulting OpenIdentity
            // describe the same user even if setUserInfo runs meanwhile.
            final UserInfo _userInfo = userInfo;
            if (_userInfo != null) {
                String thirdKey = _userInfo.getThirdKey();
                if (thirdKey != null) params.put("third_key", thirdKey);
                String name = _userInfo.getName();
                if (name != null) params.put("name", name);
                DTGender gender = _userInfo.getGender();
                if (gender != null) params.put("gender", String.valueOf(gender.getValue()));
                // Starts from the user's info and adds the contact fields, then the whole object
                // travels as one JSON string in the info parameter.
                JsonBuilder builder = new JsonBuilder(_userInfo.getInfo());
                builder.putObject("user_address", _userInfo.getAddress());
                builder.putObject("user_email", _userInfo.getEmail());
                builder.putObject("user_phone", _userInfo.getPhone());
                params.put("info", builder.json.toString());
            }
            // No open id exists yet, so the sign-in request carries only the common fields with
            // openid left out.
            params = fillParams(params, appInfo.getAppId(), null);
            addSignature(path, params);

            HttpRequest.HttpCallback<String> callback = new HttpRequest.HttpCallback<String>(
                    TaskCallback.ExecType.Background) {
                @Override
                protected void onSuccess(String response) {
                    parseResponse(response);
                }

                protected void parseResponse(String response) {
                    JsonWrapper json = JsonWrapper.fromJson(response);
                    if (json != null) {
                        int status = json.optInt("status", -1);
                        switch (status) {
                            case 0:
                                String openId = json.getNested(new String[]{"data", "openid"});
                                // When status is 0 but data.openid is absent, the method returns
                                // without calling the listener.
                                if (openId != null) {
                                    OpenIdentity identity = new OpenIdentity(openId, _userInfo);
                                    // The app named another user meanwhile: sign in for that one.
                                    if (identity.isValid()) listener.onIdentity(identity);
                                    else authorize(listener);
                                }
                                return;
                            default:
                                // Any other status is logged with the server's message and then
                                // reported below as a 400 failure.
                                Log.w("SdkClient", "OPI API returned " + status + ' '
                                        + json.getString("message"));
                        }
                    } else {
                        Log.w("SdkClient", "OPI API response not understandable.");
                    }
                    // Reached for a non-zero status or an unparseable body; both report 400 to the
                    // listener.
                    listener.onFailure(HttpURLConnection.HTTP_BAD_REQUEST,
                            "OPI API response wrong.");
                }

                @Override
                public void onFailure(int code, String error) {
                    // Transport failures pass the HTTP layer's code through unchanged, for example
                    // 20001 from HttpRequest.
                    listener.onFailure(code, error);
                }
            };

            // Sent straight to the executor, not queued on this handler, because the queue is
            // waiting for exactly the identity this call fetches.
            HttpExecutor.executeGet(
                    baseUrl() + path, params, callback,
                    ResponseParser.stringParser);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while building the request is reported as 500 rather than thrown to
            // the handler.
            listener.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, "See above exception.");
        }
    }

    /**
     * Only ApiClient creates these. It stays valid until setUserInfo names another user than the
     * one it was fetched for (or any user, when it was fetched with none); the handler then signs
     * in again.
     */
    public class OpenIdentity implements Identity {
        public final String openId;
        /**
         * The user snapshot this open id was fetched for; null when sign-in ran with no user set.
         */
        private final UserInfo user;

        private OpenIdentity(String openId, UserInfo user) {
            this.openId = openId;
            this.user = user;
        }

        @Override
        public boolean isValid() {
            UserInfo current = userInfo;
            // Example: fetched for a user with third key "k1", it stays valid after setUserInfo
            // names another object with third key "k1", and turns invalid for another key or null;
            // when both sides are null it stays valid.
            return user == current || user != null && current != null
                    && TextUtils.equals(user.getThirdKey(), current.getThirdKey());
        }
    }
}
