/*
 * Callback for tab changes, giving the selected index and the tab count.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

/**
 * Hears which keyboard tab is selected, out of how many.
 */
public interface TopPageListener {
    void onTopPageChanged(int currentTabIndex, int tabCount);
}
