/*
 * Encrypts and decrypts strings with triple DES, turning UTF-8 text into Base64 and back.
 */
package com.valnezo.sdk.codec.tripledes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (CBC, PKCS5 padding) with the SDK's own key; the cipher text travels as one line of
 * Base64.
 */
public class TripleDesUtil {
    private static final byte[] KEY = "vz.store.session.key.v32".getBytes();
    private static final byte[] IV = "vzs3.2.0".getBytes();

    /**
     * Builds a new Cipher for each call, because Cipher objects keep state and are not meant to be
     * shared between threads.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "DESede"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String clear) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(clear.getBytes("UTF-8")),
                Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws Exception {
        // Throws on text that is not Base64 or does not decrypt with this key, for example on bad
        // padding.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)),
                "UTF-8");
    }
}
