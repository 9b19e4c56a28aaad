/*
 * Static setters that write the package-private binder field of a keyboard or an edit view, giving
 * code in other packages a way to set it.
 */
package com.valnezo.store.widget;

import com.valnezo.store.input.binder.InputBinder;

/**
 * Hands a view the binder of its activity.
 */
public class InputBinding {
    public static void bind(DTStoreKeyboard keyboard, InputBinder binder) {
        keyboard.inputBinder = binder;
    }

    public static void bind(DTStoreEditView editView, InputBinder binder) {
        editView.inputBinder = binder;
    }
}
