/*
 * Derives both the AES key and the IV from one SHA-256 hash of the key text, and encrypts UTF-8
 * text with CBC and PKCS5 padding. The result is stored as single-line Base64, and decrypt
 * reverses each step in the opposite order.
 */
package com.crypto.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the saved passwords: AES under a key and IV derived from the given key
 * text, kept as Base64. The same text always gives the same result, so a saved password can be
 * looked up by its encrypted form.
 */
public final class PasswordCrypto {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private PasswordCrypto() {
    }

    public static String encrypt(String key, String text) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) {
        return new String(run(Cipher.DECRYPT_MODE, key, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, String key, byte[] input) {
        try {
            // SHA-256 yields 32 bytes: bytes 0 to 15 become the 128-bit AES key and bytes 16 to 31
            // the IV, so key text of any length fits.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Cipher failures, including bad padding from a wrong key or altered text, come out as
            // an unchecked IllegalArgumentException, the same type Base64.decode throws on
            // malformed input.
            throw new IllegalArgumentException(e);
        }
    }
}
