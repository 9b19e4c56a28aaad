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
    private AdSlot bestSlot = null;
    private AdData bestAd = null;

    DefinitionFetcher(AdCallback callback) {
        this.callback = callback;
    }

    public void fetch(AdSlotType def) {
        Scheduler.backgroundHandler.post(() -> {
            if (def.slots != null) {
                AdSlot bestDef = null;

                for (AdSlot slot : def.slots.values()) {
                    if (slot != null && (bestDef == null || bestDef.priority < slot.priority)) {
                        bestDef = slot;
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
                    for (AdSlot slot : def.slots.values()) {
                        if (slot != null) {
                            AdSource source = AdManager.sources.get(slot.platform);
                            if (source != null) {
                                source.fetchAd(slot, startRequest(slot));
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


    private FetchCallback startRequest(AdSlot slot) {
        pendingCount++;
        return new FetchCallback(slot);
    }

    private void onResult(AdSlot slot, AdData adData) {
        Scheduler.backgroundHandler.post(() -> {
            if (adData != null && (bestSlot == null || slot.priority > bestSlot.priority)) {
                bestSlot = slot;
                bestAd = adData;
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
            if (bestAd == null || bestSlot == null) {
                callback.onFailure(404, "GAI not found");
            } else {
                callback.onSuccess(bestAd, bestSlot);
            }
        }
    }

    public class FetchCallback implements AdSource.AdSourceListener {
        private AdSlot slot;

        private FetchCallback(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void onAdData(AdData data) {
            onResult(slot, data);
        }

        @Override
        public void onFailure(int errorCode, String reason) {
            Log.i("Valnezo", "GAI fetching data failed: " + errorCode + " " + reason);
            onRequestFailed();
        }
    }
}
