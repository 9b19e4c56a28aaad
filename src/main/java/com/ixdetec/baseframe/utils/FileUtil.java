/*
 * Deletes cache files named by a path relative to the cache directory.
 */
package com.ixdetec.baseframe.utils;

import android.content.Context;

import java.io.File;

/**
 * Files the store keeps under the app's cache directory.
 */
public class FileUtil {
    /**
     * Deletes a file given by its path relative to the cache directory; a missing file is left
     * alone.
     */
    public static void deleteFile(Context context, String relativePath) {
        // The path is resolved under getCacheDir(), so a name with a slash points into a
        // subfolder.
        File file = new File(context.getCacheDir(), relativePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
