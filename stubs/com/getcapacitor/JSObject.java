// Stand-in for Capacitor's JSObject: a JSON object passed between the web side and a plugin.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
  public JSObject put(String key, String value) {
    try {
      super.put(key, value);
    } catch (JSONException exception) {
      throw new IllegalArgumentException(exception);
    }
    return this;
  }
}
