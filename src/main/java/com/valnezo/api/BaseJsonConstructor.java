/*
 * Default JsonConstructor whose two methods both throw RuntimeException, so subclasses override
 * whichever of object or array construction they use; any call left unoverridden fails at run
 * time.
 */
package com.valnezo.api;

import com.valnezo.sdk.api.json.JsonConstructor;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseJsonConstructor<T> implements JsonConstructor<T> {
  @Override
  public T constructFromObject(JSONObject fromObject, String fromKey) {
    throw new RuntimeException("Not Implemented.");
  }

  @Override
  public T constructFromArray(JSONArray fromArray, int fromPos) {
    throw new RuntimeException("Not Implemented.");
  }
}
