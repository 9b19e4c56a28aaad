/*
 * Opens a non-web link through an ACTION_VIEW intent; when no installed app handles it, the
 * failure is only logged with the promotion ids and the caller sees no error.
 */
package com.valnezo.sdk.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class OpenAppHelper {
    /**
     * Hands a link that is no web page (e.g. an app's own scheme) to the app that handles it.
     */
    public static void open(Activity activity, String uri, String guid, String rootId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            Log.w("Valnezo", "No app opens " + uri + " (promotion " + guid + ", " + rootId + ")");
        }
    }
}
