/*
 * The list starts empty and is returned as is, so callers fill it by adding to it.
 */
package com.ixdetec.bqmmsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages the store's banner shows; never null.
 */
public class AdBannerInfoBean {
    private final List<EmojiPackage> emojiPackages = new ArrayList<>();

    public List<EmojiPackage> getEmojiPackages() {
        return emojiPackages;
    }
}
