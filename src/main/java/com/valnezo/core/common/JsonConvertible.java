/*
 * Something that can render itself as a JSONObject through toJson.
 */
package com.valnezo.core.common;

import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJson();
}
