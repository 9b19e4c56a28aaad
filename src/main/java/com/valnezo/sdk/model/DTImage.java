/*
 * Immutable value handed to ImageSelectListener; GifPopup fills it from a feed item's id, image,
 * width, height and title.
 */
package com.valnezo.sdk.model;

/**
 * A GIF the user picked: its id, image URL, size and text.
 */
public class DTImage {
    public final String id;
    public final String url;
    public final int width;
    public final int height;
    public final String text;

    public DTImage(String id, String url, int width, int height, String text) {
        this.id = id;
        this.url = url;
        this.width = width;
        this.height = height;
        this.text = text;
    }
}
