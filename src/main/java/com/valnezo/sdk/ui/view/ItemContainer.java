/*
 * A ViewGroup that turns horizontal drags into a clamped scroll offset and lets its ItemList place
 * cells on every layout pass. A drag is taken from the children once it passes the touch slop;
 * each move requests layout, and the near-end callback runs while less than one and a half widths
 * of strip remain.
 */
package com.valnezo.sdk.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.valnezo.sdk.ui.list.ItemList;

/**
 * Hosts an ItemList's cells and scrolls them sideways with a drag. Near the end of the items it
 * asks for more.
 */
public class ItemContainer extends ViewGroup {
    private ItemList<?> list;
    private Runnable onNearEnd;
    private float scroll;
    private float downX;
    private float lastX;
    private final int touchSlop;

    public ItemContainer(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setList(ItemList<?> list, Runnable onNearEnd) {
        this.list = list;
        this.onNearEnd = onNearEnd;
    }

    /**
     * Back to the start, e.g. for new items.
     */
    public void resetScroll() {
        scroll = 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size it is offered, ignoring the spec modes and its children.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (list == null) return;
        list.layout(scroll, r - l);
        // Each child is re-measured at its current width and height and laid out at the bounds it
        // already has.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
            child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
        }
        // Only a move beyond the slop from the down point steals the gesture, so taps still reach
        // the cells.
        return event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = lastX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && list != null) {
            float max = Math.max(0, list.getTotalWidth() - getWidth());
            // With a 1000 px strip in a 300 px view scroll stays within 0 to 700; moving the
            // finger left raises it.
            scroll = Math.max(0, Math.min(max, scroll + lastX - event.getX()));
            lastX = event.getX();
            requestLayout();
            // For width 300 and total 1000 this fires once scroll reaches 550, and again on every
            // further move there.
            if (onNearEnd != null && scroll + 1.5f * getWidth() >= list.getTotalWidth()) {
                onNearEnd.run();
            }
        }
        return true;
    }
}
