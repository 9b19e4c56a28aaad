/*
 * A single-method interface the app implements to supply that tab's Drawable.
 */
package com.valnezo.store.visible.ui;

import android.graphics.drawable.Drawable;

/**
 * Gives the app's icon of the keyboard's unicode emoji tab.
 */
public interface DTStoreUnicodeEmojiTabIconProvider {
    Drawable getIcon();
}
