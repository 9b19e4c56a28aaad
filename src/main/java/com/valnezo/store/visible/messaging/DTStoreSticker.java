/*
 * An immutable pair of the sticker's code and image URL, set once in the constructor and
 * afterwards only read through the getters.
 */
package com.valnezo.store.visible.messaging;

/**
 * A sticker picked in the keyboard: its code and its image URL.
 */
public class DTStoreSticker {
    private final String code;
    private final String url;

    public DTStoreSticker(String code, String url) {
        this.code = code;
        this.url = url;
    }

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
