/*
 * Read by DTImageView in onMeasure and onDraw for its fallback size and corner radius.
 */
package com.valnezo.sdk.visible.config;

/**
 * The default size and corner radius, in pixels, of DTImageViews.
 */
public interface ImageViewConfigProvider {
    int getDefaultWidth();

    int getDefaultHeight();

    int getDefaultRadius();
}
