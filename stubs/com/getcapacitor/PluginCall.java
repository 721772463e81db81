// Stand-in for Capacitor's PluginCall: one call from the web side, with its options and one response.
package com.getcapacitor;

public class PluginCall {
  // Gets the data on success, or the message and code on failure.
  public interface Receiver {
    void respond(JSObject data, String message, String code);
  }

  private final JSObject options;
  private final Receiver receiver;

  public PluginCall(JSObject options, Receiver receiver) {
    this.options = options;
    this.receiver = receiver;
  }

  public Boolean getBoolean(String name, Boolean defaultValue) {
    return options.has(name) ? options.optBoolean(name) : defaultValue;
  }

  public String getString(String name) {
    return options.has(name) ? options.optString(name) : null;
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject data) {
    receiver.respond(data, null, null);
  }

  public void reject(String message) {
    reject(message, null);
  }

  public void reject(String message, String code) {
    receiver.respond(null, message, code);
  }
}
