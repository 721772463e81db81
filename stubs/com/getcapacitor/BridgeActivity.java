// Stand-in for Capacitor's BridgeActivity: builds the bridge that hands web-side calls to plugins.
package com.getcapacitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
  // A plugin's index here is the request code of the activities it starts.
  final List<Plugin> plugins = new ArrayList<>();

  public void registerPlugin(Class<? extends Plugin> pluginClass) {
    pluginClasses.add(pluginClass);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    for (Class<? extends Plugin> pluginClass : pluginClasses) {
      try {
        Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        plugin.bridge = this;
        plugins.add(plugin);
      } catch (ReflectiveOperationException exception) {
        throw new IllegalStateException(exception);
      }
    }
  }

  // The web side's entry: calls the @PluginMethod of that name on the plugin of that name.
  public void callPlugin(String pluginName, String methodName, PluginCall call) {
    for (Plugin plugin : plugins) {
      if (plugin.getClass().getAnnotation(CapacitorPlugin.class).name().equals(pluginName)
          && plugin.run(methodName, PluginMethod.class, call)) return;
    }
    call.reject(pluginName + "." + methodName + " is not implemented", "UNIMPLEMENTED");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    plugins.get(requestCode).handleResult(resultCode, data);
  }
}
