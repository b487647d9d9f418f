/*
 * Runs VerificationTask and CheckPinTask against a fresh VerificationServer, with a new one for
 * each test. The class is the listener for both tasks. Each callback stores its argument in
 * received, and run returns that, so a test casts it to the response or TwilioException it
 * expects. The tests cover a started verification, a refused token, an unreachable server, and
 * checks with the sent code and a wrong one.
 */
package com.twilio.verification.internal.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.authy.commonandroid.external.TwilioException;
import com.twilio.verification.external.Via;
import com.twilio.verification.internal.VerificationApiManager;
import com.twilio.verification.internal.api.VerificationApiContainer;
import com.twilio.verification.internal.models.CheckVerificationResponse;
import com.twilio.verification.internal.models.StartVerificationResponse;
import com.twilio.verification.internal.storage.VerificationStorageManager;
import com.twilio.verification.stubs.VerificationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerificationTasksTest implements VerificationTask.VerificationTaskListener,
    CheckPinTask.CheckPinTaskListener {

  private final Context context = RuntimeEnvironment.getApplication();
  private VerificationServer server;
  private VerificationStorageManager storage;
  /**
   * The last value a listener delivered; run clears it first so a value from an earlier task can't
   * pass for the new one.
   */
  private Object received;

  @Before
  public void setUp() throws Exception {
    // Port 0 means any free loopback port.
    server = new VerificationServer(0);
    storage = new VerificationStorageManager(context);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void startDeliversTheUuidAndKeepsTheToken() throws Exception {
    StartVerificationResponse response = (StartVerificationResponse) start("token-1");

    // A non-null sent code shows the server holds a verification under the returned uuid.
    assertNotNull(server.getSentCode(response.getUuid()));
    assertEquals("token-1", storage.getToken());
  }

  @Test
  public void startReportsServerErrorsAndAnUnreachableServer() throws Exception {
    // The server refuses an empty token with 401 and this message.
    TwilioException refused = (TwilioException) start("");
    assertEquals("Authentication token is missing", refused.getMessage());
    assertEquals(401, refused.getCode());
    // Reads "" rather than null, so the empty token was stored even though start was refused.
    assertEquals("", storage.getToken());

    // With the server stopped the request cannot connect, and the task reports a TwilioException
    // with code -5.
    server.stop();
    assertEquals(-5, ((TwilioException) start("token-1")).getCode());
  }

  @Test
  public void checkAcceptsOnlyTheSentCode() throws Exception {
    String uuid = ((StartVerificationResponse) start("token-1")).getUuid();

    // getSentCode gives the code the server generated, as a phone would have received it.
    CheckVerificationResponse accepted = (CheckVerificationResponse) check(uuid, server.getSentCode(uuid));
    assertEquals("Verification code is correct", accepted.getMessage());

    // The token matches, so the server reaches the code comparison and answers 401.
    TwilioException refused = (TwilioException) check(uuid, "wrong");
    assertEquals("Verification code is incorrect", refused.getMessage());
    assertEquals(401, refused.getCode());
  }

  private Object start(String token) throws Exception {
    // Always Via.SMS; the server accepts only "sms" and "call".
    return run(new VerificationTask(token, Via.SMS, apiManager(), storage, this));
  }

  private Object check(String uuid, String code) throws Exception {
    // Uses the token kept in storage by the start task that ran before.
    return run(new CheckPinTask(storage.getToken(), code, uuid, apiManager(), this));
  }

  private VerificationApiManager apiManager() {
    // A new manager for each task, all on the same server URL; after stop, that URL no longer
    // answers.
    return new VerificationApiManager(new VerificationApiContainer(server.getUrl(), context));
  }

  private Object run(AsyncTask<Void, Void, Void> task) throws Exception {
    received = null;
    // get waits for the background work, and idling the main looper runs the listener callback, so
    // received is set before it is returned.
    task.execute().get();
    shadowOf(Looper.getMainLooper()).idle();
    return received;
  }

  @Override
  public void onVerificationTaskSuccess(StartVerificationResponse response) {
    received = response;
  }

  @Override
  public void onVerificationTaskError(TwilioException exception) {
    received = exception;
  }

  @Override
  public void onCheckPinTaskSuccess(CheckVerificationResponse response) {
    received = response;
  }

  @Override
  public void onCheckPinTaskError(TwilioException exception) {
    received = exception;
  }
}
