/*
 * Starts the consent PendingIntent sent by the plugin and returns the consent screen's result code
 * and data unchanged to the plugin's consentFinished.
 */
package uk.co.cynorel.app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

// Launches the Google consent screen and hands its result back to the caller.
public class DriveConsentActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On re-creation the sender was already started, and its result still arrives in
    // onActivityResult.
    if (savedInstanceState != null) return;

    PendingIntent consent = getIntent().getParcelableExtra("consent");
    // A missing extra returns RESULT_CANCELED, which the plugin reports as not granted.
    if (consent == null) {
      setResult(RESULT_CANCELED);
      finish();
      return;
    }

    try {
      startIntentSenderForResult(consent.getIntentSender(), 1, null, 0, 0, 0);
    } catch (Exception exception) {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes the result through for any request code.
    setResult(resultCode, data);
    finish();
  }
}
