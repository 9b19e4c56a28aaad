package com.valnezo.sdk;

import android.content.Context;

import com.valnezo.api.ApiClient;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.core.AppDatabase;
import com.valnezo.event.EventUploader;
import com.valnezo.sdk.constant.DTGender;

import org.json.JSONObject;

/**
 * The SDK's public entry.
 */
public class ValnezoSdk {

    /**
     * Starts the SDK: keeps the keys, prepares storage and the scheduler, then creates the API
     * client.
     */
    public static void init(Context context, String appKey, String appSecret) {
        Context appContext = context.getApplicationContext();
        ValnezoSdkCore.appKey = appKey;
        ValnezoSdkCore.appSecret = appSecret;
        AppInfo.init(appContext);
        AppDatabase.init(appContext);
        Scheduler.init(appContext);
        EventUploader.instance.initialize(appContext);
        ValnezoSdkCore.apiClient = new ApiClient(new AppInfo(appKey, appSecret));
    }

    public static void setUserInfo(String userId, String userName, DTGender gender, String address,
                                   String email, String phone, JSONObject extra) {
        ValnezoSdkCore.userId = userId;
        ValnezoSdkCore.apiClient.setUserInfo(
                new UserInfo(userId, userName, gender, address, email, phone, extra));
    }
}
