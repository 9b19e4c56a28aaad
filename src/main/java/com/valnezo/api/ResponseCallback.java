/*
 * Receives a Result on success, or a failure code and message.
 */
package com.valnezo.api;

import com.valnezo.sdk.data.model.Result;

public interface ResponseCallback {

    void success(Result result);

    void fail(int code, String msg);
}
