/*
 * Adds a no-argument onSuccess notice to the Callback type.
 */
package com.valnezo.sdk.visible;

import com.valnezo.sdk.callback.Callback;

public interface DTOutcomeListener extends Callback {
    void onSuccess();
}
