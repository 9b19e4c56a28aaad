package com.ixdetec.bqmmsdk.resourceutil;

import com.ixdetec.baseframe.utils.DisplayUtil;

/**
 * Sizes and state shared by the store's views.
 */
public class ResourceConfig {
    /**
     * Corner radius of the download buttons, in pixels; StoreManager sets it.
     */
    public static int cornerRadius = DisplayUtil.dpToPx(8.0f);
    /**
     * Size of a banner dot, in pixels.
     */
    public static int bannerPointSize = DisplayUtil.dpToPx(8.0f);
    /**
     * The keyboard tab to highlight, or -1 for the pager's current one.
     */
    public static int selectedTabIndex = -1;
}
