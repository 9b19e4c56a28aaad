/*
 * Keeps a horizontal list of PopupItem entries, creating them on demand and pushing the trending
 * flag to all of them. appendNewItems extends the measured width when the item count grows,
 * without rebuilding the items already placed.
 */
package com.valnezo.sdk.widget.overlay.list;

import com.valnezo.sdk.ui.list.ItemList;
import com.valnezo.sdk.ui.view.ItemContainer;

public class PopupItemList extends ItemList<PopupItem> {

    private ItemContainer container;
    private boolean trending;

    public PopupItemList(ItemContainer container) {
        this.container = container;
    }

    public void setTrending(boolean trending) {
        this.trending = trending;
        // Recycled items are updated as well, so an item reused later already carries the new
        // flag.
        for (PopupItem child : activeItems) {
            child.setTrending(trending);
        }
        for (PopupItem child : recycledItems) {
            child.setTrending(trending);
        }
    }

    protected PopupItem createItem() {
        return new PopupItem(trending, container);
    }

    public void appendNewItems() {
        int itemCount = getItemCount();
        if (itemCount > measuredCount) {
            // If the next slot to fill is the first new index, that item is placed at once at
            // nextLeft; e.g. with 10 measured, 13 items and nextIndex 10, item 10 is obtained, and
            // items 10 to 12 add their widths to totalWidth.
            if (nextIndex == measuredCount) {
                nextRight = nextLeft + getItemWidth(measuredCount);
                activeItems.addLast(obtainItem(nextIndex, nextLeft, nextRight));
            }

            for (int i = measuredCount; i < itemCount; i++) {
                totalWidth += getItemWidth(i);
            }

            measuredCount = itemCount;
        }
    }

    @Override
    protected PopupItem newItem() {
        return createItem();
    }
}
