/*
 * Checks that VerificationStorageManager keeps the token and uuid across instances on one context.
 * It also checks that the token never shows in plain text in the VERIFY preferences, and that
 * clear on one instance empties what another reads.
 */
package com.twilio.verification.internal.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerificationStorageManagerTest {

  @Test
  public void keepsTokenEncryptedAndUuidForANewManagerUntilCleared() {
    Context context = RuntimeEnvironment.getApplication();
    VerificationStorageManager storage = new VerificationStorageManager(context);
    // An unset uuid reads as an empty string, not null.
    assertEquals("", storage.getVerificationUUID());
    storage.saveToken("token-123");
    storage.saveVerificationUUID("uuid-1");

    VerificationStorageManager reloaded = new VerificationStorageManager(context);
    assertEquals("token-123", reloaded.getToken());
    assertEquals("uuid-1", reloaded.getVerificationUUID());
    // Scans every value kept under VERIFY; the token must not appear as written.
    assertFalse(context.getSharedPreferences("VERIFY", Context.MODE_PRIVATE).getAll().toString()
        .contains("token-123"));

    reloaded.clear();
    // Read through the first instance: it sees the cleared state too, with the token as null and
    // the uuid as "".
    assertNull(storage.getToken());
    assertEquals("", storage.getVerificationUUID());
  }
}
