/*
 * Handles the token refresh reply started by SignedApiClient.authorize. A successful reply is
 * parsed into a token, and its lifetime is turned into an absolute expiry time. Token, expiry and
 * openid are stored under TokenKey before the listener receives a SignedApiClient.AccessToken.
 * Every other outcome goes to the listener as a failure.
 */
package com.valnezo.store;

import com.valnezo.api.ApiClient;
import com.valnezo.api.ApiResponse;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.api.http.IdentityCallback;
import com.valnezo.api.http.PendingRequest;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.util.AlarmScheduler;
import com.valnezo.store.data.entity.AccessToken;
import com.valnezo.store.json.AccessTokenParser;

class TokenResponseCallback extends HttpRequest.HttpCallback {

    final PendingRequest<?> outer;
    final AlarmScheduler tokenStore;
    final IdentityCallback listener;
    final ApiClient.OpenIdentity user;

    TokenResponseCallback(PendingRequest<?> outer, TaskCallback.ExecType execType, AlarmScheduler tokenStore, IdentityCallback listener, ApiClient.OpenIdentity user) {
        super(execType);
        this.outer = outer;
        this.tokenStore = tokenStore;
        this.listener = listener;
        this.user = user;
    }

    protected void handleResponse(String content) {
        ApiResponse result = new ApiResponse<>(content, new AccessTokenParser());
        int code = result.getStatus();
        // Status 0 means success; any other code goes to the listener together with the server's
        // message.
        if (code == 0) {
            AccessToken tokenInfo = (AccessToken) result.getData();

            if(tokenInfo != null) {

                // expiresIn is in seconds and is converted to milliseconds in long arithmetic.
                long expiredMillis = (long) tokenInfo.expiresIn * 1000L;

                // A lifetime of 7 days or more is cut to one day: 604800 s gives 604,800,000 ms,
                // which is replaced by 86,400,000.
                if (expiredMillis >= 1000L * 60 * 60 * 24 * 7) {
                    expiredMillis = 1000L * 60 * 60 * 24; // 1 day for 7-day expired
                }

                expiredMillis += System.currentTimeMillis();

                // The expiry is moved one minute earlier, so a 7200 s token is treated as expired
                // 7,140 s after the reply.
                expiredMillis -= 1000L * 60; // Adjust local time

                tokenStore.putString(SignedApiClient.TokenKey.TOKEN, tokenInfo.token);
                tokenStore.putLong(SignedApiClient.TokenKey.EXPIRE_TIME, expiredMillis);
                // The openid is stored so that authorize reuses this token only for the same user.
                tokenStore.putString(SignedApiClient.TokenKey.OPEN_ID, user.openId);

                SignedApiClient.AccessToken token = new SignedApiClient.AccessToken(user, tokenInfo.token, expiredMillis);
                listener.onIdentity(token);
            } else {
                listener.onFailure(400, "ACI API response wrong.");
            }

        } else {
            listener.onFailure(code, result.getMessage());
        }
    }

    @Override
    public void onFailure(int errcode, String msg) {
        listener.onFailure(errcode, msg);
    }

    @Override
    protected void onSuccess(Object obj) {
        // The request uses a string parser, so the result arrives here as the raw reply text.
        handleResponse((String) obj);
    }
}
