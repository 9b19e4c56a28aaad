/*
 * Uses the system display metrics: at density 2.0, 12 dp gives 24 px, and at 1.5 it gives 18.
 */
package com.ixdetec.baseframe.utils;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the display's density; needs no context.
 */
public class DisplayUtil {
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
