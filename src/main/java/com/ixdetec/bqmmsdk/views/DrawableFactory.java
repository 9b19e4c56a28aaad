/*
 * Builds the banner dot drawable from two oval GradientDrawables joined by a StateListDrawable, so
 * a dot changes colour with its checked state.
 */
package com.ixdetec.bqmmsdk.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;

/**
 * Drawables of the store screens.
 */
public class DrawableFactory {
    /**
     * A banner dot: bright when checked, dim otherwise.
     */
    public static Drawable createBannerPointDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, and the empty state set matches
        // every state. The checked entry must therefore come first, or checked dots would also
        // draw dim.
        drawable.addState(new int[]{android.R.attr.state_checked}, dot(Color.WHITE));
        // Alpha 0x80 makes the unchecked dot half-transparent white.
        drawable.addState(new int[]{}, dot(0x80FFFFFF));
        return drawable;
    }

    private static Drawable dot(int color) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        // The same size for width and height makes the oval a circle, and the size becomes the
        // drawable's intrinsic size.
        dot.setSize(ResourceConfig.bannerPointSize, ResourceConfig.bannerPointSize);
        return dot;
    }
}
