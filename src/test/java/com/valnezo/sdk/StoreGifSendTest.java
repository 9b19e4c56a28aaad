package com.valnezo.sdk;

import static org.junit.Assert.assertEquals;

import com.valnezo.TestSupport;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The GIF popup hands the pick to the image listener the store set at init.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreGifSendTest {

    @Test
    public void aGifPickedInThePopupReachesTheApp() throws Exception {
        TestSupport.initSdk();
        final String[] sent = new String[1];
        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            @Override
            public void onSendSticker(DTStoreSticker sticker) {
            }

            @Override
            public void onSendDTImage(DTImage image) {
                sent[0] = image.id;
            }
        });
        ValnezoSdkCore.imageListener.onImageSelected(new DTImage("gf01", "u", 64, 64, "purple circle"));
        assertEquals("gf01", sent[0]);
    }
}
