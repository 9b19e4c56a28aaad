/*
 * Builds a minimal chat screen for the store. It configures the store with app credentials and a
 * user, then stacks a text box over a hidden sticker keyboard. Both are registered with
 * ValnezoStore together with a listener for what the user sends. Configuration comes before any
 * store view is created, and the keyboard and text box are handed over only after the listener is
 * set. ExampleRun drives this screen and reads the lines the listener prints.
 */
package com.valnezo.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;

/**
 * A chat screen as an app writes it: a text box and the sticker keyboard, handed to the store,
 * and a listener that prints each sticker and GIF the user sends.
 */
public class ExampleActivity extends FragmentActivity {
    DTStoreEditView editView;
    DTStoreKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValnezoStore.initConfig(this, "demo-app", "demo-secret");
        ValnezoStore.setUserInfo("alice", "Alice", DTGender.FEMALE, null, null, null, null);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        editView = new DTStoreEditView(this);
        // The keyboard takes the support FragmentManager, which FragmentActivity supplies.
        keyboard = new DTStoreKeyboard(this, getSupportFragmentManager());
        layout.addView(editView);
        // Hidden until the user opens it, as chat apps do with their emoji panel.
        keyboard.setVisibility(View.GONE);
        layout.addView(keyboard);
        setContentView(layout);

        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            @Override
            public void onSendSticker(DTStoreSticker sticker) {
                // ExampleRun's sticker tap ends here; the code and URL printed are the ones the
                // keyboard passed.
                System.out.println("received sticker " + sticker.getCode() + " " + sticker.getUrl());
            }

            @Override
            public void onSendDTImage(DTImage image) {
                System.out.println("received GIF " + image.id + " " + image.url);
            }
        });
        ValnezoStore.setKeyboard(keyboard);
        ValnezoStore.setEditText(editView);
        // Typing into editView makes matching GIFs appear in a popup; ExampleRun waits for that
        // popup after it sets the text.
        ValnezoStore.setupSearchPopupAboveView(editView, editView);
    }
}
