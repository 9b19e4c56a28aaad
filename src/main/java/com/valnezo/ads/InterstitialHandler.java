/*
 * Shows one ad as a full-screen dialog. canShow decides whether it may be shown. show builds the
 * dialog on the main thread but opens it only after the ad image loads, then starts a 5-second
 * skip countdown and reports the impression. A skip closes the dialog. A tap on the image reports
 * a click through ValnezoSdkCore and then closes it.
 */
package com.valnezo.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.util.ImageLoader;

import com.valnezo.ads.source.AdData;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.common.DisplayUtils;
import com.valnezo.sdk.widget.overlay.button.CountdownCloseButton;

/**
 * Shows the store-open ad full screen.
 */
public class InterstitialHandler implements AdSlotType.Handler {
    /**
     * One shared instance; the class keeps no fields, so calls do not affect each other.
     */
    public static final InterstitialHandler INSTANCE = new InterstitialHandler();

    @Override
    public boolean canShow(Activity activity, AdSlot slot, AdData data) {
        // Rejects a finishing or destroyed activity, since a dialog cannot be attached to it, and
        // an ad with no image, since show has nothing to display.
        return !activity.isFinishing() && !activity.isDestroyed() && data.imageUrl != null;
    }

    /**
     * Safe from any thread: the UI is built on the main thread. Once the image has loaded, it
     * shows full screen with a skip button counting down, and the impression is reported. A tap
     * on the image goes to the ad's page.
     */
    @Override
    public void show(final Activity activity, final AdSlot slot, final AdData data) {
        Scheduler.mainHandler.post(() -> {
            // A full-screen black theme without a title bar lets the image cover the whole screen.
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout root = new FrameLayout(activity);
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(image, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            final CountdownCloseButton close = new CountdownCloseButton(activity);
            close.setOverlay(true);
            close.setTextColor(Color.WHITE);
            int padding = DisplayUtils.dpToPx(activity, 8);
            // Horizontal padding twice the vertical: 16dp and 8dp.
            close.setPadding(2 * padding, padding, 2 * padding, padding);
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.END);
            // Places the button 24dp from the top and 16dp from the end edge.
            closeParams.setMargins(padding, 3 * padding, 2 * padding, padding);
            root.addView(close, closeParams);
            close.setOnClickListener(v -> dialog.dismiss());
            image.setOnClickListener(v -> {
                // The click is reported before dismiss, while the activity is still in hand.
                ValnezoSdkCore.handleAdClick(activity, AdSlotType.Event.STORE_OPEN, slot, data);
                dialog.dismiss();
            });
            dialog.setContentView(root);
            // The dialog is only shown in onLoaded, so if the image never loads, nothing appears
            // and no impression is reported.
            ImageLoader.with(image).onLoaded(() -> {
                // The activity may have started finishing while the image loaded; showing the
                // dialog then would attach it to a closing window.
                if (activity.isFinishing()) return;
                dialog.show();
                close.startCountdown(5000);
                // Reported only after dialog.show, so an impression means the ad was on screen.
                ValnezoSdkCore.reportAdImpression(AdSlotType.Event.STORE_OPEN, slot, data);
            }).load(data.imageUrl);
        });
    }
}
