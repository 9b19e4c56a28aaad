/*
 * Creates the "image_info" app directory if it is missing and keeps its absolute path in a static
 * field.
 */
package com.valnezo.api;

import android.content.Context;

import com.valnezo.core.storage.AppDirs;

import java.io.File;

public class ImageInfoCache {

    private static String imageDir;

    public static void initImageDir(Context context) {
        File dir = AppDirs.getDir(context, "image_info");
        dir.mkdirs();
        imageDir = dir.getAbsolutePath();
    }
}
