/*
 * Gets a Google Drive access token limited to the Drive app-data scope for one Google account and
 * returns it to the web layer with the account email. authorize either shows an account picker
 * (interactive) or reuses the account saved in the "drive-backup" preferences, and both routes
 * meet in requestAccess. When Google asks for consent, DriveConsentActivity shows that screen and
 * consentFinished reads the outcome. Authorize-flow failures go through fail, and success goes
 * through finish, which saves the account. The running flag blocks overlapping authorize calls and
 * disconnect until one of those two ends the flow.
 */
package uk.co.cynorel.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.ClearTokenRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;

@CapacitorPlugin(name = "DriveAuthorization")
public class DriveAuthorizationPlugin extends Plugin {
  private static final String SCOPE = "https://www.googleapis.com/auth/drive.appdata";

  /**
   * Account email shared by the asynchronous steps: authorize or accountChosen set it,
   * requestAccess and finish read it, and disconnect clears it.
   */
  private String selectedAccount;
  /**
   * Set at the start of authorize and cleared by finish, by fail, or by an activity callback that
   * gets a null call.
   */
  private boolean running;

  @PluginMethod
  public void authorize(PluginCall call) {
    // Rejected directly rather than through fail, so the flag of the flow already running stays
    // set.
    if (running) {
      call.reject("A Google connection is already in progress.");
      return;
    }

    running = true;

    // A missing "interactive" option counts as false, which selects the silent path using the
    // saved account.
    if (Boolean.TRUE.equals(call.getBoolean("interactive", false))) {
      // The picker is limited to Google accounts and is shown even when only one such account
      // exists.
      Intent intent = AccountPicker.newChooseAccountIntent(
        new AccountPicker.AccountChooserOptions.Builder()
          .setAllowableAccountsTypes(Collections.singletonList("com.google"))
          .setAlwaysShowAccountPicker(true)
          .build()
      );

      try {
        startActivityForResult(call, intent, "accountChosen");
      } catch (Exception exception) {
        fail(call, "Google Play services are required to connect Drive.", "AUTH_REQUIRED");
      }

      // The interactive flow continues in accountChosen.
      return;
    }

    selectedAccount = getContext()
      .getSharedPreferences("drive-backup", Context.MODE_PRIVATE)
      .getString("account", null);

    if (selectedAccount == null) {
      fail(call, "Connect Google Drive in Settings.", "AUTH_REQUIRED");
      return;
    }

    requestAccess(call);
  }

  @ActivityCallback
  private void accountChosen(PluginCall call, ActivityResult result) {
    // With no saved call there is nothing to reject, so only the flag is reset.
    if (call == null) {
      running = false;
      return;
    }

    if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
      fail(call, "Google connection cancelled.", "CANCELLED");
      return;
    }

    selectedAccount = result.getData().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    if (selectedAccount == null) {
      fail(call, "No Google account was selected.", "AUTH_REQUIRED");
      return;
    }

    requestAccess(call);
  }

  private void requestAccess(PluginCall call) {
    AuthorizationRequest request = AuthorizationRequest.builder()
      .setAccount(new Account(selectedAccount, "com.google"))
      .setRequestedScopes(Collections.singletonList(new Scope(SCOPE)))
      .build();

    Identity.getAuthorizationClient(getActivity())
      .authorize(request)
      .addOnSuccessListener(result -> {
        // A resolution means the user must grant consent, which needs UI; silent calls fail and
        // ask the user to reconnect.
        if (result.hasResolution()) {
          if (!Boolean.TRUE.equals(call.getBoolean("interactive", false))) {
            fail(call, "Google Drive needs permission again. Reconnect in Settings.", "AUTH_REQUIRED");
            return;
          }

          // The PendingIntent is wrapped in DriveConsentActivity because startActivityForResult
          // takes an Intent; that activity fires the sender and relays the result to
          // consentFinished.
          Intent consentIntent = new Intent(
            getContext(), DriveConsentActivity.class
          ).putExtra("consent", result.getPendingIntent());

          try {
            startActivityForResult(call, consentIntent, "consentFinished");
          } catch (Exception exception) {
            fail(call, "Could not open Google Drive permission. Try reconnecting.", "AUTH_REQUIRED");
          }

          return;
        }

        // No resolution means access is already granted, so the token is in this result.
        finish(call, result);
      })
      .addOnFailureListener(exception -> fail(
        call,
        "Google Drive connection failed. Check internet and the app's Google Cloud setup.",
        "AUTH_REQUIRED"
      ));
  }

  @ActivityCallback
  private void consentFinished(PluginCall call, ActivityResult result) {
    if (call == null) {
      running = false;
      return;
    }

    if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
      fail(call, "Drive permission was not granted.", "CANCELLED");
      return;
    }

    // Any exception while reading the result intent is reported as AUTH_REQUIRED.
    try {
      finish(call, Identity.getAuthorizationClient(getActivity())
        .getAuthorizationResultFromIntent(result.getData()));
    } catch (Exception exception) {
      fail(call, "Could not complete Google Drive permission.", "AUTH_REQUIRED");
    }
  }

  private void finish(PluginCall call, AuthorizationResult result) {
    // Both a token and the app-data scope among the granted scopes are required; a partial grant
    // is treated as a failure.
    if (result.getAccessToken() == null
        || !result.getGrantedScopes().contains(SCOPE)) {
      fail(call, "Drive backup permission is required.", "AUTH_REQUIRED");
      return;
    }

    // The account is saved only after a successful grant, so later silent authorize calls reuse
    // it.
    getContext()
      .getSharedPreferences("drive-backup", Context.MODE_PRIVATE)
      .edit()
      .putString("account", selectedAccount)
      .apply();

    JSObject response = new JSObject();
    response.put("email", selectedAccount);
    response.put("accessToken", result.getAccessToken());
    // The flag is cleared before resolving, so the web side can start a new flow at once.
    running = false;
    call.resolve(response);
  }

  @PluginMethod
  public void clearToken(PluginCall call) {
    String accessToken = call.getString("accessToken");
    // With no token there is nothing to clear, so the call resolves as a success.
    if (accessToken == null) {
      call.resolve();
      return;
    }

    Identity.getAuthorizationClient(getActivity())
      .clearToken(ClearTokenRequest.builder().setToken(accessToken).build())
      .addOnSuccessListener(ignored -> call.resolve())
      .addOnFailureListener(exception -> call.reject("Could not refresh Google authorization."));
  }

  @PluginMethod
  public void disconnect(PluginCall call) {
    // Refused while a flow is pending, because that flow still reads selectedAccount and saves it
    // on success.
    if (running) {
      call.reject("Wait for the Google connection to finish.");
      return;
    }

    getContext()
      .getSharedPreferences("drive-backup", Context.MODE_PRIVATE)
      .edit()
      .remove("account")
      .apply();
    selectedAccount = null;
    call.resolve();
  }

  /**
   * Clears the flag so authorize can run again, then rejects with a code (AUTH_REQUIRED or
   * CANCELLED) that the web side can branch on.
   */
  private void fail(PluginCall call, String message, String code) {
    running = false;
    call.reject(message, code);
  }
}
