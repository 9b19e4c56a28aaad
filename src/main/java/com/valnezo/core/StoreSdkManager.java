/*
 * A queued task that is run through execute and also receives failures through onFailure.
 */
package com.valnezo.core;

import com.valnezo.sdk.callback.Callback;

/**
 * A task that waits in a queue and is executed once what it needs is ready.
 */
public interface StoreSdkManager extends Callback {
    void execute();
}
