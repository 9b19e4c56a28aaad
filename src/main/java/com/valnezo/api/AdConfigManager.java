/*
 * Fetches the ad promotion config over the API and keeps the parsed map, keyed by
 * AdSlotType.Event, for later reads through getConfigMap. It also posts ad events back to the
 * platform. A fetch that parses calls refresh and then cancel on the AD_CONFIG_FETCHING schedule.
 * A failed request only cancels it.
 */
package com.valnezo.api;

import android.util.Log;

import com.valnezo.api.http.HttpRequest;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.util.JsonBuilder;

import java.util.HashMap;

public class AdConfigManager {

    /**
     * Null until the first fetch that parses. Each successful fetch replaces the whole map;
     * entries are never merged.
     */
    private HashMap<AdSlotType.Event, AdSlotType> configMap;

    public void fetchConfig(ApiClient dtApiClient) {
        dtApiClient.get("/ad/platform/promotion/config", new HttpRequest.HttpCallback(TaskCallback.ExecType.Current) {
            protected void onResult(String result) {
                // A null response means the parse failed; in that case the previous map is kept.
                ConfigResponse response = ConfigResponse.parse(result, AdSlotType.CONFIG_PARSER);
                if (response != null) {
                    // The raw cast takes the parser's data as the map, so CONFIG_PARSER has to
                    // produce a HashMap keyed by event.
                    configMap = (HashMap) response.data;
                    Scheduler.refresh(Scheduler.ScheduleId.AD_CONFIG_FETCHING);
                }
                // Runs whether or not the parse succeeded, so every response ends the current
                // fetch run.
                Scheduler.cancel(Scheduler.ScheduleId.AD_CONFIG_FETCHING);
            }

            @Override
            public void onFailure(int code, String reason) {
                Log.e("Vendor", "GAI config " + code + " " + reason);
                Scheduler.cancel(Scheduler.ScheduleId.AD_CONFIG_FETCHING);
            }

            @Override
            protected void onSuccess(Object o) {
                onResult((String) o);
            }
        });
    }

    public HashMap<AdSlotType.Event, AdSlotType> getConfigMap() {
        return configMap;
    }

    public void reportEvent(ApiClient dtApiClient, AdSlot.AdPlatform platform, String adSlotId,
                            int eventCode, String platformUrl, String adSpace) {
        HashMap<String, String> params = new HashMap<>();
        // A null platform is stored as a null value under "platform" rather than leaving the key
        // out.
        params.put("platform", platform == null ? null : platform.getName());
        params.put("adslot_id", adSlotId);
        params.put("log_type", String.valueOf(eventCode));
        params.put("ad_space", adSpace);
        JsonBuilder builder = new JsonBuilder();
        // The platform URL travels in the JSON body; the other fields go in the request
        // parameters.
        builder.putObject("platform_event_url", platformUrl);
        dtApiClient.post("/ad/platform/event/callback", params, builder.json.toString().getBytes(),
                new HttpRequest.HttpCallback(TaskCallback.ExecType.Current) {
                    protected void onResult(String result) {
                        Log.e("Vendor", result);
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        Log.e("Vendor", "GAI config " + code + " " + reason);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        onResult((String) o);
                    }
                });
    }
}
