/*
 * Builds one Retrofit client for a given base URL and exposes the generated VerificationApi
 * together with a Gson converter for error bodies. Every request goes through
 * VerificationApiInterceptor, which adds the User-Agent header.
 */
package com.twilio.verification.internal.api;

import android.content.Context;

import java.lang.annotation.Annotation;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VerificationApiContainer {

  private final VerificationApi verificationApi;
  private final Converter<ResponseBody, ServerError> errorConverter;

  /**
   * The environment string becomes the Retrofit base URL. Retrofit rejects a malformed URL and
   * requires one that ends in a slash.
   */
  public VerificationApiContainer(String environment, Context context) {
    OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .addInterceptor(new VerificationApiInterceptor(context))
        .build();

    Retrofit retrofitAdapter = new Retrofit.Builder()
        .baseUrl(environment)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build();

    // This converter comes from the same Retrofit instance as the API, so error bodies are parsed
    // by the same Gson setup into ServerError. The empty annotation array means no qualifier is
    // applied when the converter is chosen.
    this.errorConverter = retrofitAdapter.responseBodyConverter(ServerError.class, new Annotation[0]);
    this.verificationApi = retrofitAdapter.create(VerificationApi.class);
  }

  public VerificationApi getVerificationApi() {
    return verificationApi;
  }

  public Converter<ResponseBody, ServerError> getErrorConverter() {
    return errorConverter;
  }
}
