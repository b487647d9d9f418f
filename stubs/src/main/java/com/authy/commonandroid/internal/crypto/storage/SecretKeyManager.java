// Stand-in for the maker's common Android library, which no registry serves: only the members
// that this project calls.
package com.authy.commonandroid.internal.crypto.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Creates an AES key once and keeps it wrapped by the key pair's public key; later loads unwrap
 * it with the private key.
 */
public class SecretKeyManager {

  private static final String WRAPPED_SECRET_KEY = "wrapped_secret_key";

  private final SecretKey secretKey;

  public SecretKeyManager(Context context, KeyPair keyPair) throws GeneralSecurityException {
    SharedPreferences preferences = context.getSharedPreferences(
        KeyPairManager.KEYS_PREFERENCES_NAME, Context.MODE_PRIVATE);
    String wrapped = preferences.getString(WRAPPED_SECRET_KEY, null);
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    if (wrapped != null) {
      cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
      secretKey = (SecretKey) cipher.unwrap(Base64.decode(wrapped, Base64.NO_WRAP), "AES", Cipher.SECRET_KEY);
    } else {
      KeyGenerator generator = KeyGenerator.getInstance("AES");
      generator.init(256);
      secretKey = generator.generateKey();
      cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
      preferences.edit()
          .putString(WRAPPED_SECRET_KEY, Base64.encodeToString(cipher.wrap(secretKey), Base64.NO_WRAP))
          .apply();
    }
  }

  public SecretKey getSecretKey() {
    return secretKey;
  }

  public static class Builder {

    public static SecretKeyManager create(Context context, KeyPairManager keyPairManager)
        throws GeneralSecurityException {
      return new SecretKeyManager(context, keyPairManager.getKeyPair());
    }
  }
}
