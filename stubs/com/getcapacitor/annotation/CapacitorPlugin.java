// Stand-in for Capacitor's @CapacitorPlugin: names the plugin that the web side calls.
package com.getcapacitor.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
  String name();
}
