// Stand-in for Google's ClearTokenRequest: the access token to forget.
package com.google.android.gms.auth.api.identity;

public class ClearTokenRequest {
  String token;

  /**
   * Returns the request itself; the library returns a ClearTokenRequest.Builder.
   */
  public static ClearTokenRequest builder() {
    return new ClearTokenRequest();
  }

  public ClearTokenRequest setToken(String token) {
    this.token = token;
    return this;
  }

  public ClearTokenRequest build() {
    return this;
  }
}
