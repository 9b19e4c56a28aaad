/*
 * Sends debug messages to logcat under the ValnezoStore tag.
 */
package com.ixdetec.baseframe.utils;

import android.util.Log;

/**
 * The store's debug log.
 */
public class Logger {
    public static void log(String message) {
        Log.d("ValnezoStore", message);
    }
}
