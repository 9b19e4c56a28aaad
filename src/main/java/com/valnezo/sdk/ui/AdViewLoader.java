/*
 * Turns a popup cell into an ad cell: clears its caption, fills its image, and wires impression
 * reporting and click handling to the core.
 */
package com.valnezo.sdk.ui;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.valnezo.ads.source.AdData;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.widget.PopupContentView;

public class AdViewLoader {
    /**
     * Shows the ad's image in the cell, at least minWidth x minHeight; the impression is reported
     * once it shows and a tap opens the ad.
     */
    public static void load(final PopupContentView view, final AdSlotType.Event event,
                            final AdSlot slot, final AdData data, int minWidth, int minHeight) {
        // Null text hides the caption, MATCH_PARENT makes the image fill the cell, and margin 0
        // removes all padding.
        view.setContent(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, false, null);
        view.imageView.setMinimumWidth(minWidth);
        view.imageView.setMinimumHeight(minHeight);
        // The impression is reported from the loader's loaded callback, so it is sent only once
        // the image loads.
        ImageLoader.with(view.imageView).onLoaded(
                () -> ValnezoSdkCore.reportAdImpression(event, slot, data)).load(data.imageUrl);
        // The cast requires the cell to live in an Activity context.
        view.setOnClickListener(v -> ValnezoSdkCore.handleAdClick(
                (Activity) view.getContext(), event, slot, data));
    }
}
