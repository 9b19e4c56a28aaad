/*
 * Callback through which a page hands freshly loaded emojis back, keyed by package id.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Hears the emojis a keyboard page loaded, so a rebuilt page need not load them again.
 */
public interface EmojiDataListener {
    void onInitFaceData(String packageId, List<Emoji> emojiList);

    void onInitPreloadData(String packageId, List<Emoji> emojiList);
}
