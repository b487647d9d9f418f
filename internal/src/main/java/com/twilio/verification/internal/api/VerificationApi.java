/*
 * Declares the two HTTP calls of a verification flow. The start call returns data that includes an
 * identifier, and the check call puts that identifier in its path. The token travels in the form
 * body on start and in the query string on check.
 */
package com.twilio.verification.internal.api;

import com.twilio.verification.internal.models.CheckVerificationResponse;
import com.twilio.verification.internal.models.StartVerificationResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VerificationApi {

  @POST("/json/sdk/verification/start")
  @FormUrlEncoded
  Call<StartVerificationResponse> startVerification(@Field("authentication_token") String token,
                                                    @Field("via") String via);

  /**
   * Retrofit URL-encodes the uuid value before putting it in the path.
   */
  @GET("/json/sdk/verification/{uuid}/check")
  Call<CheckVerificationResponse> checkVerification(@Path("uuid") String uuid,
                                                    @Query("authentication_token") String token,
                                                    @Query("verification_code") String verificationCode);
}
