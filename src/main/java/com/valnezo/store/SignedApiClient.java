/*
 * Signs requests to the store API and obtains the access token they carry. signRequest adds common
 * device and app parameters, the user's openid and token, and then an MD5 signature over the
 * sorted parameters. authorize is sent as a message through the ApiClient handler. It reuses a
 * stored token when that token belongs to the same openid and has not expired, and otherwise
 * requests a new one whose reply TokenResponseCallback stores. TokenKey names the stored values
 * that both classes read and write.
 */
package com.valnezo.store;

import android.os.Build;
import android.text.TextUtils;

import com.valnezo.sdk.AppInfo;
import com.valnezo.api.ApiClient;
import com.valnezo.api.http.IdentityCallback;
import com.valnezo.api.http.HttpExecutor;
import com.valnezo.api.http.Identity;
import com.valnezo.api.http.PendingRequest;
import com.valnezo.api.http.RequestHandler;
import com.valnezo.api.http.ResponseParser;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.util.AlarmScheduler;
import com.valnezo.util.CodecUtils;
import com.valnezo.sdk.ValnezoSdkCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignedApiClient extends RequestHandler {

    private final ApiClient handler;

    public SignedApiClient(ApiClient handler) {
        this.handler = handler;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl();
    }

    /**
     * The sticker-store API, or the server that the "valnezo.store.url" setting names.
     */
    public static String baseUrl() {
        return System.getProperty("valnezo.store.url", "https://api.sticker-store.example:1443/api/v1");
    }

    @Override
    public Map<String, String> signRequest(String relativeUrl, Identity identity, Map<String, String> params) {
        // addCommonParams creates the map when it is null and otherwise fills the given one, so
        // the returned map is the one to use.
        params = addCommonParams(params);
        // identity must be an AccessToken produced by authorize, or the cast fails.
        AccessToken accessToken = (AccessToken) identity;
        params.put("openid", accessToken.openId);
        if (accessToken.accessToken != null) {
            params.put("access_token", accessToken.accessToken);
        }
        // Any earlier signature is dropped so that it is not hashed into the new one.
        params.remove("signature");
        return addSignature(relativeUrl, params);
    }

    /**
     * Access token, valid only while the sign-in it was fetched for is.
     */
    public static class AccessToken implements Identity {

        private final String openId;
        private final ApiClient.OpenIdentity user;
        public final String accessToken;
        public final long expireTime;

        AccessToken(ApiClient.OpenIdentity user, String accessToken, long expireTime) {
            this.openId = user.openId;
            this.user = user;
            this.accessToken = accessToken;
            this.expireTime = expireTime;
        }

        @Override
        public boolean isValid() {
            // Valid only with a token, an expiry still in the future and a user sign-in that is
            // itself valid.
            return accessToken != null && expireTime > System.currentTimeMillis() && user.isValid();
        }
    }

    /**
     * Adds the parameters every call carries, overwriting entries of the same name in the given
     * map.
     */
    static Map<String, String> addCommonParams(Map<String, String> params) {
        if (params == null) params = new HashMap<String, String>();
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("ssl_res", "true");
        params.put("device_no", AppInfo.getDeviceNo());
        params.put("os", "Android" + Build.VERSION.RELEASE);
        params.put("app_id", ValnezoSdkCore.appKey);
        params.put("sdk_version", ValnezoStore.VERSION);
        String apkName = AppInfo.getAppName();
        if (apkName != null) params.put("app_name", apkName);
        params.put("package_name", AppInfo.getPackageName());
        params.put("provider", "sdk");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    /**
     * add signature info to params
     */
    static Map<String, String> addSignature(String relativeUrl, Map<String, String> params) {
        params.put("signature", computeSignature(relativeUrl, params));
        return params;
    }

    /**
     * Builds the string from the base URL with https: turned into http:, then relativeUrl, then
     * the sorted key=value pairs joined by "&", and returns its MD5 in upper case; e.g. params b=2
     * and a=1 with "/x" sign base + "/x" + "a=1&b=2". Null params give an empty string.
     */
    public static String computeSignature(String relativeUrl, Map<String, String> params) {
        if (params != null) {
            final List<String> nameValues = new ArrayList<String>();
            final List<String> keys = new ArrayList<String>(params.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                nameValues.add(key + "=" + params.get(key));
            }

            String signString = baseUrl().replaceAll("^https:", "http:") + relativeUrl + TextUtils.join("&", nameValues);
            return CodecUtils.md5(signString).toUpperCase();
        } else {
            return "";
        }
    }


    @Override
    public void authorize(IdentityCallback listener) {
        handler.obtainMessage(0, new PendingRequest<IdentityCallback>(listener) {
            @Override
            protected void handle(Identity identity, IdentityCallback listener) {

                // The identity handed over here is the open sign-in, cast to OpenIdentity.
                ApiClient.OpenIdentity user = (ApiClient.OpenIdentity) identity;
                String openId = user.openId;
                final AlarmScheduler s = new AlarmScheduler("accessToken", StoreController.getAppContext());
                // The stored token serves only the openid it was fetched for.
                AccessToken cachedToken = new AccessToken(user,
                        TextUtils.equals(openId, s.getString(TokenKey.OPEN_ID, null))
                                ? s.getString(TokenKey.TOKEN, null) : null,
                        s.getLong(TokenKey.EXPIRE_TIME, -1L));
                // A token stored for a different openid is read as null, so it always fails
                // isValid and a new token is fetched.
                if (cachedToken.isValid()) {
                    listener.onIdentity(cachedToken);
                } else {
                    String aci = "/token";

                    Map<String, String> params = new HashMap<String, String>();
                    try {
                        // The refresh call sends op, the app id and the secret together with the
                        // common parameters and the openid, all signed over "/token" before
                        // sending.
                        params.put("op", "refresh");
                        params.put("appid", ValnezoSdkCore.appKey);
                        params.put("secret", ValnezoSdkCore.appSecret);
                        addCommonParams(params);
                        params.put("openid", openId);
                        // The result of addCommonParams is ignored here because that method fills
                        // this non-null map in place.
                        addSignature(aci, params);

                        // The GET reply is parsed as a string and handled in the background by
                        // TokenResponseCallback, which stores the token and calls the listener.
                        HttpExecutor.executeGet(baseUrl() + aci, params,
                                new TokenResponseCallback(this, TaskCallback.ExecType.Background, s, listener, user),
                                ResponseParser.stringParser);
                    } catch (Exception e) {
                        // Any failure while building or sending the request reports code 500 to
                        // the listener.
                        e.printStackTrace();
                        listener.onFailure(500, "See above exception.");
                    }
                }
            }
        }).sendToTarget();
    }

    /**
     * Storage keys for the cached token, shared with TokenResponseCallback; changing a value means
     * tokens stored under the old key are no longer found.
     */
    enum TokenKey implements AlarmScheduler.AlarmKey {
        TOKEN("token"),
        EXPIRE_TIME("expiretime"),
        OPEN_ID("openid");

        private final String value;

        TokenKey(String value) {
            this.value = value;
        }

        @Override
        public String getKey() {
            return value;
        }
    }
}
