/*
 * Offers two ready parsers for HttpRequest: stringParser, which reads the whole stream into a
 * String, and JsonParser, which reads it and builds a JSONObject. JsonParser is declared with the
 * raw type, so its parse returns Object. A JSON syntax error is rethrown as IOException, which
 * HttpRequest.run turns into a 20001 failure.
 */
package com.valnezo.api.http;

import com.valnezo.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the returned <code>InputStream</code> into another form for the client.
 */
public interface ResponseParser<C> {
  C parse(InputStream stream) throws IOException;

  /**
   * Interface fields are implicitly public static final, so this single instance is shared by
   * every request that uses it.
   */
  static ResponseParser<String> stringParser = new ResponseParser<String>() {
    public String parseString(InputStream stream) {
      return IoUtils.readFully(stream);
    }

    @Override
    public String parse(InputStream stream) {
      return parseString(stream);
    }
  };

  class JsonParser implements ResponseParser {
    public JSONObject parseJson(InputStream stream) throws JSONException {
      return new JSONObject(IoUtils.readFully(stream));
    }

    @Override
    public Object parse(InputStream stream) throws IOException {
      try {
        return parseJson(stream);
      } catch (JSONException e) {
        throw new IOException(e.getMessage(), e);
      }
    }
  }
}
