/*
 * A static facade that the host app calls. init fills ValnezoSdkCore and sets up the storage,
 * scheduling and event singletons. The other methods either store app-supplied settings in
 * ValnezoSdkCore or forward to the image view and GifPopup. init must come first, because
 * setUserInfo and the ad and API paths read what it stores.
 */
package com.valnezo.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.valnezo.ads.AdManager;
import com.valnezo.api.ApiClient;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.core.AppDatabase;
import com.valnezo.event.EventUploader;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.listener.ImageSelectListener;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.sdk.visible.config.TitleBarConfigProvider;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.widget.overlay.GifPopup;

import org.json.JSONObject;

/**
 * The SDK's public entry.
 */
public class ValnezoSdk {

    /**
     * Starts the SDK: keeps the keys, prepares storage and the scheduler, then creates the API
     * client and the ad manager.
     */
    public static void init(Context context, String appKey, String appSecret) {
        // Only the application context is passed on, so the SDK's singletons keep no activity
        // alive.
        Context appContext = context.getApplicationContext();
        ValnezoSdkCore.appKey = appKey;
        ValnezoSdkCore.appSecret = appSecret;
        // AppInfo.init must come before the device-id read at the end of this method, which uses
        // its context.
        AppInfo.init(appContext);
        AppDatabase.init(appContext);
        Scheduler.init(appContext);
        EventUploader.instance.initialize(appContext);
        ValnezoSdkCore.apiClient = new ApiClient(new AppInfo(appKey, appSecret));
        AdManager.collectDeviceInfo(appContext);
        // The ad manager takes the API client, so the client has to exist first.
        ValnezoSdkCore.adManager = new AdManager(ValnezoSdkCore.apiClient);
        ValnezoSdkCore.adManager.setDeviceId(AppInfo.getDeviceNo());
    }

    public static void setUserInfo(String userId, String userName, DTGender gender, String address,
                                   String email, String phone, JSONObject extra) {
        // The plain id is kept for quick reads and the full details go to the API client. Before
        // init the client is null and this call fails with a NullPointerException.
        ValnezoSdkCore.userId = userId;
        ValnezoSdkCore.apiClient.setUserInfo(
                new UserInfo(userId, userName, gender, address, email, phone, extra));
    }

    public static void setTitleBarConfigProvider(TitleBarConfigProvider provider) {
        ValnezoSdkCore.configProvider = provider;
    }

    public static void setImageListener(ImageSelectListener listener) {
        ValnezoSdkCore.imageListener = listener;
    }

    public static void setGifKeyboardConfigProvider(DTGifKeyboardConfigProvider provider) {
        ValnezoSdkCore.gifKeyboardConfigProvider = provider;
    }

    /**
     * Closes the open popups. The image listener stays: the store sets it once, at init.
     */
    public static void clearState() {
        // Posted to the main handler, so the popups are dismissed on the UI thread whatever thread
        // calls this.
        Scheduler.mainHandler.post(GifPopup::dismissAll);
    }

    /**
     * Shows the image in the view at width x height pixels (the view's defaults when 0 or less);
     * onLoaded, if given, runs once it shows. The view keeps the sticker id as its tag.
     */
    public static void loadImageInto(String url, String id, DTImageView view, int width,
                                     int height, Runnable onLoaded) {
        // The tag is set before loading starts, so it already holds the new id while the image
        // loads.
        view.setTag(id);
        view.load(url, width, height, onLoaded);
    }

    /**
     * Shows the trending GIFs in a popup at the bottom of the activity.
     */
    public static void showPopup(Activity activity) {
        GifPopup.showTrending(activity);
    }

    /**
     * From now on, typing in input shows the GIFs matching the text in a popup above anchor.
     */
    public static void setupSearchPopupAboveView(View anchor, EditText input) {
        GifPopup.attachSearch(anchor, input);
    }
}
