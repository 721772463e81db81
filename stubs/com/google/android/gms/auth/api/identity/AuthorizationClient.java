// Stand-in for Google's authorization service: grants and tokens per account in its own preferences.
package com.google.android.gms.auth.api.identity;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AuthorizationClient {
  private final Context context;
  private final SharedPreferences state;

  AuthorizationClient(Context context) {
    this.context = context;
    state = context.getSharedPreferences("identity-authorization", Context.MODE_PRIVATE);
  }

  public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
    if (!Arrays.asList(AccountManager.get(context).getAccountsByType("com.google")).contains(request.account)) {
      return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
    }
    ArrayList<String> scopes = new ArrayList<>();
    request.scopes.forEach(scope -> scopes.add(scope.getScopeUri()));
    return Tasks.forResult(answer(request.account.name, scopes));
  }

  // data is the consent screen's answer: the account and the scopes the person allowed.
  public AuthorizationResult getAuthorizationResultFromIntent(Intent data) throws ApiException {
    String account = data.getStringExtra("account");
    if (account == null) throw new ApiException(Status.RESULT_CANCELED);
    ArrayList<String> allowed = data.getStringArrayListExtra("scopes");
    Set<String> granted = new HashSet<>(state.getStringSet("scopes:" + account, Set.of()));
    // Granted scopes are only ever added to, by union, and are never revoked here.
    granted.addAll(allowed);
    state.edit().putStringSet("scopes:" + account, granted).apply();
    return answer(account, allowed);
  }

  public Task<Void> clearToken(ClearTokenRequest request) {
    for (Map.Entry<String, ?> entry : state.getAll().entrySet()) {
      if (request.token.equals(entry.getValue())) state.edit().remove(entry.getKey()).apply();
    }
    return Tasks.forResult(null);
  }

  private AuthorizationResult answer(String account, ArrayList<String> scopes) {
    AuthorizationResult result = new AuthorizationResult();
    Set<String> granted = state.getStringSet("scopes:" + account, Set.of());
    if (!granted.containsAll(scopes)) {
      Intent consent = new Intent("com.google.android.gms.auth.CONSENT")
        .putExtra("account", account)
        .putStringArrayListExtra("scopes", scopes);
      result.pendingIntent = PendingIntent.getActivity(
        context, 0, consent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
      return result;
    }
    // Tokens here are random UUIDs kept per account until clearToken removes them, not tokens
    // issued by Google's servers.
    result.accessToken = state.getString("token:" + account, UUID.randomUUID().toString());
    state.edit().putString("token:" + account, result.accessToken).apply();
    result.grantedScopes = new ArrayList<>(granted);
    return result;
  }
}
