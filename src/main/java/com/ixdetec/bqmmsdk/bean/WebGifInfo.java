/*
 * Immutable record of one web_gifs row, built by EventStore.queryWebGifs. All three fields are
 * final and set only in the constructor.
 */
package com.ixdetec.bqmmsdk.bean;

/**
 * A web-sticker GIF kept in the cache: its package, its guid and how many frame files it has.
 */
public class WebGifInfo {
    private final String packageGuid;
    private final String gifGuid;
    /**
     * Number of frame files, copied from the frame_count column.
     */
    private final int gifFrameCount;

    public WebGifInfo(String packageGuid, String gifGuid, int gifFrameCount) {
        this.packageGuid = packageGuid;
        this.gifGuid = gifGuid;
        this.gifFrameCount = gifFrameCount;
    }

    public String getPackageGuid() {
        return packageGuid;
    }

    public String getGifGuid() {
        return gifGuid;
    }

    public int getGifFrameCount() {
        return gifFrameCount;
    }
}
