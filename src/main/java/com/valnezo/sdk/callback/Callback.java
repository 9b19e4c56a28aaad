/*
 * The base of other callback types, such as the queued tasks of StoreSdkManager.
 */
package com.valnezo.sdk.callback;

/**
 * The failure half that every SDK callback shares.
 */
public interface Callback {
    void onFailure(int errorCode, String reason);
}
