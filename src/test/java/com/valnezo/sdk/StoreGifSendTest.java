/*
 * Checks that a GIF tapped in the store popup reaches DTStoreSendMessageListener.onSendDTImage,
 * both before and after ValnezoStore.destroy. pickFirstGif sets a fresh listener, opens the popup
 * on the activity, waits for its cells, taps the first one and waits for the id to arrive. The
 * second call runs after destroy and an idle main looper, so showing the popup and delivering to
 * the listener must work again on a store that was destroyed.
 */
package com.valnezo.sdk;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupWindow;

import com.valnezo.TestSupport;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.ui.view.ItemContainer;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A GIF picked in the popup reaches the app's listener, also after the store was destroyed and
 * the app set its listener again.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreGifSendTest {

    private static String pickFirstGif(FragmentActivity activity) throws Exception {
        // A one-element array, so that the anonymous listener can hand back the id.
        final String[] sent = new String[1];
        // The listener is set on every call, as an app does again after destroy.
        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            @Override
            public void onSendSticker(DTStoreSticker sticker) {
            }

            @Override
            public void onSendDTImage(DTImage image) {
                sent[0] = image.id;
            }
        });
        ValnezoStore.showValnezoPopup(activity);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ItemContainer container = (ItemContainer) window.getContentView();
        await(() -> container.getChildCount() > 0);
        container.getChildAt(0).performClick();
        // The id may reach the listener after the click returns, so the test waits for it.
        await(() -> sent[0] != null);
        return sent[0];
    }

    @Test
    public void aGifPickedInThePopupReachesTheApp() throws Exception {
        TestSupport.initSdk();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertEquals("gf01", pickFirstGif(activity));
        ValnezoStore.destroy();
        // Idling lets the tasks posted by destroy run before the popup is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gf01", pickFirstGif(activity));
    }
}
