/*
 * One-method listener given the tapped sticker's code and image URL.
 */
package com.ixdetec.bqmmsdk.core;

/**
 * Hears the sticker the user taps in the keyboard.
 */
public interface EmojiListener {
    void onEmojiSelected(String emojiCode, String emojiUrl);
}
