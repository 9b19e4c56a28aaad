package com.valnezo.sdk;

import com.valnezo.api.ApiClient;

/**
 * The SDK's shared state: the app's keys, the signed vendor API client and the current user.
 */
public class ValnezoSdkCore {
    public static String appKey;
    public static String appSecret;

    static ApiClient apiClient;
    static String userId;

    public static ApiClient getApiClient() {
        return apiClient;
    }

    public static String getUserId() {
        return userId;
    }
}
