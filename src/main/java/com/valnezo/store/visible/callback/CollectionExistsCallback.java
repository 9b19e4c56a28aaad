/*
 * A Callback that answers a collection query with whether the item exists.
 */
package com.valnezo.store.visible.callback;

import com.valnezo.sdk.callback.Callback;

public interface CollectionExistsCallback extends Callback {
    void onSuccess(boolean exists);
}
