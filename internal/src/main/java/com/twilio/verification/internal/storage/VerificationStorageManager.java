/*
 * Keeps the verification token encrypted and the verification UUID in plain form, both in one
 * private SharedPreferences file. The constructor sets up the key managers. Every token read or
 * write fetches the secret key from SecretKeyManager and hands it to a TokenStorage that is
 * created on first use over the same preferences file.
 */
package com.twilio.verification.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.authy.commonandroid.external.TwilioException;
import com.authy.commonandroid.internal.crypto.storage.KeyPairManager;
import com.authy.commonandroid.internal.crypto.storage.SecretKeyManager;
import com.authy.commonandroid.internal.crypto.storage.TokenStorage;

import java.security.GeneralSecurityException;

public class VerificationStorageManager {

  private static final String VERIFY_PREFERENCES_NAME = "VERIFY";
  private static final String VERIFICATION_UUID = "verification_uuid";

  private final KeyPairManager keyPairManager;
  private final SecretKeyManager secretKeyManager;
  private final SharedPreferences verifySharedPreferences;
  private TokenStorage tokenStorage;

  /**
   * A GeneralSecurityException from either key manager becomes a TwilioException with code -1, so
   * construction either finishes with all final fields set or throws.
   */
  public VerificationStorageManager(Context context) {
    try {
      keyPairManager = KeyPairManager.Builder.create(context);
      // The secret key manager depends on the key pair manager, so the key pair manager must be
      // created first.
      secretKeyManager = SecretKeyManager.Builder.create(context, keyPairManager);
      verifySharedPreferences = context.getSharedPreferences(VERIFY_PREFERENCES_NAME, Context.MODE_PRIVATE);
    } catch (GeneralSecurityException e) {
      throw new TwilioException("The private and public key pair wasn't generated", -1);
    }
  }

  public void saveToken(String token) {
    // The token is stored under the current secret key, so a read made with a different key would
    // not recover it.
    getTokenStorage().putToken(secretKeyManager.getSecretKey(), token);
  }

  public String getToken() {
    return getTokenStorage().getToken(secretKeyManager.getSecretKey());
  }

  public void saveVerificationUUID(String uuid) {
    // apply() writes to disk asynchronously. A getVerificationUUID call made right after still
    // sees the new value through the in-memory preferences.
    verifySharedPreferences.edit().putString(VERIFICATION_UUID, uuid).apply();
  }

  public String getVerificationUUID() {
    // Returns an empty string when no UUID has been saved.
    return verifySharedPreferences.getString(VERIFICATION_UUID, "");
  }

  /**
   * Created lazily and cached. This is not synchronized, so two threads calling it for the first
   * time at once could each build an instance.
   */
  private TokenStorage getTokenStorage() {
    if (tokenStorage == null) {
      tokenStorage = new TokenStorage(verifySharedPreferences);
    }

    return tokenStorage;
  }

  public void clear() {
    // Only TokenStorage's clear is called here; the UUID key is not removed directly in this
    // method.
    getTokenStorage().clear();
  }
}
