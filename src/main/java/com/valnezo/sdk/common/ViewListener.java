/*
 * Ties an SDK object to the activity it belongs to, so it can be looked up by activity.
 */
package com.valnezo.sdk.common;

import android.app.Activity;

/**
 * Something the SDK keeps per activity, registered with ValnezoSdkCore.addViewListener.
 */
public interface ViewListener {
    Activity getActivity();
}
