package com.valnezo.api;

import com.valnezo.sdk.api.model.list.ListItem;

/**
 * Not a Callback subtype, so it carries its own failure method.
 */
public interface ArrayCallback {
  void onArrayResult(ListItem[] items);
  void onFailure(int code, String msg);
}
