/*
 * Maps a Unicode code point to the drawable shown for it.
 */
package com.ixdetec.bqmmsdk.emoji.source;

import android.graphics.drawable.Drawable;

/**
 * Gives the drawable of a unicode emoji, by code point.
 */
public interface SdkDataSource {
    Drawable getDrawable(int unicode);
}
