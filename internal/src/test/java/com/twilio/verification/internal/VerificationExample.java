/*
 * Runs one full verification against a local VerificationServer. A VerificationTask starts it, and
 * the listener stores the returned uuid. A CheckPinTask then checks a code using the token and
 * uuid kept in VerificationStorageManager. The system properties via, token and code can replace
 * the channel, token and code. Without code, the check uses the code the server itself generated.
 * Each listener prints the outcome.
 */
package com.twilio.verification.internal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.authy.commonandroid.external.TwilioException;
import com.twilio.verification.external.Via;
import com.twilio.verification.internal.api.VerificationApiContainer;
import com.twilio.verification.internal.models.CheckVerificationResponse;
import com.twilio.verification.internal.models.StartVerificationResponse;
import com.twilio.verification.internal.storage.VerificationStorageManager;
import com.twilio.verification.internal.tasks.CheckPinTask;
import com.twilio.verification.internal.tasks.VerificationTask;
import com.twilio.verification.stubs.VerificationServer;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the app that uses the library; the README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationExample implements VerificationTask.VerificationTaskListener,
    CheckPinTask.CheckPinTaskListener {

  /**
   * Set in the test before any task runs; the start listener writes the new uuid into it.
   */
  private VerificationStorageManager verificationStorageManager;

  @Test
  public void startAndCheckAVerification() throws Exception {
    // Port 0 lets the server take any free port; getUrl gives the one it got.
    VerificationServer server = new VerificationServer(0);
    Context context = RuntimeEnvironment.getApplication();
    VerificationApiManager verificationApiManager =
        new VerificationApiManager(new VerificationApiContainer(server.getUrl(), context));
    verificationStorageManager = new VerificationStorageManager(context);

    // The property is upper-cased to match the enum names, so "call" gives Via.CALL; an unknown
    // name makes valueOf throw IllegalArgumentException.
    Via via = Via.valueOf(System.getProperty("via", "sms").toUpperCase(Locale.US));
    run(new VerificationTask(System.getProperty("token", "example-token"), via,
        verificationApiManager, verificationStorageManager, this));

    // Read after run returns, by which time onVerificationTaskSuccess has stored it; if start
    // failed, no new uuid was stored.
    String uuid = verificationStorageManager.getVerificationUUID();
    // getSentCode is evaluated even when the property is set, and gives null for a uuid the server
    // does not know.
    String code = System.getProperty("code", server.getSentCode(uuid));
    System.out.println("Checking code " + code);
    // The token is read back from storage, where the start task put it.
    run(new CheckPinTask(verificationStorageManager.getToken(), code, uuid, verificationApiManager, this));
    server.stop();
  }

  private static void run(AsyncTask<Void, Void, Void> task) throws Exception {
    // get waits for the background work. Idling the main looper then runs the completion posted
    // there, so the listener has been called before run returns.
    task.execute().get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Override
  public void onVerificationTaskSuccess(StartVerificationResponse response) {
    System.out.println("Started: uuid " + response.getUuid());
    verificationStorageManager.saveVerificationUUID(response.getUuid());
  }

  @Override
  public void onVerificationTaskError(TwilioException exception) {
    System.out.println("Start failed: " + exception.getMessage() + " (code " + exception.getCode() + ")");
  }

  @Override
  public void onCheckPinTaskSuccess(CheckVerificationResponse response) {
    System.out.println("Checked: " + response.getMessage());
  }

  @Override
  public void onCheckPinTaskError(TwilioException exception) {
    System.out.println("Check failed: " + exception.getMessage() + " (code " + exception.getCode() + ")");
  }
}
