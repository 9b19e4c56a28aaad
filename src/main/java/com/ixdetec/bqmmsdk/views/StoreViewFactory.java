/*
 * Builds two view trees in code: the store list screen and its banner. In each, one root holds
 * overlapping layers in a FrameLayout. Each root's tag maps a view's name to its fixed id, so
 * callers look views up by name. The list screen stacks a title bar from TitleBarBuilder over a
 * content area. There, the list, the failure view and the loading view share one space, and the
 * caller shows or hides them.
 */
package com.ixdetec.bqmmsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ixdetec.baseframe.utils.DisplayUtil;
import com.ixdetec.bqmmsdk.view.TitleBarBuilder;
import com.ixdetec.bqmmsdk.view.state.EmptyLayout;
import com.ixdetec.bqmmsdk.view.state.FailedLoadLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the store list screen and its banner. Each root's tag maps its views' names to their
 * ids, which are in the 0x22000000 range so they never equal a list row's flat position.
 */
public class StoreViewFactory {

    public static View createStoreListView(Context context) {
        Map<String, Integer> ids = new HashMap<>();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        View titleBar = TitleBarBuilder.build(context);
        // Overrides the bar's own id; its children keep the ids TitleBarBuilder gave them.
        titleBar.setId(0x22000010);
        root.addView(titleBar);
        FrameLayout content = new FrameLayout(context);
        // MATCH_PARENT height below the title bar lets the content area fill the rest of the
        // screen.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ExpandableListView list = new ExpandableListView(context);
        list.setId(0x22000011);
        // Null removes the default expand arrow drawn on group rows.
        list.setGroupIndicator(null);
        content.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FailedLoadLayout failed = new FailedLoadLayout(context);
        failed.setId(0x22000012);
        content.addView(failed, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FrameLayout draws later children on top, so the order gives loading over failure over
        // list. EmptyLayout starts visible, so the spinner covers the list until it is hidden.
        EmptyLayout empty = new EmptyLayout(context);
        empty.setId(0x22000013);
        content.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ids.put("storeListViewTitleView", titleBar.getId());
        ids.put("storeListExpandableListView", list.getId());
        ids.put("storeListFailedlLoadLayout", failed.getId());
        ids.put("storeListEmptyLayout", empty.getId());
        // Keys such as "storeListFailedlLoadLayout" must be used exactly as spelt here.
        root.setTag(ids);
        return root;
    }

    public static View createBannerView(Context context) {
        Map<String, Integer> ids = new HashMap<>();
        FrameLayout root = new FrameLayout(context);
        // AbsListView.LayoutParams lets the banner serve as a row or header of a list; its height
        // is fixed at 150dp.
        root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(150)));
        ViewPager pager = new ViewPager(context);
        pager.setId(0x22000020);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView error = new ImageView(context);
        // Added after the pager, so while visible this grey image covers the pages; PointGroup is
        // added last and draws above both.
        error.setId(0x22000021);
        error.setBackgroundColor(0xFFE0E0E0);
        root.addView(error, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RadioGroup points = new PointGroup(context);
        points.setId(0x22000022);
        points.setOrientation(RadioGroup.HORIZONTAL);
        FrameLayout.LayoutParams pointParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Keeps the dots 8dp above the banner's bottom edge.
        pointParams.bottomMargin = DisplayUtil.dpToPx(8);
        root.addView(points, pointParams);
        ids.put("bannerViewPager", pager.getId());
        ids.put("bannerImageViewError", error.getId());
        ids.put("bannerRadioGroupPoints", points.getId());
        root.setTag(ids);
        return root;
    }

    /**
     * The banner's dots. A dot added without an id gets one in the 0x22000100 range; RadioGroup
     * would give it a small generated id, which can equal a list row's flat position. The dots
     * take no input, so they are left out of autofill.
     */
    private static class PointGroup extends RadioGroup {
        /**
         * Counts up from 0x22000100 for the life of this group; every child added without an id
         * takes the next value.
         */
        private int nextId = 0x22000100;

        PointGroup(Context context) {
            super(context);
            // The autofill API exists from Android 8.0 (O); the check keeps older devices from
            // calling a missing method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
            }
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            // Ids the caller has already set are kept; only children with NO_ID get one, so
            // 0x22000100 goes to the first dot, 0x22000101 to the second.
            if (child.getId() == View.NO_ID) {
                child.setId(nextId++);
            }
            super.addView(child, index, params);
        }
    }
}
