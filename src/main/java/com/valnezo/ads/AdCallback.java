/*
 * Callback for an ad request: on success it receives the chosen ad with the slot it was chosen
 * for.
 */
package com.valnezo.ads;

import com.valnezo.ads.source.AdData;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.sdk.callback.Callback;

/**
 * Gets exactly one answer: the chosen ad and its slot, or a failure.
 */
public interface AdCallback extends Callback {
    void onSuccess(AdData data, AdSlot slot);
}
