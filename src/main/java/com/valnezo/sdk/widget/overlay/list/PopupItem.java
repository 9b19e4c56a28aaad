/*
 * Binds one feed entry to a reusable popup view inside a horizontal item container. attach adds
 * the view to the container and fills it through loadContent. loadContent either shows text with
 * optional link info or hands ad data to AdViewLoader. detach removes the view again, and
 * performLayout places it at the item's bounds shifted by the list offset. The trending flag
 * chooses the ad slot, and the owning list can change it while items are recycled.
 */
package com.valnezo.sdk.widget.overlay.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valnezo.base.net.model.content.AdItem;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.sdk.common.DisplayUtils;
import com.valnezo.sdk.feed.FeedLoader.FeedItem;
import com.valnezo.sdk.helper.AdClickHelper;
import com.valnezo.sdk.model.request.PageRequest;
import com.valnezo.sdk.ui.AdViewLoader;
import com.valnezo.sdk.ui.list.ListItem;
import com.valnezo.sdk.ui.view.ItemContainer;
import com.valnezo.sdk.widget.PopupContentView;
import com.valnezo.sdk.widget.overlay.LinkInfo;

public class PopupItem extends ListItem<FeedItem> {

    private boolean trending;
    private PopupContentView popupView;
    private ItemContainer container;
    private final int margin;
    /**
     * Set only for associated entries; it goes into the LinkInfo and is read back through
     * getRequestId.
     */
    private String requestId;

    PopupItem(boolean trending, ItemContainer container) {
        this.trending = trending;
        this.container = container;
        Context c = container.getContext();
        popupView = new PopupContentView(c);
        // 8 dp converted to pixels and used as the margin around the text content.
        margin = DisplayUtils.dpToPxInt(c, 8);
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
    }

    public PopupContentView getPopupView() {
        return popupView;
    }

    public void loadContent() {
        FeedItem feedItem = getData();
        if (feedItem.item != null) {
            AdItem item = feedItem.item;
            PageRequest model = feedItem.model;

            String associationType = null;
            String text = null;
            String authorId = null;

            // Trending feeds use the fixed package id "trending"; otherwise the search query is
            // used.
            String packageId = model.trending ? "trending" : model.query;

            // Type 2 takes its text from textContent and gets link info only when it has a source;
            // types 0, 1 and 3 fall back from title to description to name.
            if (item.type == 2 && item.textContent != null) {
                text = item.textContent.text;
                if (item.source != null) {
                    associationType = "association";
                    authorId = item.source.id;
                    requestId = AdClickHelper.createRequestId(authorId, associationType, packageId, null);
                }
            } else if (item.type == 0
                    || item.type == 1
                    || item.type == 3) {
                if (!TextUtils.isEmpty(item.title)) {
                    text = item.title;
                } else if (!TextUtils.isEmpty(item.description)) {
                    text = item.description;
                } else {
                    text = item.name;
                }
                authorId = item.id;

                // Only types 1 and 3 get an association type, so type 0 text is shown without link
                // info.
                if (item.type == 1) {
                    associationType = "association_1";
                    requestId = AdClickHelper.createRequestId(item.id, associationType, null, null);
                } else if (item.type == 3) {
                    associationType = "association_3";
                    requestId = AdClickHelper.createRequestId(item.id, associationType, null, null);
                }
            }

            LinkInfo linkInfo = null;
            // An entry that produced no text leaves the view as it was.
            if (text != null) {
                if (associationType != null) {
                    linkInfo = new LinkInfo(authorId, requestId, associationType, packageId);
                }
                popupView.setContent(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, margin, false, linkInfo);
            }

        } else if (feedItem.data != null && feedItem.adConfig != null) {
            // Entries without an AdItem but with ad data and config are shown as ads, in the slot
            // that matches the trending flag, with a minimum size of 400 by 400.
            AdSlotType.Event adSlotType = trending
                    ? AdSlotType.Event.OVERLAY_TRENDING_LIST
                    : AdSlotType.Event.OVERLAY_SEARCH_LIST;
            int minWidth = 400;
            int minHeight = 400;
            AdViewLoader.load(popupView, adSlotType, feedItem.adConfig, feedItem.data, minWidth, minHeight);
        }
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public void attach() {
        container.addView(popupView);
        // Content is loaded after the view is added, so every attach refreshes it from the current
        // data.
        loadContent();
    }

    @Override
    public boolean isAttached() {
        // An item counts as attached while its popup view is a child of the container.
        return container.indexOfChild(popupView) >= 0;
    }

    @Override
    public void detach() {
        // removeViewInLayout drops the child without requesting a new layout pass.
        container.removeViewInLayout(popupView);
    }

    @Override
    public void performLayout() {
        // Only the horizontal edges move by offset and are rounded to whole pixels; top and bottom
        // are used as they are.
        popupView.layout(Math.round(left + offset), top, Math.round(right + offset), bottom);
    }
}
