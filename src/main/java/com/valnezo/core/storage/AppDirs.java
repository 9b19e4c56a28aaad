/*
 * Builds paths under the app's private files directory.
 */
package com.valnezo.core.storage;

import android.content.Context;

import java.io.File;

public class AppDirs {
    /**
     * A folder of the SDK's own under the app's files; the caller creates it.
     */
    public static File getDir(Context context, String name) {
        // For example, the name "cache" gives <filesDir>/Vendor/cache; nothing is created on disk.
        return new File(context.getFilesDir(), "Vendor" + File.separator + name);
    }
}
