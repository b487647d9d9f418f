/*
 * Starts a verification on a background thread and reports the response or error to a listener on
 * the main thread. The JWT is saved through VerificationStorageManager before the start request is
 * sent, so later steps that read the stored token can use it. The outcome passes from
 * doInBackground to onPostExecute through the response and exception fields.
 */
package com.twilio.verification.internal.tasks;

import android.os.AsyncTask;

import com.authy.commonandroid.external.TwilioException;
import com.twilio.verification.external.Via;
import com.twilio.verification.internal.VerificationApiManager;
import com.twilio.verification.internal.models.StartVerificationResponse;
import com.twilio.verification.internal.storage.VerificationStorageManager;

import java.io.IOException;

public class VerificationTask extends AsyncTask<Void, Void, Void> {

  private final String jwtToken;
  private final Via via;
  private final VerificationApiManager verificationApiManager;
  private final VerificationStorageManager verificationStorageManager;
  private final VerificationTaskListener verificationTaskListener;
  private StartVerificationResponse startVerificationResponse;
  /**
   * Protected so subclasses can inspect or set the error that onPostExecute reports.
   */
  protected TwilioException exception;

  public VerificationTask(String jwtToken, Via via, VerificationApiManager verificationApiManager,
                          VerificationStorageManager verificationStorageManager,
                          VerificationTaskListener verificationTaskListener) {
    this.jwtToken = jwtToken;
    this.via = via;
    this.verificationApiManager = verificationApiManager;
    this.verificationStorageManager = verificationStorageManager;
    this.verificationTaskListener = verificationTaskListener;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      // Saving happens first, so the token stays stored even if the start request then fails. If
      // saving throws a TwilioException, the request is never sent.
      verificationStorageManager.saveToken(jwtToken);

      startVerificationResponse = verificationApiManager.startVerification(jwtToken, via);
    } catch (IOException ex) {
      // Network failures are wrapped with code -5, as in CheckPinTask. Exceptions of other types
      // are not caught here.
      exception = new TwilioException(ex, -5);
    } catch (TwilioException apiException) {
      exception = apiException;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    if (verificationTaskListener == null) {
      return;
    }

    if(exception != null) {
      verificationTaskListener.onVerificationTaskError(exception);
    } else {
      verificationTaskListener.onVerificationTaskSuccess(startVerificationResponse);
    }
  }

  /**
   * Both callbacks run on the main thread.
   */
  public interface VerificationTaskListener {
    void onVerificationTaskSuccess(StartVerificationResponse startVerificationResponse);
    void onVerificationTaskError(TwilioException exception);
  }
}
