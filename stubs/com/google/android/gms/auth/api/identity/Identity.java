// Stand-in for Google's Identity entry point: hands out the stand-in authorization client.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public final class Identity {
  private Identity() {}

  public static AuthorizationClient getAuthorizationClient(Activity activity) {
    return new AuthorizationClient(activity);
  }
}
