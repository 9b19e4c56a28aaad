/*
 * Subclasses override the empty hooks. The no-title feature is requested before any hook runs,
 * because Android needs window features set before content is added.
 */
package com.ixdetec.baseframe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * The store screens' base: builds the screen through initData, initLayout, bindViews and onReady,
 * in that order, under a window without the system title.
 */
public abstract class KJActivity extends Activity {
    /**
     * Holds this activity for inner classes, where this would name the inner object.
     */
    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initData();
        initLayout();
        bindViews();
        onReady();
    }

    public void initData() {
    }

    public void initLayout() {
    }

    public void bindViews() {
    }

    public void onReady() {
    }

    public void showActivity(Activity from, Class<?> cls) {
        // Starts the screen from the given activity, not from this one.
        from.startActivity(new Intent(from, cls));
    }

    public void launchActivity(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
