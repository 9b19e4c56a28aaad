/*
 * Shows the user's collected emojis as a grid page: loadItems registers a listener with the
 * collection manager, and each collection it reports replaces the page's items. Cells show each
 * emoji's thumbnail, and a tap sends the emoji's id and its main image to the keyboard listener.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.widget.ImageView;

import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.valnezo.store.StoreController;
import com.valnezo.store.collection.CollectionManager;
import com.valnezo.store.model.emoji.EmojiItem;
import com.valnezo.store.model.emoji.GifEmoji;
import com.valnezo.store.model.emoji.ImageEmoji;

import java.util.ArrayList;

/**
 * The page of the user's collection, kept up to date while the page lives.
 */
public class CollectionFragment extends KeyboardPageFragment {
    /**
     * Held here because the collection manager keeps its listeners weakly.
     */
    private final CollectionManager.CollectionListener collectionListener = new CollectionManager.CollectionListener() {
        @Override
        public void onCollectionChanged(ArrayList<EmojiItem> collection) {
            // A null collection is shown as an empty page rather than passed on.
            setItems(collection != null ? collection : new ArrayList<EmojiItem>());
        }
    };

    @Override
    protected void loadItems() {
        StoreController.getCollectionManager().addListener(collectionListener);
    }

    @Override
    protected void bindItem(ImageView view, Object item) {
        ImageLoader.with(view).load(thumbOf((EmojiItem) item));
    }

    @Override
    protected void onItemClick(Object item) {
        EmojiItem emojiItem = (EmojiItem) item;
        listener().onEmojiClick(emojiItem.emoji.getId(), mainOf(emojiItem));
    }

    /**
     * Any emoji that is not a GifEmoji is cast to ImageEmoji, so an item of a third kind fails
     * with a ClassCastException; mainOf keeps the same rule.
     */
    private static String thumbOf(EmojiItem item) {
        return item.emoji instanceof GifEmoji ? ((GifEmoji) item.emoji).thumb : ((ImageEmoji) item.emoji).thumb;
    }

    private static String mainOf(EmojiItem item) {
        return item.emoji instanceof GifEmoji ? ((GifEmoji) item.emoji).main : ((ImageEmoji) item.emoji).main;
    }
}
