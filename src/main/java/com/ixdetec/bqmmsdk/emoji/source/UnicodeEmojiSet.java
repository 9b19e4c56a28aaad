/*
 * A static array the app can replace. codePoint and text convert each element between its Integer
 * and String forms.
 */
package com.ixdetec.bqmmsdk.emoji.source;

/**
 * The unicode emojis the keyboard's unicode tab shows, in order. Each is a code point (an
 * Integer) or the emoji's text (a String).
 */
public class UnicodeEmojiSet {
    private static Object[] unicodes = new Object[0];

    public static void setUnicodes(Object[] unicodes) {
        UnicodeEmojiSet.unicodes = unicodes;
    }

    public static Object[] getUnicodes() {
        return unicodes;
    }

    public static int codePoint(Object unicode) {
        // For a String only the first code point counts, and an empty String throws.
        return unicode instanceof Integer ? (Integer) unicode : unicode.toString().codePointAt(0);
    }

    public static String text(Object unicode) {
        // An Integer goes through Character.toChars, so a code point above 0xFFFF becomes a
        // two-char surrogate pair.
        return unicode instanceof Integer ? new String(Character.toChars((Integer) unicode)) : unicode.toString();
    }
}
