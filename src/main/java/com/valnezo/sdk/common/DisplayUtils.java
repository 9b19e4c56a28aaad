/*
 * Converts density-independent pixels to screen pixels.
 */
package com.valnezo.sdk.common;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel; for example, 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(toPixels(context, dp));
    }

    public static int dpToPxInt(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float toPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
