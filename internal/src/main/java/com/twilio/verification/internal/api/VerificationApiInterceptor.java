/*
 * An OkHttp interceptor that gives each outgoing request a User-Agent header. The device part of
 * the header is worked out once, in the constructor, from the telephony service. The OS release
 * and default locale are read again on every request.
 */
package com.twilio.verification.internal.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class VerificationApiInterceptor implements Interceptor {

  /**
   * The five placeholders are filled in order by getUserAgent.
   */
  private static String USER_AGENT_FORMAT = "twilio-verification %s rv:%s (%s; Android %s; %s)";

  private String deviceModel;

  public VerificationApiInterceptor(Context context) {
    // A device without a phone radio counts as a tablet. For example, brand "Acme" and model "X1"
    // give "Acme X1" on a tablet and "Acme X1 Mobile" otherwise.
    deviceModel = isTablet(context) ? getBrandModel() : getBrandModel() + " Mobile";
  }

  private static boolean isTablet(Context context) {
    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    return telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();

    // Headers are immutable, so the copy built here replaces the request's header set.
    // Headers.Builder.add appends rather than replaces.
    Headers headers = request.headers().newBuilder()
            .add("User-Agent", getUserAgent())
            .build();

    request = request.newBuilder().headers(headers).build();
    return chain.proceed(request);
  }

  private String getUserAgent() {
    // The first two placeholders take fixed literals. The locale is read at call time, so a locale
    // change shows up on the next request.
    return String.format(USER_AGENT_FORMAT, "1.0.9", Integer.toString(21),
            deviceModel,  Build.VERSION.RELEASE, Locale.getDefault().toString());
  }

  private String getBrandModel() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }
}
