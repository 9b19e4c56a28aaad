/*
 * Receives an array of ad items from a request, or a failure code and message.
 */
package com.valnezo.api;

import com.valnezo.base.net.model.content.AdItem;

public interface ArrayCallback {
  void onArrayResult(AdItem[] items);
  void onFailure(int code, String msg);
}
