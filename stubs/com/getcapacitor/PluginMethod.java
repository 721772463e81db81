// Stand-in for Capacitor's @PluginMethod: marks a method that the web side may call.
package com.getcapacitor;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface PluginMethod {}
