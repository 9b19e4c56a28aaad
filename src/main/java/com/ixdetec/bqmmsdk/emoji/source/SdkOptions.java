/*
 * Single-method source of the unicode tab's icon drawable.
 */
package com.ixdetec.bqmmsdk.emoji.source;

import android.graphics.drawable.Drawable;

/**
 * Gives the icon of the keyboard's unicode emoji tab.
 */
public interface SdkOptions {
    Drawable getTabIcon();
}
