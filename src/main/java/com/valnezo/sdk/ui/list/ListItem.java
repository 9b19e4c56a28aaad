/*
 * Base for the cells ItemList recycles; ItemList sets their data, index and bounds, and subclasses
 * implement attach, detach and performLayout to show them.
 */
package com.valnezo.sdk.ui.list;

/**
 * A recycled cell of an ItemList: its data, its place in the list (left and right from the list's
 * start, top and bottom) and the scroll offset it is drawn at.
 */
public abstract class ListItem<D> {
    private D data;
    /**
     * Package-private, so only ItemList sets the index and data.
     */
    int index;
    public float left;
    public float right;
    public float offset;
    public int top;
    public int bottom;

    public D getData() {
        return data;
    }

    void setData(D data) {
        this.data = data;
    }

    public abstract void attach();

    public abstract boolean isAttached();

    public abstract void detach();

    public abstract void performLayout();
}
