/*
 * Tests the DriveAuthorization plugin by calling it through the app's MainActivity under
 * Robolectric, the way the web side would, and storing each reply in data on success or in error
 * as "message|code". The account picker and consent screens are answered by hand: choose replies
 * to the activity the plugin started last, and consent runs DriveConsentActivity on the relayed
 * intent and passes its result back. Steps must run in order (call, then choose, then consent),
 * and each one idles the main looper so posted work has finished before the test asserts. The
 * "drive-backup" preferences are read to check which account is remembered.
 */
package uk.co.cynorel.app;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveAuthorizationPluginTest {
  private static final String ANN = "ann@gmail.com";
  private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final SharedPreferences saved = main.getSharedPreferences("drive-backup", 0);
  private JSObject data;
  private String error;

  {
    for (String name : new String[] {ANN, "bob@gmail.com"}) {
      shadowOf(AccountManager.get(main)).addAccount(new Account(name, "com.google"));
    }
  }

  private void call(String method, Object... option) throws Exception {
    JSObject options = new JSObject();
    // Takes at most one option pair, key first and then value; any further arguments are ignored.
    if (option.length > 0) options.put((String) option[0], option[1]);
    main.callPlugin("DriveAuthorization", method, new PluginCall(options, (response, message, code) -> {
      data = response;
      // A failure with no code still reads "message|null", as in the in-progress and mid-flow
      // rejections.
      error = response == null ? message + "|" + code : null;
    }));
    idleMainLooper();
  }

  private void choose(String account) {
    // A null account replies RESULT_CANCELED, the same as closing the picker.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, account == null ? RESULT_CANCELED : RESULT_OK,
      new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    idleMainLooper();
  }

  // Plays the consent screen that DriveConsentActivity opens: all scopes allowed, or none.
  private void consent(boolean allow) {
    Intent relay = shadowOf(main).getNextStartedActivityForResult().intent;
    DriveConsentActivity activity = Robolectric.buildActivity(DriveConsentActivity.class, relay).setup().get();
    Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
    // When allow is false, the scope list is replaced with an empty one, so the answer grants
    // nothing.
    activity.onActivityResult(1, RESULT_OK, allow ? screen : screen.putStringArrayListExtra("scopes", new ArrayList<>()));
    // Passes the consent activity's result code and intent to main as the relay's result.
    shadowOf(main).receiveResult(relay, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    idleMainLooper();
  }

  private String connect() throws Exception {
    call("authorize", "interactive", true);
    choose(ANN);
    consent(true);
    // data holds the reply to the last successful call, which here is the end of the interactive
    // flow for ANN.
    return data.getString("accessToken");
  }

  @Test
  public void startRoutesWebCallsToThePlugin() throws Exception {
    call("clearToken");
    assertNotNull(data);
    call("fail");
    // A method the plugin lacks is rejected by the bridge with UNIMPLEMENTED.
    assertEquals("DriveAuthorization.fail is not implemented|UNIMPLEMENTED", error);
  }

  @Test
  public void interactiveAuthorizeSavesTheChosenAccount() throws Exception {
    assertNotNull(connect());
    assertEquals(ANN, data.getString("email"));
    assertEquals(ANN, saved.getString("account", null));
  }

  @Test
  public void silentAuthorizeUsesTheSavedAccount() throws Exception {
    String token = connect();
    call("authorize");
    assertEquals(token, data.getString("accessToken"));
    // The silent path must not open any screen.
    assertNull(shadowOf(main).getNextStartedActivityForResult());
  }

  @Test
  public void silentAuthorizeFailures() throws Exception {
    call("authorize");
    // There is no saved account yet.
    assertEquals("Connect Google Drive in Settings.|AUTH_REQUIRED", error);
    saved.edit().putString("account", ANN).commit();
    call("authorize");
    // ANN is saved but has no grant in this test's fresh state, so the plugin asks for permission
    // again.
    assertEquals("Google Drive needs permission again. Reconnect in Settings.|AUTH_REQUIRED", error);
    saved.edit().putString("account", "eve@gmail.com").commit();
    // This account is not on the device, so authorization itself fails.
    call("authorize");
    assertTrue(error.startsWith("Google Drive connection failed."));
  }

  @Test
  public void interactiveFailuresEndTheFlow() throws Exception {
    call("authorize", "interactive", true);
    call("authorize", "interactive", true);
    // The second interactive call is refused while the first one is still waiting at the picker.
    assertEquals("A Google connection is already in progress.|null", error);
    choose(null);
    assertEquals("Google connection cancelled.|CANCELLED", error);
    connect();
    call("authorize", "interactive", true);
    choose("bob@gmail.com");
    consent(false);
    assertEquals("Drive backup permission is required.|AUTH_REQUIRED", error);
    // Refused consent for bob leaves the account saved by connect unchanged.
    assertEquals(ANN, saved.getString("account", null));
    // Started without a relay intent, DriveConsentActivity ends with RESULT_CANCELED.
    assertEquals(RESULT_CANCELED, shadowOf(Robolectric.setupActivity(DriveConsentActivity.class)).getResultCode());
  }

  @Test
  public void clearTokenGivesANewTokenNextTime() throws Exception {
    String token = connect();
    call("clearToken", "accessToken", token);
    assertNotNull(data);
    call("authorize");
    // Once cleared, the old token must not come back.
    assertNotEquals(token, data.getString("accessToken"));
  }

  @Test
  public void disconnectForgetsTheAccountButNotMidFlow() throws Exception {
    connect();
    call("authorize", "interactive", true);
    call("disconnect");
    // Disconnect is refused while a flow is open, and the account stays saved until choose(null)
    // ends that flow.
    assertEquals("Wait for the Google connection to finish.|null", error);
    assertEquals(ANN, saved.getString("account", null));
    choose(null);
    call("disconnect");
    assertFalse(saved.contains("account"));
    call("authorize");
    assertEquals("Connect Google Drive in Settings.|AUTH_REQUIRED", error);
  }
}
