/*
 * Checks the User-Agent header that VerificationApiInterceptor puts on an outgoing request. It
 * runs a request through an OkHttp client whose second interceptor records what the first one
 * passed on and answers in place of the network.
 */
package com.twilio.verification.internal.api;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerificationApiInterceptorTest {

    @Test
    public void userAgentGivesVersion108Revision20() throws IOException {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the recorded request back.
        Request[] sent = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new VerificationApiInterceptor(RuntimeEnvironment.getApplication()))
                .addInterceptor(chain -> {
                    // Interceptors run in the order they were added, so this sees the request
                    // after VerificationApiInterceptor has changed it.
                    sent[0] = chain.request();
                    // Returning a response without calling chain.proceed keeps the call off the
                    // network.
                    return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1).code(204)
                            .message("No Content").body(ResponseBody.create(null, new byte[0])).build();
                })
                .build();
        // By the time execute returns, sent[0] has been set; close releases the response.
        client.newCall(new Request.Builder().url("http://localhost/").build()).execute().close();

        // Library version and revision, then the device fields, Android release and locale that
        // Robolectric reports.
        assertEquals("twilio-verification 1.0.8 rv:20 (robolectric robolectric Mobile; Android 15; en_US)",
                sent[0].header("User-Agent"));
    }
}
