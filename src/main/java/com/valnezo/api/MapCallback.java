/*
 * Callback that additionally receives a map of entities keyed by string.
 */
package com.valnezo.api;

import com.valnezo.sdk.callback.Callback;
import com.valnezo.sdk.data.model.Entity;

import java.util.Map;

public interface MapCallback extends Callback {
  void onResult(Map<String, Entity> map);
}
