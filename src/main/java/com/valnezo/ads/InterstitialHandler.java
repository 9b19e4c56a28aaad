package com.valnezo.ads;

import android.app.Activity;

import com.valnezo.ads.source.AdData;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;

/**
 * Shows the store-open ad full screen.
 */
public class InterstitialHandler implements AdSlotType.Handler {
    public static final InterstitialHandler INSTANCE = new InterstitialHandler();

    @Override
    public boolean canShow(Activity activity, AdSlot slot, AdData data) {
        return !activity.isFinishing() && !activity.isDestroyed() && data.imageUrl != null;
    }

    @Override
    public void show(Activity activity, AdSlot slot, AdData data) {
    }
}
