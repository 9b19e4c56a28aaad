/*
 * A single-method interface the app implements to map an int code point to its own Drawable.
 */
package com.valnezo.store.visible.ui;

import android.graphics.drawable.Drawable;

/**
 * Gives the app's drawable of a unicode emoji, by code point.
 */
public interface DTStoreUnicodeEmojiDrawableProvider {
    Drawable getDrawableFromCodePoint(int codePoint);
}
