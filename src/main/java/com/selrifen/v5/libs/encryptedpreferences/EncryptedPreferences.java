/*
 * Wraps a private SharedPreferences file with AES/GCM, so each value is kept as encrypted text.
 * The getters decrypt and parse, and EncryptedEditor encrypts before putting. One key, derived
 * once from the password in the constructor, serves both ways, so values read back only under the
 * same password. Booleans are stored as their text.
 */
package com.selrifen.v5.libs.encryptedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are kept encrypted with a password: AES/GCM with the SHA-256 of
 * the password as key, each value stored as Base64(12-byte IV + ciphertext) of its text. Keys stay
 * plain. A value that does not decrypt or parse reads as the default.
 */
public class EncryptedPreferences {
    /**
     * Every instance, whatever its password, uses this one file; entries written under another
     * password read as the default.
     */
    private static final String PREFS_NAME = "encrypted_preferences";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * decrypt takes the IV from the first 12 bytes of the decoded value.
     */
    private static final int IV_LENGTH = 12;
    /**
     * A full 128-bit tag follows the ciphertext; any change to the IV or ciphertext fails
     * decryption.
     */
    private static final int TAG_BITS = 128;

    private final SharedPreferences prefs;
    private final SecretKeySpec key;

    private EncryptedPreferences(Context context, String password) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // A null password throws NullPointerException here, so the Builder needs
            // withEncryptionPassword before build.
            key = new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            // SHA-256 is required of every Java platform, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public String getString(String key, String def) {
        String value = decrypt(prefs.getString(key, null));
        return value != null ? value : def;
    }

    public int getInt(String key, int def) {
        try {
            // A missing or undecryptable value makes decrypt return null, and
            // Integer.parseInt(null) also throws NumberFormatException, so def covers it, as it
            // does for text like "abc".
            return Integer.parseInt(decrypt(prefs.getString(key, null)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(String key, boolean def) {
        String value = decrypt(prefs.getString(key, null));
        // Only the exact texts "true" and "false" count; "TRUE" or a missing value give def.
        if ("true".equals(value)) {
            return true;
        } else if ("false".equals(value)) {
            return false;
        }
        return def;
    }

    public EncryptedEditor edit() {
        // Changes are buffered in the SharedPreferences editor and written only on apply.
        return new EncryptedEditor(prefs.edit());
    }

    private String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV for each write, so the same value stored twice gives different
            // text. GCM must not reuse an IV with one key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            // The layout is IV, then ciphertext with its tag. For example, "true" takes 12 + 4 +
            // 16 = 32 bytes, which is 44 Base64 characters.
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            // NO_WRAP keeps the value on one line and matches the NO_WRAP decode.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the text of a stored value, or null when there is none or it does not decrypt
     * (another password, garbage).
     */
    private String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            // Bad Base64 and values shorter than 12 bytes throw IllegalArgumentException. A wrong
            // key, or altered or too-short ciphertext, fails the tag check with
            // AEADBadTagException. Each of these returns null.
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public static class Builder {
        private final Context context;
        private String password;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withEncryptionPassword(String password) {
            this.password = password;
            return this;
        }

        public EncryptedPreferences build() {
            return new EncryptedPreferences(context, password);
        }
    }

    /**
     * An inner, non-static class, so it reaches the outer instance's key through encrypt.
     */
    public class EncryptedEditor {
        private final SharedPreferences.Editor editor;

        private EncryptedEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public EncryptedEditor putString(String key, String value) {
            // A null value is passed through as null, which SharedPreferences treats as removing
            // the key.
            editor.putString(key, encrypt(value));
            return this;
        }

        public EncryptedEditor putBoolean(String key, boolean value) {
            // Stored as the text "true" or "false", which getBoolean compares against.
            editor.putString(key, encrypt(String.valueOf(value)));
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
