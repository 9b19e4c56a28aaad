/*
 * Routes keyboard taps through the store manager: stickers go to its emoji listener, and unicode
 * text and deletions go to its edit view. Each call does nothing while its target is null.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.view.KeyEvent;

import com.ixdetec.bqmmsdk.core.EmojiListener;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.valnezo.store.widget.DTStoreEditView;

/**
 * Where the keyboard's taps go: a sticker to the store's emoji listener, a unicode emoji or the
 * delete key to the edit view.
 */
public class KeyboardListener {
    private final StoreManager manager;

    public KeyboardListener(StoreManager manager) {
        this.manager = manager;
    }

    public void onEmojiClick(String code, String url) {
        EmojiListener listener = manager.getListener();
        if (listener != null) {
            listener.onEmojiSelected(code, url);
        }
    }

    /**
     * Replaces the edit view's selection with the emoji.
     */
    public void onUnicodeEmojiClick(String text) {
        DTStoreEditView editView = manager.getEditView();
        if (editView != null) {
            // A selection index of -1, meaning none, is clamped to 0, and min and max allow a
            // selection made backwards: start 5 and end 2 replace the range 2 to 5.
            int start = Math.max(editView.getSelectionStart(), 0);
            int end = Math.max(editView.getSelectionEnd(), 0);
            editView.getText().replace(Math.min(start, end), Math.max(start, end), text);
        }
    }

    public void onDeleteClick() {
        DTStoreEditView editView = manager.getEditView();
        if (editView != null) {
            editView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
    }
}
