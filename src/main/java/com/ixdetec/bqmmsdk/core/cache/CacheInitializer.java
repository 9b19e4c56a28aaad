/*
 * Creates both cache subdirectories under the app cache directory. mkdirs does nothing when they
 * already exist, and its result is ignored.
 */
package com.ixdetec.bqmmsdk.core.cache;

import android.content.Context;

import java.io.File;

/**
 * Creates the cache directories of the emoji images and GIF frames.
 */
public class CacheInitializer {
    public static void init(Context context) {
        new File(context.getCacheDir(), "mmemoji_cache").mkdirs();
        new File(context.getCacheDir(), "bqmm_gif").mkdirs();
    }
}
