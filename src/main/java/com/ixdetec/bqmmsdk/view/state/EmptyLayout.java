/*
 * Draws a spinner centred over its area, and its visibility is the only state it keeps. It is
 * visible from construction, so the spinner shows until setState with another value or dismiss
 * hides it.
 */
package com.ixdetec.bqmmsdk.view.state;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The loading state of a store list: a spinner, shown until dismissed.
 */
public class EmptyLayout extends FrameLayout {
    /**
     * The loading state.
     */
    public static final int LOADING = 2;

    public EmptyLayout(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Every value other than LOADING hides the layout: setState(2) shows the spinner, while
     * setState(0) hides it.
     */
    public void setState(int state) {
        setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }
}
