/*
 * Turns the two verification calls into blocking requests through the Retrofit API held by the
 * container. One starts a verification by token and channel, and the other checks a code against a
 * verification's uuid. Both go through execute, which runs the call on the calling thread.
 */
package com.twilio.verification.internal;

import com.authy.commonandroid.external.TwilioException;
import com.twilio.verification.external.Via;
import com.twilio.verification.internal.api.ServerError;
import com.twilio.verification.internal.api.VerificationApiContainer;
import com.twilio.verification.internal.models.CheckVerificationResponse;
import com.twilio.verification.internal.models.StartVerificationResponse;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Returns the body of a successful response. An error response becomes a TwilioException with the
 * server's message and the HTTP status as its code.
 */
public class VerificationApiManager {

  /**
   * Supplies both the API and the converter for error bodies; each call asks it for them again.
   */
  private final VerificationApiContainer verificationApiContainer;

  public VerificationApiManager(VerificationApiContainer verificationApiContainer) {
    this.verificationApiContainer = verificationApiContainer;
  }

  public StartVerificationResponse startVerification(String token, Via via) throws IOException {
    // The channel is sent as its lower-case name, so Via.CALL becomes "call"; Locale.US keeps this
    // from depending on the device locale.
    return execute(verificationApiContainer.getVerificationApi()
        .startVerification(token, via.name().toLowerCase(Locale.US)));
  }

  public CheckVerificationResponse checkVerification(String token, String verificationCode,
                                                     String verificationUUID) throws IOException {
    // The argument order differs from this method's own: uuid first, then token and code.
    return execute(verificationApiContainer.getVerificationApi()
        .checkVerification(verificationUUID, token, verificationCode));
  }

  private <T> T execute(Call<T> call) throws IOException {
    // Blocks until the response arrives; a network failure comes out as IOException and is not
    // caught here.
    Response<T> response = call.execute();
    if (response.isSuccessful()) {
      return response.body();
    }
    // Only non-2xx responses reach this line. For example, a 401 with the message "Verification
    // code is incorrect" becomes a TwilioException carrying that message and code 401.
    ServerError serverError = verificationApiContainer.getErrorConverter().convert(response.errorBody());
    throw new TwilioException(serverError.getMessage(), response.code());
  }
}
