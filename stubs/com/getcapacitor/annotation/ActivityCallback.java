// Stand-in for Capacitor's @ActivityCallback: marks a method that takes an activity's result.
package com.getcapacitor.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface ActivityCallback {}
