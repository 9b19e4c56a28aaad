/*
 * Parses an API reply holding status, msg, pagination and data into one object; the two
 * constructors differ only in whether data is built by a JsonConstructor or a JsonFieldParser.
 * Neither throws: unreadable JSON leaves status -1 and the other fields null, and a bad pagination
 * is only logged.
 */
package com.valnezo.api;

import com.valnezo.sdk.api.json.JsonConstructor;
import com.valnezo.sdk.api.model.Pagination;
import com.valnezo.core.data.json.JsonFieldParser;

import org.json.JSONObject;

public class ApiResponse<D> {
  /**
   * -1 means failure until a status is read from the reply.
   */
  private int status = -1;
  private String message;
  private Pagination pagination;
  private D data;

  public ApiResponse(String json, JsonConstructor<D> dataConstructor) {
    try {
      JSONObject obj = new JSONObject(json);
      status = obj.optInt("status", -1);
      // msg is kept only when present and not JSON null; otherwise message stays null.
      if (obj.has("msg") && !obj.isNull("msg")) {
        message = obj.optString("msg", null);
      }
      if (obj.has("pagination") && !obj.isNull("pagination")) {
        try {
          pagination = new Pagination(obj.getJSONObject("pagination"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (obj.has("data") && !obj.isNull("data")) {
        try {
          // Example: a reply with status 0 whose data the constructor rejects ends with status -1
          // and data null.
          data = dataConstructor.constructFromObject(obj, "data");
        } catch (Exception e) {
          status = -1; // A data section that fails to parse marks the response as failed.
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ApiResponse(String json, JsonFieldParser<D> parser) {
    try {
      JSONObject obj = new JSONObject(json);
      status = obj.optInt("status", -1);
      if (obj.has("msg") && !obj.isNull("msg")) {
        message = obj.optString("msg", null);
      }
      if (obj.has("pagination") && !obj.isNull("pagination")) {
        try {
          pagination = new Pagination(obj.getJSONObject("pagination"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (obj.has("data") && !obj.isNull("data")) {
        try {
          data = parser.constructObjectFromJSONObject(obj, "data");
        } catch (Exception e) {
          status = -1; // A data section that fails to parse marks the response as failed.
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public int getStatus() {
    return status;
  }

  public D getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }
}
