package com.valnezo.ads;

import android.util.Log;

import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.ads.source.AdData;
import com.valnezo.ads.source.AdSource;
import com.valnezo.concurrent.Scheduler;

import java.util.HashMap;

class DefinitionFetcher {
    private final AdCallback callback;
    private int pendingCount = 0;
    private AdSlot bestData = null;
    private AdData bestSource = null;

    DefinitionFetcher(AdCallback callback) {
        this.callback = callback;
    }

    public void fetch(AdSlotType def) {
        Scheduler.backgroundHandler.post(() -> {
            if (def.slots != null) {
                AdSlot bestDef = null;

                for (AdSlot actDef : def.slots.values()) {
                    if (actDef != null && (bestDef == null || bestDef.priority < actDef.priority)) {
                        bestDef = actDef;
                    }
                }

                if (bestDef != null) {
                    HashMap<AdSlot.AdPlatform, Long> map = AdManager.lastShowTimes.get(def.eventType);
                    long lastShowTime = (map == null) ? 0L : (map.get(bestDef.platform) == null) ? 0L : map.get(bestDef.platform);

                    if (lastShowTime + bestDef.interval > System.currentTimeMillis()) {
                        callback.onFailure(400, "GAI it is not time.");
                        return;
                    }

                    boolean ok = false;
                    for (AdSlot actDef : def.slots.values()) {
                        if (actDef != null) {
                            AdSource source = AdManager.sources.get(actDef.platform);
                            if (source != null) {
                                source.fetchAd(actDef, startRequest(actDef));
                                ok = true;
                            }
                        }
                    }
                    if (ok) {
                        return;
                    }
                }
            }
            callback.onFailure(404, "GAI it has no definition.");
        });
    }


    private FetchCallback startRequest(AdSlot data) {
        pendingCount++;
        return new FetchCallback(data);
    }

    private void onResult(AdSlot data, AdData adData) {
        Scheduler.backgroundHandler.post(() -> {
            if (adData != null && (bestData == null || data.priority > bestData.priority)) {
                bestData = data;
                bestSource = adData;
            }

            pendingCount--;
            checkComplete();
        });
    }

    private void onRequestFailed() {
        Scheduler.backgroundHandler.post(() -> {
            pendingCount--;
            checkComplete();
        });
    }

    private void checkComplete() {
        if (pendingCount == 0) {
            if (bestSource == null || bestData == null) {
                callback.onFailure(404, "GAI not found");
            } else {
                callback.onSuccess(bestSource, bestData);
            }
        }
    }

    public class FetchCallback implements AdSource.AdSourceListener {
        private AdSlot data;

        private FetchCallback(AdSlot data) {
            this.data = data;
        }

        @Override
        public void onAdData(AdData data) {
            onResult(this.data, data);
        }

        @Override
        public void onFailure(int errorCode, String command) {
            Log.i("Valnezo", "GAI fetching data failed: " + errorCode + " " + command);
            onRequestFailed();
        }
    }
}
