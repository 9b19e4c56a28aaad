/*
 * Callback that receives the Identity a RequestContract's authorize obtains.
 */
package com.valnezo.api.http;

import com.valnezo.sdk.callback.Callback;

public interface IdentityCallback extends Callback {
    void onIdentity(Identity identity);
}
