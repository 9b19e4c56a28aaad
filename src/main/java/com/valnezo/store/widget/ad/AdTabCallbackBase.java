/*
 * An abstract base that only stores the keyboard in a WeakReference; subclasses must call get()
 * and handle null once the keyboard has been collected.
 */
package com.valnezo.store.widget.ad;

import com.valnezo.store.widget.DTStoreKeyboard;

import java.lang.ref.WeakReference;

/**
 * The base of the keyboard's tab ad callbacks; holds the keyboard weakly, so a late answer does
 * not keep it alive.
 */
public abstract class AdTabCallbackBase {
    protected final WeakReference<DTStoreKeyboard> keyboardRef;

    protected AdTabCallbackBase(DTStoreKeyboard keyboard) {
        keyboardRef = new WeakReference<>(keyboard);
    }
}
