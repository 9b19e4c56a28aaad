/*
 * Keeps weak references to one sticker keyboard and one edit view of an activity, so the binder
 * never keeps them alive. bindKeyboard and bindEditView must run first; until then every step
 * finds null and does nothing. The edit view's click listener hides the bound keyboard. The
 * ViewListener callback onViewShown hides the soft keyboard and slides the keyboard in over 200
 * ms. onViewHidden finishes that slide, and isAnimating reports whether it is still running.
 */
package com.valnezo.store.input.binder;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valnezo.sdk.common.ViewListener;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

import java.lang.ref.WeakReference;

/**
 * One per Activity: takes turns between the sticker keyboard and the soft keyboard of the edit
 * view. Showing the sticker keyboard hides the soft keyboard and slides the sticker keyboard in;
 * tapping the edit view hides the sticker keyboard, so the soft keyboard has the place. Views are
 * held weakly.
 */
public class InputBinder implements ViewListener {
    private final WeakReference<Activity> activityRef;
    /**
     * Starts as an empty reference, so get() returns null and any use before binding is skipped
     * instead of throwing.
     */
    private WeakReference<DTStoreKeyboard> keyboardRef = new WeakReference<>(null);
    private WeakReference<DTStoreEditView> editViewRef = new WeakReference<>(null);
    private ObjectAnimator animator;

    public InputBinder(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Activity getActivity() {
        return activityRef.get();
    }

    public void bindKeyboard(DTStoreKeyboard keyboard) {
        keyboardRef = new WeakReference<>(keyboard);
    }

    public void bindEditView(DTStoreEditView editView) {
        editViewRef = new WeakReference<>(editView);
        // Replaces any click listener already on the edit view; the listener reads keyboardRef at
        // click time, so a keyboard bound after this is still the one hidden.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DTStoreKeyboard keyboard = keyboardRef.get();
                if (keyboard != null) {
                    keyboard.hideKeyboard();
                }
            }
        });
    }

    public void onViewShown(View view) {
        DTStoreEditView editView = editViewRef.get();
        if (editView != null) {
            // The window token comes from the edit view, so the request targets the soft keyboard
            // of that view's window.
            InputMethodManager manager = (InputMethodManager) editView.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(editView.getWindowToken(), 0);
        }
        DTStoreKeyboard keyboard = keyboardRef.get();
        if (keyboard != null) {
            // Starts at a translationY equal to the keyboard's height, for example 300 px, which
            // is one full height below its laid-out place, and ends at 0. The field keeps only the
            // latest animator, for onViewHidden and isAnimating.
            animator = ObjectAnimator.ofFloat(keyboard, "translationY", keyboard.getHeight(), 0f);
            animator.setDuration(200);
            animator.start();
        }
    }

    public void onViewHidden(View view) {
        if (animator != null) {
            // end() jumps to the final value, translationY 0, instead of leaving the keyboard
            // partly slid; afterwards isAnimating returns false.
            animator.end();
        }
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }
}
