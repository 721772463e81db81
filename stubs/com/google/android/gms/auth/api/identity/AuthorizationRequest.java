// Stand-in for Google's AuthorizationRequest: the account and the scopes asked for.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;
import com.google.android.gms.common.api.Scope;
import java.util.List;

public class AuthorizationRequest {
  Account account;
  List<Scope> scopes;

  /**
   * builder() returns the request itself, unlike Google's, which returns a separate Builder.
   */
  public static AuthorizationRequest builder() {
    return new AuthorizationRequest();
  }

  public AuthorizationRequest setAccount(Account account) {
    this.account = account;
    return this;
  }

  public AuthorizationRequest setRequestedScopes(List<Scope> scopes) {
    this.scopes = scopes;
    return this;
  }

  public AuthorizationRequest build() {
    return this;
  }
}
