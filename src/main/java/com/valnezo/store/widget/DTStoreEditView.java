/*
 * An EditText subclass with the two standard view constructors and a package-private binder field,
 * which InputBinding in the same package sets.
 */
package com.valnezo.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valnezo.store.input.binder.InputBinder;

/**
 * The app's text box, which the keyboard types unicode emojis into. Its context must be an
 * Activity.
 */
public class DTStoreEditView extends EditText {
    /**
     * Package-private and null until InputBinding.bind assigns it; nothing in this class writes
     * it.
     */
    InputBinder inputBinder;

    public DTStoreEditView(Context context) {
        super(context);
    }

    public DTStoreEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
