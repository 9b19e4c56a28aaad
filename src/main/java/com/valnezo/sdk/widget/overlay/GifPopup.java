package com.valnezo.sdk.widget.overlay;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

/**
 * The GIF popups: trending at the bottom of an activity, search results above an anchor.
 */
public class GifPopup {
    public static void showTrending(Activity activity) {
    }

    public static void attachSearch(View anchor, EditText input) {
    }

    public static void dismissAll() {
    }
}
