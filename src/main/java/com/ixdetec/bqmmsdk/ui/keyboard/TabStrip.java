/*
 * Mirrors the pager's pages as a horizontally scrolling row of 48dp tabs, each built by the
 * pager's EmojiPagerAdapter; tapping a tab moves the pager, and the strip colours the selected
 * tab. The strip registers no pager listener of its own, so whoever listens to the pager must call
 * onPageSelected, which also passes the tab count to the top page listener.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixdetec.baseframe.utils.DisplayUtil;
import com.ixdetec.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmsdk.manager.KeyboardResourceManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;

/**
 * The keyboard's row of tabs, one per page of the pager; a tap selects its page and the selected
 * tab is highlighted.
 */
public class TabStrip extends HorizontalScrollView {
    private final LinearLayout tabsLayout;
    private ViewPager viewPager;
    private TopPageListener topPageListener;

    public TabStrip(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        tabsLayout = new LinearLayout(context);
        // Wrap-content width lets the row grow wider than the screen so the scroll view can scroll
        // it.
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setTopPageListener(TopPageListener listener) {
        topPageListener = listener;
    }

    /**
     * Must be called before rebuild, which reads the pager and casts its adapter to
     * EmojiPagerAdapter.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        rebuild();
    }

    /**
     * Builds one tab per page from the pager's adapter.
     */
    public void rebuild() {
        // Old tabs are removed first, so calling rebuild again after the adapter changes leaves
        // exactly one tab per page.
        tabsLayout.removeAllViews();
        EmojiPagerAdapter adapter = (EmojiPagerAdapter) viewPager.getAdapter();
        int size = DisplayUtil.dpToPx(48);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View tab = adapter.createTabView(getContext(), i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(size, LayoutParams.MATCH_PARENT));
        }
        // A selectedTabIndex of -1 means none is stored, and the pager's current page is
        // highlighted instead.
        highlight(ResourceConfig.selectedTabIndex != -1 ? ResourceConfig.selectedTabIndex : viewPager.getCurrentItem());
    }

    public void onPageSelected(int position) {
        highlight(position);
        if (topPageListener != null) {
            topPageListener.onTopPageChanged(position, tabsLayout.getChildCount());
        }
    }

    private void highlight(int position) {
        KeyboardResourceManager resources = KeyboardResourceManager.getInstance();
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            tabsLayout.getChildAt(i).setBackgroundColor(i == position ? resources.tabSelectedColor : resources.tabBackgroundColor);
        }
    }
}
