// Stand-in for the maker's common Android library, which no registry serves: only the members
// that this project calls.
package com.authy.commonandroid.internal.crypto.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Creates an RSA key pair on first use and loads the same pair afterwards. The app's private
 * preferences take the place of the device key store; the public key is derived from the private.
 */
public class KeyPairManager {

  static final String KEYS_PREFERENCES_NAME = "common_android_keys";
  private static final String PRIVATE_KEY = "private_key";

  private final KeyPair keyPair;

  public KeyPairManager(Context context) throws GeneralSecurityException {
    SharedPreferences preferences =
        context.getSharedPreferences(KEYS_PREFERENCES_NAME, Context.MODE_PRIVATE);
    String privateKey = preferences.getString(PRIVATE_KEY, null);
    if (privateKey == null) {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      keyPair = generator.generateKeyPair();
      preferences.edit()
          .putString(PRIVATE_KEY, Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP))
          .apply();
    } else {
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      RSAPrivateCrtKey key = (RSAPrivateCrtKey) keyFactory.generatePrivate(
          new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
      keyPair = new KeyPair(
          keyFactory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())), key);
    }
  }

  public KeyPair getKeyPair() {
    return keyPair;
  }

  public static class Builder {

    public static KeyPairManager create(Context context) throws GeneralSecurityException {
      return new KeyPairManager(context);
    }
  }
}
