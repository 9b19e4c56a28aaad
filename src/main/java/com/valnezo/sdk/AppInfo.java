/*
 * Mixes per-instance keys, which are handed to the ApiClient, with static lookups that read a
 * context stored once by init. The static getters throw a NullPointerException if called before
 * init, because the context is still null.
 */
package com.valnezo.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

/**
 * The app's keys, and what the requests tell about the host app and device. The static part
 * reads the context that ValnezoSdk.init hands in.
 */
public class AppInfo {
    /**
     * Holds the application context, so keeping it statically holds no activity.
     */
    private static Context context;

    private final String appId;
    private final String appSecret;

    public AppInfo(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    static void init(Context appContext) {
        context = appContext;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * The host app's label, or null when it has none.
     */
    public static String getAppName() {
        ApplicationInfo info = context.getApplicationInfo();
        // loadLabel gives the manifest label and falls back to the package name when no label is
        // set.
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? null : label.toString();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static String getDeviceNo() {
        // Reads ANDROID_ID from the secure settings; ValnezoSdk.init also hands this value to the
        // ad manager as its device id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
