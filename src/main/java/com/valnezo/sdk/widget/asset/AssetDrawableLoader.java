/*
 * Decodes a named asset into a Drawable, closing the asset stream through try-with-resources.
 */
package com.valnezo.sdk.widget.asset;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Images shipped in the SDK's assets.
 */
public class AssetDrawableLoader {
    /**
     * Null when the asset is missing or not an image.
     */
    public static Drawable load(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return Drawable.createFromStream(in, assetName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
