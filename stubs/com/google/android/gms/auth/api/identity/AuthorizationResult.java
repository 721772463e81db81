// Stand-in for Google's AuthorizationResult: a token with its scopes, or a consent screen to show.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import java.util.List;

public class AuthorizationResult {
  String accessToken;
  List<String> grantedScopes;
  PendingIntent pendingIntent;

  public boolean hasResolution() {
    return pendingIntent != null;
  }

  public PendingIntent getPendingIntent() {
    return pendingIntent;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public List<String> getGrantedScopes() {
    return grantedScopes;
  }
}
