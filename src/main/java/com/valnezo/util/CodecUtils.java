/*
 * Static helpers that convert between hex, Base64 and strings, and compute lowercase hex MD5 and
 * SHA-1 digests of a string's bytes.
 */
package com.valnezo.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

public class CodecUtils {
    /**
     * Two hex digits make one byte, e.g. "1f" gives 0x1F = 31. A non-hex character returns null.
     * An odd length overruns charAt at the last digit, and the caught exception returns null. A
     * null string throws before the try.
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        try {
            int j = 0;
            for (int i = 0; i < len; i += 2) {
                int a = Character.digit(s.charAt(i), 16);
                int b = Character.digit(s.charAt(i + 1), 16);
                if (a == -1 || b == -1) return null;
                data[j++] = (byte) ((a << 4) + b);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String base64Encode(String str) {
        // Null or empty input gives "". Other strings are encoded from their default-charset
        // bytes, without line breaks.
        if (TextUtils.isEmpty(str)) return "";
        return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
    }
    
    public static String base64Decode(String str) {
        return new String(Base64.decode(str, Base64.DEFAULT));
    }

    public static String md5(String str) {
        return digest(str, "MD5");
    }

    public static String sha1(String str) {
        return digest(str, "SHA-1");
    }

    /**
     * Exceptions such as an unknown algorithm name or a null string are rethrown unchecked.
     */
    private static String digest(String str, String algorithmStr) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance(algorithmStr);
            algorithm.reset();
            algorithm.update(str.getBytes());
            byte[] messageDigest = algorithm.digest();
            int count = messageDigest.length;
            // Each byte becomes two hex characters, so MD5's 16 bytes give 32 characters and
            // SHA-1's 20 give 40.
            StringBuilder hexString = new StringBuilder(count << 1);
            for (byte aMessageDigest : messageDigest) {
                // High nibble first, e.g. byte 0xA3 gives "a" then "3".
                hexString.append(Character.forDigit((aMessageDigest & 0xF0) >> 4, 16));
                hexString.append(Character.forDigit(aMessageDigest & 0x0F, 16));
            }
            return hexString.toString();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens at runtime. The RuntimeException return
        // type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
