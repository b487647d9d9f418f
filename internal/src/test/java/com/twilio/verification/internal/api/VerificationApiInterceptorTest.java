/*
 * Checks two rules of the User-Agent that VerificationApiInterceptor adds. "Mobile" appears only
 * while the telephony service reports a phone type. A User-Agent already on the request stays, and
 * the interceptor's value is added after it.
 */
package com.twilio.verification.internal.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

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

  /**
   * Shared prefix of library name, version, revision and the device fields Robolectric reports;
   * each assertion appends the rest.
   */
  private static final String AGENT = "twilio-verification 1.0.9 rv:21 (robolectric robolectric";

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void namesTheDeviceMobileOnlyWhileItHasAPhoneRadio() throws IOException {
    Request request = new Request.Builder().url("http://localhost/").build();
    // The default telephony state reports a phone, so the agent ends in " Mobile; Android 15;
    // en_US)".
    assertEquals(Arrays.asList(AGENT + " Mobile; Android 15; en_US)"), sentUserAgents(request));

    // With PHONE_TYPE_NONE, " Mobile" is dropped and "; Android" follows the device fields
    // directly.
    shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
        .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
    assertEquals(Arrays.asList(AGENT + "; Android 15; en_US)"), sentUserAgents(request));
  }

  @Test
  public void keepsAUserAgentAlreadyOnTheRequest() throws IOException {
    Request request = new Request.Builder().url("http://localhost/").header("User-Agent", "app/2").build();
    // Two values rather than a replacement: the app's own first, then the one the interceptor
    // added.
    assertEquals(Arrays.asList("app/2", AGENT + " Mobile; Android 15; en_US)"), sentUserAgents(request));
  }

  // Sends request through the interceptor and answers it in place of the network.
  private List<String> sentUserAgents(Request request) throws IOException {
    // One-element array so the lambda can hand back the request it saw.
    Request[] sent = new Request[1];
    OkHttpClient client = new OkHttpClient.Builder()
        .addInterceptor(new VerificationApiInterceptor(context))
        .addInterceptor(chain -> {
          sent[0] = chain.request();
          return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1).code(204)
              .message("No Content").body(ResponseBody.create(null, new byte[0])).build();
        })
        .build();
    client.newCall(request).execute().close();
    // headers, unlike header, returns every value in order, which the second test needs.
    return sent[0].headers("User-Agent");
  }
}
