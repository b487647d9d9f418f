// Stand-in for the maker's common Android library, which no registry serves: only the members
// that this project calls.
package com.authy.commonandroid.internal.crypto.storage;

import android.content.SharedPreferences;
import android.util.Base64;

import com.authy.commonandroid.external.TwilioException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps one token AES-encrypted in the preferences it is handed, never in plain text; getToken
 * gives null when none is kept. A cipher failure becomes a TwilioException with code -1.
 */
public class TokenStorage {

  private static final String TOKEN = "token";
  private static final String IV = "token_iv";
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";

  private final SecretKey secretKey;
  private final SharedPreferences preferences;

  public TokenStorage(SharedPreferences preferences) {
    this(null, preferences);
  }

  public TokenStorage(SecretKey secretKey, SharedPreferences preferences) {
    this.secretKey = secretKey;
    this.preferences = preferences;
  }

  public void putToken(String token) {
    putToken(secretKey, token);
  }

  public String getToken() {
    return getToken(secretKey);
  }

  public void putToken(SecretKey secretKey, String token) {
    try {
      // The cipher draws a new random IV for each token.
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, secretKey);
      byte[] encrypted = cipher.doFinal(token.getBytes(StandardCharsets.UTF_8));
      preferences.edit()
          .putString(IV, Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP))
          .putString(TOKEN, Base64.encodeToString(encrypted, Base64.NO_WRAP))
          .apply();
    } catch (GeneralSecurityException e) {
      throw new TwilioException(e, -1);
    }
  }

  public String getToken(SecretKey secretKey) {
    String encrypted = preferences.getString(TOKEN, null);
    if (encrypted == null) {
      return null;
    }
    try {
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      byte[] iv = Base64.decode(preferences.getString(IV, ""), Base64.NO_WRAP);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
      return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    } catch (GeneralSecurityException e) {
      throw new TwilioException(e, -1);
    }
  }

  // Empties the preferences this storage was handed: the token and all else kept there.
  public void clear() {
    preferences.edit().clear().apply();
  }
}
