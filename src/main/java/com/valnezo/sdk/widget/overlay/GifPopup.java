/*
 * Builds a PopupWindow around an ItemContainer and a PopupItemList fed by a FeedLoader: the
 * container scrolls and asks for more, and each loaded page either restarts the list (page 1) or
 * extends it. The trending variant shows at once and loads its feed; the search variant is driven
 * by text changes and shows or hides itself as results arrive. Every popup stays in a static list
 * until dismissAll.
 */
package com.valnezo.sdk.widget.overlay;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.valnezo.base.net.model.content.AdItem;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.common.DisplayUtils;
import com.valnezo.sdk.feed.FeedLoader;
import com.valnezo.sdk.listener.ImageSelectListener;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.ui.view.ItemContainer;
import com.valnezo.sdk.widget.overlay.list.PopupItem;
import com.valnezo.sdk.widget.overlay.list.PopupItemList;

import java.util.ArrayList;

/**
 * The GIF popups: a strip of trending GIFs at the bottom of an activity, or of the GIFs matching
 * what is typed, above an anchor. A tap on a GIF hands it to the app's ImageSelectListener.
 */
public class GifPopup {
    private static final int PAGE_SIZE = 20;
    /**
     * Holds every popup built so far until dismissAll clears it; dismissing one window does not
     * remove it from here.
     */
    private static final ArrayList<GifPopup> open = new ArrayList<>();

    final PopupWindow window;
    private final FeedLoader loader = new FeedLoader(PAGE_SIZE, false);
    private final PopupItemList list;
    private final ItemContainer container;
    private final int height;
    /** The search popup's anchor and text box; null for the trending strip. */
    private View anchor;
    private EditText input;

    private GifPopup(Activity activity, boolean trending) {
        // 100 dp in pixels, used both as the window height and as the item height of the list.
        height = DisplayUtils.dpToPx(activity, 100);
        container = new ItemContainer(activity);
        container.setBackgroundColor(0xfff2f2f2);
        // Cells get their image and tap handling only when attached, so each recycled cell is
        // bound afresh.
        list = new PopupItemList(container) {
            @Override
            protected void onItemAttached(PopupItem item) {
                bind(item);
            }
        };
        list.setTrending(trending);
        // The container calls loadMore on every drag move near the end of the strip.
        container.setList(list, loader::loadMore);
        loader.setListener(new FeedLoader.LoadListener() {
            @Override
            public void onLoaded(FeedLoader feedLoader, AdItem[] data) {
                // Page 1 means a new feed or search: the list restarts at scroll 0 and a search
                // popup decides whether to show.
                if (feedLoader.getPage() == 1) {
                    list.setData(feedLoader.items, height);
                    container.resetScroll();
                    if (anchor != null) showSearch(!feedLoader.items.isEmpty());
                }
                // Runs for every page, the first included, after any reset.
                list.appendNewItems();
                container.requestLayout();
            }

            @Override
            public void onFailed() {
            }
        });
        window = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, height);
        window.setBackgroundDrawable(new ColorDrawable(0xfff2f2f2));
        window.setOutsideTouchable(true);
        open.add(this);
    }

    /**
     * A GIF cell shows its image and hands the GIF to the app on a tap; ad cells are the
     * AdViewLoader's.
     */
    private void bind(PopupItem item) {
        final AdItem gif = item.getData().item;
        // Leaves the cell untouched when its data holds no item.
        if (gif == null) return;
        ImageLoader.with(item.getPopupView().imageView).placeholder("bqmm_ui_image_bg").load(gif.image);
        item.getPopupView().setOnClickListener(v -> {
            // The listener is looked up at tap time, so one set after the popup opened is used;
            // with none, the tap only closes the popup.
            ImageSelectListener listener = ValnezoSdkCore.getImageListener();
            if (listener != null) {
                listener.onImageSelected(
                        new DTImage(gif.id, gif.image, gif.width, gif.height, gif.title));
            }
            window.dismiss();
        });
    }

    /**
     * The search popup shows only while its text has GIFs.
     */
    private void showSearch(boolean found) {
        // Also dismisses when the box was cleared while a search ran, since results can arrive
        // after the text changed.
        if (!found || input.getText().toString().trim().isEmpty()) {
            window.dismiss();
        } else if (!window.isShowing()) {
            // The negative offset lifts the popup from below the anchor to just above it: up by
            // the anchor's height plus its own.
            window.showAsDropDown(anchor, 0, -(anchor.getHeight() + height));
        }
    }

    public static void showTrending(Activity activity) {
        GifPopup popup = new GifPopup(activity, true);
        // Loading starts after the window shows, so the empty strip appears first.
        popup.window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        popup.loader.loadTrending();
    }

    /**
     * Each change of the text searches for it, showing the popup above the anchor once GIFs are
     * found; an empty text hides it.
     */
    public static void attachSearch(final View anchor, EditText input) {
        // The cast needs the anchor's context to be an Activity.
        final GifPopup popup = new GifPopup((Activity) anchor.getContext(), false);
        popup.anchor = anchor;
        popup.input = input;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    popup.window.dismiss();
                    return;
                }
                // Each non-blank change starts a new search, whose page-1 reply resets the list.
                popup.loader.search(keyword, true);
            }
        });
    }

    public static void dismissAll() {
        for (GifPopup popup : open) {
            popup.window.dismiss();
        }
        open.clear();
    }
}
