/*
 * Looks up a named colour or dimension among the resources of the package whose context the store
 * manager holds. When getIdentifier finds nothing it returns 0, and the caller's default is used
 * instead.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.content.res.Resources;

import com.ixdetec.bqmmsdk.core.StoreManager;

/**
 * Reads a colour or dimension that the host app defines under the given name, or gives the
 * default when it defines none.
 */
public class ResourceHelper {

    public static int getColor(String name, int defaultColor) {
        int id = identifier(name, "color");
        return id != 0 ? resources().getColor(id) : defaultColor;
    }

    /**
     * The host's dimension in dp, since callers convert the value to pixels themselves.
     */
    public static float getDimension(String name, float defaultDp) {
        int id = identifier(name, "dimen");
        // getDimension gives pixels, so dividing by density turns the value back to dp: a 32px
        // value at density 2.0 yields 16.
        return id != 0 ? resources().getDimension(id) / resources().getDisplayMetrics().density : defaultDp;
    }

    private static int identifier(String name, String type) {
        Context context = StoreManager.getInstance().getContext();
        return resources().getIdentifier(name, type, context.getPackageName());
    }

    private static Resources resources() {
        return StoreManager.getInstance().getContext().getResources();
    }
}
