/*
 * Builds an AccessToken from the object under a key, and returns null when the object or token is
 * missing or the lifetime is negative or absent.
 */
package com.valnezo.store.json;

import android.text.TextUtils;

import com.valnezo.api.BaseJsonConstructor;
import com.valnezo.store.data.entity.AccessToken;

import org.json.JSONObject;

/**
 * 解析{@link AccessToken}对象
 */
public class AccessTokenParser extends BaseJsonConstructor {
    /**
     * 解析json{@link JSONObject}对象，并构建{@link AccessToken}对象
     * @param token_object json对象，提供给解析器的数据源的json表示形式
     * @param key 键
     * @return 解析后的对象
     */
    public AccessToken parseAccessToken(JSONObject token_object, String key) {
        JSONObject jsonobj = token_object.optJSONObject(key);
        if (jsonobj == null) {
            return null;
        }
        String access_token = null;
        // A JSON null is treated the same as a missing token.
        if (jsonobj.has("access_token") && !jsonobj.isNull("access_token")) {
            access_token = jsonobj.optString("access_token", null);
        }
        long expires_in = jsonobj.optLong("expires_in", -1);
        // Example: with expires_in absent the value is -1 and the result is null; expires_in 0
        // with a non-empty token gives a token.
        if (!TextUtils.isEmpty(access_token) && expires_in >= 0) {
            return new AccessToken(access_token, expires_in);
        }
        return null;
    }

    @Override
    public Object constructFromObject(JSONObject jsonobj, String key) {
        return this.parseAccessToken(jsonobj, key);
    }

}
