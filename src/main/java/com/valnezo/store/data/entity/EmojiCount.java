package com.valnezo.store.data.entity;

/**
 * How many packages are new in the store, and the store version that count belongs to.
 */
public class EmojiCount {
    private int newEmojiCount;
    private String newEmojiCountTimestamp;

    public void setNewEmojiCount(int newEmojiCount) {
        this.newEmojiCount = newEmojiCount;
    }

    public void setNewEmojiCountTimestamp(String newEmojiCountTimestamp) {
        this.newEmojiCountTimestamp = newEmojiCountTimestamp;
    }

    public int getNewCount() {
        return newEmojiCount;
    }

    public String getVersion() {
        return newEmojiCountTimestamp;
    }
}
