/*
 * Hands out view ids from the platform's own generator, for views made in code.
 */
package com.valnezo.sdk.common;

import android.view.View;

public class IdGenerator {
    /**
     * A view id no other view of the app uses.
     */
    public static int nextId() {
        return View.generateViewId();
    }
}
