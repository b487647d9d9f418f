/*
 * Adds a User-Agent header to each outgoing OkHttp request, built from the device brand and model
 * (fixed when the interceptor is constructed), the Android release and the default locale.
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
     * Placeholders in order: two fixed literals, device model, Android release, locale.
     */
    private static String USER_AGENT_FORMAT = "twilio-verification %s rv:%s (%s; Android %s; %s)";
    private String deviceModel;

    public VerificationApiInterceptor(Context context) {
        // Example: manufacturer "Acme" and model "X1" give "Acme X1 Mobile" on a device with a
        // phone radio, and "Acme X1" on one without.
        deviceModel = isTablet(context) ? getBrandModel() : getBrandModel() + " Mobile";
    }

    // Devices without a telephony radio are treated as tablets.
    private static boolean isTablet(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        // Headers.Builder.add appends, so a User-Agent already on the request is kept alongside
        // this one rather than replaced.
        final Headers headers = original.headers().newBuilder()
                .add("User-Agent", getUserAgent())
                .build();

        Request request = original.newBuilder()
                .headers(headers)
                .build();

        return chain.proceed(request);
    }

    private String getUserAgent() {
        // The locale is read on every call, so a locale change shows up in later requests.
        return String.format(
                USER_AGENT_FORMAT,
                "1.0.8",
                Integer.toString(20),
                deviceModel,
                Build.VERSION.RELEASE,
                Locale.getDefault().toString());
    }

    private String getBrandModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
