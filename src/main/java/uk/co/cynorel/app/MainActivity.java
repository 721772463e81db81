/*
 * Capacitor host activity; the plugin is registered before super.onCreate so the bridge sees it.
 */
package uk.co.cynorel.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    registerPlugin(DriveAuthorizationPlugin.class);
    super.onCreate(savedInstanceState);
  }
}
