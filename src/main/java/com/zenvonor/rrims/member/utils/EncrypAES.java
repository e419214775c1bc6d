package com.zenvonor.rrims.member.utils;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with the app's fixed key, for the saved password. The text is Base64 of a random IV
 * followed by the cipher text; "" stays "".
 */
public class EncrypAES {

    private static final SecretKeySpec KEY =
            new SecretKeySpec("rrims-member-key".getBytes(StandardCharsets.UTF_8), "AES");
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * 12 bytes is the standard GCM IV size.
     */
    private static final int IV_LENGTH = 12;

    public String EncryptorString(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV each call, so the same password gives a different text each time. An IV
            // is never reused with the key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // doFinal adds the 128-bit tag after the cipher text. An 8-byte password gives 12 + 8
            // + 16 = 36 bytes, which is 48 Base64 characters.
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array(),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Failing to encrypt is unexpected here, so it is thrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives "" for "" and for text that does not decrypt, so the member logs in by hand.
     */
    public String DecryptorString(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] all = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read back from the first 12 bytes.
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, all, 0, IV_LENGTH));
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
