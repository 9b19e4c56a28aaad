/*
 * Static state shared across the SDK: ValnezoSdk fills the keys, client, user and ad manager at
 * init, and the SDK's screens read them through the getters. The ad methods forward to the
 * AdManager. The report methods turn their arguments into a parameter map for
 * ApiClient.trackEvent. loadGifs builds a GIF page request whose reply is parsed by ITEMS. View
 * listeners are kept in a list guarded by the class lock, so add, remove and lookup can run from
 * different threads.
 */
package com.valnezo.sdk;

import android.app.Activity;

import com.valnezo.ads.AdCallback;
import com.valnezo.ads.AdManager;
import com.valnezo.ads.source.AdData;
import com.valnezo.api.ApiClient;
import com.valnezo.api.ApiResponse;
import com.valnezo.api.ArrayCallback;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.base.net.model.content.AdItem;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.sdk.common.ViewListener;
import com.valnezo.sdk.helper.AdClickHelper;
import com.valnezo.sdk.listener.ImageSelectListener;
import com.valnezo.sdk.model.request.PageRequest;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.sdk.visible.config.TitleBarConfigProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * The SDK's shared state: the app's keys, the signed vendor API client, the current user, the ad
 * manager, the app's providers and listener, and the view listeners of the open activities.
 */
public class ValnezoSdkCore {
    public static String appKey;
    public static String appSecret;

    /**
     * Null until ValnezoSdk.init runs.
     */
    static ApiClient apiClient;
    static String userId;
    static AdManager adManager;
    static TitleBarConfigProvider configProvider;
    static ImageSelectListener imageListener;
    static DTGifKeyboardConfigProvider gifKeyboardConfigProvider;
    private static boolean lightStatusBar;
    /**
     * Several entries may share one activity; findViewListener then returns the earliest
     * registered.
     */
    private static final ArrayList<ViewListener> viewListeners = new ArrayList<>();

    /**
     * A GIF feed page: data is an array of GIF objects.
     */
    private static final JsonFieldParser<AdItem[]> ITEMS = (object, field) -> {
        JSONArray array = object.optJSONArray(field);
        if (array == null) return null;
        AdItem[] items = new AdItem[array.length()];
        for (int i = 0; i < items.length; i++) {
            // The result has exactly one item per reply element, in reply order.
            items[i] = new AdItem(array.optJSONObject(i));
        }
        return items;
    };

    public static ApiClient getApiClient() {
        return apiClient;
    }

    public static String getUserId() {
        return userId;
    }

    public static TitleBarConfigProvider getConfigProvider() {
        return configProvider;
    }

    public static ImageSelectListener getImageListener() {
        return imageListener;
    }

    /**
     * The first view listener registered for the activity, or null.
     */
    public static synchronized ViewListener findViewListener(Activity activity) {
        for (ViewListener listener : viewListeners) {
            // Compared by identity, so only the very same Activity instance matches.
            if (listener.getActivity() == activity) return listener;
        }
        return null;
    }

    public static synchronized void addViewListener(ViewListener listener) {
        // Duplicates are allowed, and each removeViewListener call takes out one occurrence.
        viewListeners.add(listener);
    }

    public static synchronized void removeViewListener(ViewListener listener) {
        viewListeners.remove(listener);
    }

    /**
     * Turns on dark status-bar icons for the SDK's screens (SdkActivityHelper.attach applies it).
     */
    public static void setLightStatusBar(boolean enabled) {
        lightStatusBar = enabled;
    }

    public static boolean isLightStatusBar() {
        return lightStatusBar;
    }

    /**
     * Answers once with the best ad of the event's slots, or a failure.
     */
    public static void dispatchRequest(AdSlotType.Event event, AdCallback callback) {
        // Without init, the callback gets code 500 at once instead of an exception, and no request
        // is made.
        if (adManager == null) {
            callback.onFailure(500, "ValnezoSdk.init was not called.");
            return;
        }
        adManager.fetchSlot(event, callback);
    }

    /**
     * Reports that the ad was shown.
     */
    public static void reportAdImpression(AdSlotType.Event event, AdSlot slot, AdData data) {
        adManager.reportImpression(event, slot, data);
    }

    /**
     * Reports the click on the ad, then opens its landing page.
     */
    public static void handleAdClick(Activity activity, AdSlotType.Event event, AdSlot slot,
                                     AdData data) {
        // The click is reported before the page opens, so the report has already been made even if
        // opening the URL fails.
        adManager.reportClick(event, slot, data);
        AdClickHelper.openUrl(activity, data.targetUrl, null, null);
    }

    /**
     * Logs what the user did with a promotion or ad page (action: close, open_suc, open_fail,
     * uaction; from: where).
     */
    public static void reportAdLog(String guid, String action, String from, String extra,
                                   String rootId) {
        Map<String, Object> params = new HashMap<>();
        params.put("guid", guid);
        params.put("action", action);
        params.put("from", from);
        params.put("extra", extra);
        params.put("root_id", rootId);
        // Sent as event "adLog" of type "log"; null arguments go into the map as null values.
        apiClient.trackEvent("adLog", "log", params);
    }

    public static void reportCountEvent(String name, HashMap<String, String> params) {
        // The copy widens the caller's String map to the Object map that trackEvent takes, and
        // leaves the caller's map untouched.
        apiClient.trackEvent(name, "count", new HashMap<String, Object>(params));
    }

    /**
     * Loads a page of trending GIFs, or of the GIFs matching the request's query.
     */
    public static void loadGifs(PageRequest request, boolean quarterMode, int pageSize,
                                boolean exactSearchOff, final ArrayCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(request.page));
        params.put("size", String.valueOf(pageSize));
        params.put("mode", quarterMode ? "quarter" : "overlay");
        // Search requests add keyword and exact, while trending sends only page, size and mode.
        // For example, page 2, size 20, quarter mode and the query "cat" with exact search on give
        // /gif/search with page=2, size=20, mode=quarter, keyword=cat and exact=1.
        if (!request.trending) {
            params.put("keyword", request.query);
            params.put("exact", exactSearchOff ? "0" : "1");
        }
        apiClient.get(request.trending ? "/gif/trending" : "/gif/search", params,
                new HttpRequest.HttpCallback<String>(TaskCallback.ExecType.Background) {
                    @Override
                    protected void onSuccess(String result) {
                        ApiResponse<AdItem[]> response = new ApiResponse<>(result, ITEMS);
                        // A status of 0 with unparsable data is still reported as a failure,
                        // carrying status 0 and the reply's message.
                        if (response.getStatus() == 0 && response.getData() != null) {
                            callback.onArrayResult(response.getData());
                        } else {
                            callback.onFailure(response.getStatus(), response.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        callback.onFailure(code, reason);
                    }
                });
    }
}
