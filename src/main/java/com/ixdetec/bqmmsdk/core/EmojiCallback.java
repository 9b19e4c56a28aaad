/*
 * EmojiFetcher.fetch answers this callback with the found emojis. Failures arrive through the
 * inherited onFailure.
 */
package com.ixdetec.bqmmsdk.core;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.valnezo.sdk.callback.Callback;

import java.util.List;

/**
 * Receives the emojis asked for by code, on the main thread.
 */
public interface EmojiCallback extends Callback {
    void onSuccess(List<Emoji> emojis);
}
