package com.valnezo.store.collection;

import android.content.Context;

import com.valnezo.sdk.common.DisplayUtils;

/**
 * The default size and corner radius, in pixels, of the sticker images the app shows.
 */
public class DisplayConfig {
    private static DisplayConfig instance;

    public final int width;
    public final int height;
    public final int radius;

    private DisplayConfig(Context context) {
        width = DisplayUtils.dpToPx(context, 120);
        height = DisplayUtils.dpToPx(context, 120);
        radius = DisplayUtils.dpToPx(context, 8);
    }

    public static void init(Context context) {
        instance = new DisplayConfig(context);
    }

    public static DisplayConfig getInstance() {
        return instance;
    }
}
