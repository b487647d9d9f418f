/*
 * Sends a verification code for checking on a background thread and reports the outcome on the
 * main thread. doInBackground stores either the response or an exception in fields, and
 * onPostExecute reads those fields to call one of two listener callbacks.
 */
package com.twilio.verification.internal.tasks;

import android.os.AsyncTask;

import com.authy.commonandroid.external.TwilioException;
import com.twilio.verification.internal.VerificationApiManager;
import com.twilio.verification.internal.models.CheckVerificationResponse;

import java.io.IOException;

public class CheckPinTask extends AsyncTask<Void, Void, Void> {

  private final String token;
  private final String verificationCode;
  private final String verificationUUID;
  private final VerificationApiManager verificationApiManager;
  private final CheckPinTaskListener checkPinTaskListener;
  private CheckVerificationResponse checkVerificationResponse;
  /**
   * Protected so subclasses can inspect or set the error that onPostExecute reports.
   */
  protected TwilioException exception;

  public CheckPinTask(String token, String verificationCode, String verificationUUID,
                      VerificationApiManager verificationApiManager,
                      CheckPinTaskListener checkPinTaskListener) {
    this.token = token;
    this.verificationCode = verificationCode;
    this.verificationUUID = verificationUUID;
    this.verificationApiManager = verificationApiManager;
    this.checkPinTaskListener = checkPinTaskListener;
  }

  @Override
  protected Void doInBackground(Void... params) {
    try {
      checkVerificationResponse = verificationApiManager.checkVerification(token, verificationCode, verificationUUID);
    } catch (IOException ex) {
      exception = new TwilioException(ex, -5);
    } catch (TwilioException apiException) {
      exception = apiException;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    if (checkPinTaskListener == null) {
      return;
    }

    if(exception != null) {
      checkPinTaskListener.onCheckPinTaskError(exception);
    } else {
      checkPinTaskListener.onCheckPinTaskSuccess(checkVerificationResponse);
    }
  }

  /**
   * Callbacks are invoked on the main thread from onPostExecute.
   */
  public interface CheckPinTaskListener {
    void onCheckPinTaskSuccess(CheckVerificationResponse checkVerificationResponse);
    void onCheckPinTaskError(TwilioException exception);
  }
}
