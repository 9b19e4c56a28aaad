/*
 * Virtualises a horizontal strip: layout(scroll, width) frees cells that left the viewport, then
 * fills it from both ends using widths derived from each item's aspect ratio. Subclasses supply
 * cells through newItem; measuredCount bounds how far right cells are placed, and this class
 * itself only zeroes measuredCount and totalWidth, so whatever grows them lives outside it.
 * setData frees every active cell and restarts from item 0.
 */
package com.valnezo.sdk.ui.list;

import com.valnezo.base.ui.SizeProvider;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A horizontal list that keeps cells only for the items in view, reusing those that scroll out.
 * Each item is as high as the list and as wide as its size's aspect ratio makes it. The first
 * measuredCount items count in totalWidth; the next item to place at the right end is nextIndex,
 * between nextLeft and nextRight.
 */
public abstract class ItemList<T extends ListItem> {
    protected final LinkedList<T> activeItems = new LinkedList<>();
    protected final LinkedList<T> recycledItems = new LinkedList<>();
    protected int measuredCount;
    protected int nextIndex;
    protected float nextLeft;
    protected float nextRight;
    protected float totalWidth;
    private List<? extends SizeProvider> data = Collections.emptyList();
    private int height;
    /**
     * Scratch pair that fillSize fills as width then height, reused so no array is allocated per
     * call.
     */
    private final int[] size = new int[2];

    /**
     * Starts over with the items, none measured yet, at the given height in pixels.
     */
    public void setData(List<? extends SizeProvider> data, int height) {
        for (T item : activeItems) {
            recycle(item);
        }
        activeItems.clear();
        this.data = data;
        this.height = height;
        measuredCount = 0;
        nextIndex = 0;
        nextLeft = 0;
        nextRight = 0;
        totalWidth = 0;
    }

    public int getItemCount() {
        return data.size();
    }

    public float getItemWidth(int index) {
        data.get(index).fillSize(size);
        // A 200x100 item in a 100 px list is 200 px wide; a zero or negative height gives a square
        // cell.
        return size[1] > 0 ? (float) height * size[0] / size[1] : height;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    /**
     * A cell for the item at the index, reused when one is free. Placing the item at nextIndex
     * moves nextIndex and nextLeft past it.
     */
    @SuppressWarnings("unchecked")
    protected T obtainItem(int index, float left, float right) {
        T item = recycledItems.isEmpty() ? newItem() : recycledItems.removeFirst();
        item.setData(data.get(index));
        item.index = index;
        item.left = left;
        item.right = right;
        item.top = 0;
        item.bottom = height;
        // Only placing the next item advances the right edge; cells added on the left leave
        // nextIndex alone.
        if (index == nextIndex) {
            nextIndex = index + 1;
            nextLeft = right;
        }
        return item;
    }

    protected abstract T newItem();

    /**
     * Called once a cell has been attached for its item.
     */
    protected void onItemAttached(T item) {
    }

    /**
     * Keeps cells for the measured items between scroll and scroll + width, and lays them out.
     */
    public void layout(float scroll, float width) {
        // Cells wholly left of the viewport are freed; a right edge equal to scroll counts as out
        // of view.
        while (!activeItems.isEmpty() && activeItems.getFirst().right <= scroll) {
            recycle(activeItems.removeFirst());
        }
        // Freeing from the right pulls nextIndex and nextLeft back to the freed cell, so the next
        // fill restarts there.
        while (!activeItems.isEmpty() && activeItems.getLast().left >= scroll + width) {
            T last = activeItems.removeLast();
            nextIndex = last.index;
            nextLeft = last.left;
            recycle(last);
        }
        if (activeItems.isEmpty()) {
            nextIndex = 0;
            nextLeft = 0;
            // With no cell kept, the start is found by summing widths: items of 100 px at scroll
            // 250 start filling at index 2, left 200.
            while (nextIndex < measuredCount && nextLeft + getItemWidth(nextIndex) <= scroll) {
                nextLeft += getItemWidth(nextIndex++);
            }
        }
        // Fills leftward when scrolling back exposes room before the first cell, stopping at index
        // 0.
        while (!activeItems.isEmpty() && activeItems.getFirst().index > 0
                && activeItems.getFirst().left > scroll) {
            T first = activeItems.getFirst();
            activeItems.addFirst(obtainItem(first.index - 1,
                    first.left - getItemWidth(first.index - 1), first.left));
        }
        // Each pass advances nextIndex through obtainItem, which lets the loop end; nextRight is
        // set first because it is the new cell's right edge.
        while (nextIndex < measuredCount && nextLeft < scroll + width) {
            nextRight = nextLeft + getItemWidth(nextIndex);
            activeItems.addLast(obtainItem(nextIndex, nextLeft, nextRight));
        }
        for (T item : activeItems) {
            // Cells keep list coordinates; the negative scroll shifts them into screen position
            // when they lay out.
            item.offset = -scroll;
            if (!item.isAttached()) {
                item.attach();
                onItemAttached(item);
            }
            item.performLayout();
        }
    }

    private void recycle(T item) {
        item.detach();
        recycledItems.addLast(item);
    }
}
