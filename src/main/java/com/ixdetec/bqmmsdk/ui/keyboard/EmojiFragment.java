/*
 * Fills a grid page either with unicode emojis followed by a delete key or with one package's
 * emojis, as chosen by the arguments newInstance stores. Items are mixed objects, so bindItem and
 * onItemClick branch the same way: an Emoji is a sticker, the DELETE_KEY sentinel is the delete
 * key, and anything else is handed to UnicodeEmojiSet.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.os.Bundle;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.emoji.source.UnicodeEmojiSet;
import com.ixdetec.bqmmsdk.util.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page of a downloaded package, or in unicode mode the app's unicode emojis and a delete key.
 */
public class EmojiFragment extends KeyboardPageFragment {
    /**
     * Sentinel compared by identity; being a fresh private object, it can never be the same object
     * as any unicode entry.
     */
    private static final Object DELETE_KEY = new Object();

    private List<Emoji> faceData;

    /**
     * The fragment gets its arguments only here, so isUnicode and loadItems depend on the page
     * being made through this method.
     */
    public static EmojiFragment newInstance(String packageGuid, boolean unicode) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putString("guid", packageGuid);
        args.putBoolean("unicode", unicode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFaceData(List<Emoji> faceData) {
        this.faceData = faceData;
    }

    private boolean isUnicode() {
        return getArguments().getBoolean("unicode");
    }

    @Override
    protected int columns() {
        // Seven columns also make the base adapter pick its smaller cell size.
        return isUnicode() ? 7 : 4;
    }

    /**
     * A package's emojis come from the data the keyboard kept, else from the database, which
     * is read off the main thread and handed back to the keyboard.
     */
    @Override
    protected void loadItems() {
        if (isUnicode()) {
            // The entries are copied into a new list because Arrays.asList gives a fixed-size list
            // that cannot take the delete key.
            List<Object> unicodes = new ArrayList<>(Arrays.asList(UnicodeEmojiSet.getUnicodes()));
            unicodes.add(DELETE_KEY);
            setItems(unicodes);
        } else if (faceData != null) {
            setItems(faceData);
        } else {
            final String guid = getArguments().getString("guid");
            StoreManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<Emoji> emojis = EventStore.getInstance().getEmojisOfPackage(guid);
                    // setItems posts to the main thread, so calling it from the executor is
                    // allowed.
                    setItems(emojis);
                    if (dataListener != null) {
                        dataListener.onInitFaceData(guid, emojis);
                    }
                }
            });
        }
    }

    @Override
    protected void bindItem(ImageView view, Object item) {
        // Grid cells are reused, so a cell that last showed the tinted delete key must lose its
        // filter before it shows an emoji.
        view.clearColorFilter();
        if (item instanceof Emoji) {
            ImageLoader.with(view).load(((Emoji) item).getThumbnail());
        } else if (item != DELETE_KEY) {
            view.setImageDrawable(StoreManager.getInstance().getDataSource().getDrawable(UnicodeEmojiSet.codePoint(item)));
        } else {
            view.setImageResource(android.R.drawable.ic_input_delete);
            // The drawable is white: a dark tint shows it on the page.
            view.setColorFilter(0xFF555555);
        }
    }

    @Override
    protected void onItemClick(Object item) {
        if (item instanceof Emoji) {
            listener().onEmojiClick(((Emoji) item).getCode(), ((Emoji) item).getMainImage());
        } else if (item == DELETE_KEY) {
            listener().onDeleteClick();
        } else {
            listener().onUnicodeEmojiClick(UnicodeEmojiSet.text(item));
        }
    }
}
