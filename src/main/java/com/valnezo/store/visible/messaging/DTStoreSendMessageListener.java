/*
 * One method per kind of pick: a store sticker with its code and URL, or an SDK image.
 */
package com.valnezo.store.visible.messaging;

import com.valnezo.sdk.model.DTImage;

/**
 * Receives the sticker or GIF the user picked, to send as a message.
 */
public interface DTStoreSendMessageListener {
    void onSendSticker(DTStoreSticker sticker);

    void onSendDTImage(DTImage image);
}
