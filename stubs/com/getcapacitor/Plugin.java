// Stand-in for Capacitor's Plugin: a plugin's access to the bridge activity and its results.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.activity.result.ActivityResult;
import com.getcapacitor.annotation.ActivityCallback;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class Plugin {
  BridgeActivity bridge;
  private PluginCall savedCall;
  private String callbackName;

  public Context getContext() {
    return bridge;
  }

  public Activity getActivity() {
    return bridge;
  }

  public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
    savedCall = call;
    this.callbackName = callbackName;
    // Results return through the bridge's onActivityResult, using this plugin's list index as the
    // request code. Capacitor instead returns them through an activity-result launcher that it
    // registers.
    bridge.startActivityForResult(intent, bridge.plugins.indexOf(this));
  }

  void handleResult(int resultCode, Intent data) {
    if (!run(callbackName, ActivityCallback.class, savedCall, new ActivityResult(resultCode, data))) {
      savedCall.reject("No activity callback " + callbackName);
    }
  }

  // Runs this plugin's method of that name that carries the mark; false where none does.
  boolean run(String name, Class<? extends Annotation> mark, Object... arguments) {
    for (Method method : getClass().getDeclaredMethods()) {
      if (method.getName().equals(name) && method.isAnnotationPresent(mark)) {
        method.setAccessible(true);
        try {
          method.invoke(this, arguments);
        } catch (ReflectiveOperationException exception) {
          throw new IllegalStateException(exception);
        }
        return true;
      }
    }
    return false;
  }
}
