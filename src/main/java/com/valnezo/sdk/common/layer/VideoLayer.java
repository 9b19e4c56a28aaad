/*
 * Each instance takes the next key under the map's lock, stores a weak reference to itself and
 * registers with ValnezoSdkCore as its activity's listener.
 */
package com.valnezo.sdk.common.layer;

import android.app.Activity;

import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.common.ViewListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands for a page the SDK opened over an activity: registered as the activity's view listener
 * under a key that the page's intent carries, and removed by the page when it finishes.
 */
public class VideoLayer implements ViewListener {
    /**
     * Weak references let a layer be collected even while its key stays in the map.
     */
    public static final Map<Long, WeakReference<VideoLayer>> instances = new HashMap<>();
    private static long nextKey = 0;

    public final long key;
    private final Activity activity;

    public VideoLayer(Activity activity) {
        this.activity = activity;
        synchronized (instances) {
            // Keys start at 1 and never repeat within a process.
            key = ++nextKey;
            instances.put(key, new WeakReference<>(this));
        }
        ValnezoSdkCore.addViewListener(this);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }
}
