/*
 * Stores a verification token and a verification UUID in a private shared-preferences file named
 * VERIFY. The constructor builds a key pair manager and, from its key pair, a secret key manager.
 * Token calls go through a token storage built from that secret key and the same preferences,
 * while the UUID is written straight into the preferences.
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

    public static final String VERIFICATION_UUID = "verification_uuid";
    private static final String VERIFY_PREFERENCES_NAME = "VERIFY";

    private final KeyPairManager keyPairManager;
    private final SecretKeyManager secretKeyManager;
    private final SharedPreferences verifySharedPreferences;

    private TokenStorage tokenStorage;

    public VerificationStorageManager(Context context) {
        try {
            this.keyPairManager = new KeyPairManager(context);
            this.secretKeyManager = new SecretKeyManager(context, this.keyPairManager.getKeyPair());
            this.verifySharedPreferences = context.getSharedPreferences(VERIFY_PREFERENCES_NAME, Context.MODE_PRIVATE);
        } catch (GeneralSecurityException e) {
            // Any key failure during construction surfaces as an unchecked exception with code -1,
            // so callers never receive a half-built manager.
            throw new TwilioException("The private and public key pair wasn't generated", -1);
        }
    }

    public void saveToken(String token) {
        this.getTokenStorage().putToken(token);
    }

    public String getToken() {
        return getTokenStorage().getToken();
    }

    public void saveVerificationUUID(String uuid) {
        // apply updates memory at once and writes to disk in the background.
        this.verifySharedPreferences.edit().putString(VERIFICATION_UUID, uuid).apply();
    }

    public String getVerificationUUID() {
        // Returns an empty string, not null, when no UUID was saved.
        return this.verifySharedPreferences.getString(VERIFICATION_UUID, "");
    }

    private TokenStorage getTokenStorage() {
        // Built on first token access, so the secret key is fetched only then.
        if (this.tokenStorage == null) {
            this.tokenStorage = new TokenStorage(this.secretKeyManager.getSecretKey(), this.verifySharedPreferences);
        }

        return this.tokenStorage;
    }

    public void clear() {
        this.getTokenStorage().clear();
    }
}
