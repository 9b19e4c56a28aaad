/*
 * Shows the emojis of several packages as one grid, in the order the packages were given, even
 * though their loads finish in any order. Each package gets a slot in loaded. A package found in
 * preloadData fills its slot at once, while the others are fetched and reported to the data
 * listener, and every fill rebuilds the whole item list.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.widget.ImageView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.emoji.EmojiFetcher;
import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.store.data.DataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The page of the store's default packages: their emojis, in package order, from the data the
 * keyboard kept or else from the store API.
 */
public class RecommendFragment extends KeyboardPageFragment {
    private List<EmojiPackage> packages = new ArrayList<>();
    private Map<String, List<Emoji>> preloadData;

    /**
     * One list per package, indexed like packages; empty until that package's emojis arrive.
     */
    private final List<List<Emoji>> loaded = new ArrayList<>();

    public void setPackages(List<EmojiPackage> packages, Map<String, List<Emoji>> preloadData) {
        this.packages = packages;
        this.preloadData = preloadData;
    }

    @Override
    protected void loadItems() {
        for (int i = 0; i < packages.size(); i++) {
            loaded.add(new ArrayList<Emoji>());
            final int index = i;
            final String guid = packages.get(i).getGuid();
            List<Emoji> kept = preloadData != null ? preloadData.get(guid) : null;
            if (kept != null) {
                show(index, kept);
                continue;
            }
            // On failure the slot stays empty, and the page shows the other packages without it.
            EmojiFetcher.get("package_id", guid, EmojiFetcher.LIST_PARSER,
                    new DataCallback<List<Emoji>>(TaskCallback.ExecType.UI) {
                        @Override
                        public void onSuccess(List<Emoji> data, long requestTime) {
                            show(index, data);
                            if (dataListener != null) {
                                dataListener.onInitPreloadData(guid, data);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String reason) {
                        }
                    });
        }
    }

    private void show(int index, List<Emoji> emojis) {
        // Concatenating all slots keeps package order: with packages A and B, if B arrives first
        // the page shows B's emojis, and when A arrives it shows A's and then B's.
        loaded.set(index, emojis);
        List<Emoji> all = new ArrayList<>();
        for (List<Emoji> list : loaded) {
            all.addAll(list);
        }
        setItems(all);
    }

    @Override
    protected void bindItem(ImageView view, Object item) {
        ImageLoader.with(view).load(((Emoji) item).getThumbnail());
    }

    @Override
    protected void onItemClick(Object item) {
        listener().onEmojiClick(((Emoji) item).getCode(), ((Emoji) item).getMainImage());
    }
}
