/*
 * Mutable progress record of one package download. DownloadManager updates the live task and hands
 * listeners copies of it.
 */
package com.ixdetec.bqmmsdk.download.task;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

/**
 * One package download: its state and how much of it has arrived.
 */
public class DownloadTask {
    public enum State {
        DOWNLOADING, DONE, FAIL
    }

    /**
     * Public, and written directly by DownloadManager.finish; starts as DOWNLOADING.
     */
    public State state = State.DOWNLOADING;
    private final EmojiPackage emojiPackage;
    private float downloadedSize;
    /**
     * Stays 0 until the emoji list arrives, and stays 0 for an empty package. Dividing 0 by 0 in
     * float gives NaN.
     */
    private float totalSize;

    public DownloadTask(EmojiPackage emojiPackage) {
        this.emojiPackage = emojiPackage;
    }

    public EmojiPackage getEmojiPackage() {
        return emojiPackage;
    }

    /**
     * Sizes are floats, so the screens' downloaded / total division gives the fraction.
     */
    public float getDownloadedSize() {
        return downloadedSize;
    }

    public float getTotalSize() {
        return totalSize;
    }

    public void setProgress(float downloadedSize, float totalSize) {
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }
}
