/*
 * A singleton whose public colour fields stay 0 until initialize reads them through
 * ResourceHelper. Each read falls back to the given ARGB default.
 */
package com.ixdetec.bqmmsdk.manager;

import com.ixdetec.bqmmsdk.ui.ResourceHelper;

/**
 * The keyboard's colours, read once from the host app's resources or the defaults.
 */
public class KeyboardResourceManager {
    private static final KeyboardResourceManager instance = new KeyboardResourceManager();

    public int tabSelectedColor;
    public int tabBackgroundColor;

    public static KeyboardResourceManager getInstance() {
        return instance;
    }

    /**
     * Calling this again re-reads both colours.
     */
    public void initialize() {
        tabSelectedColor = ResourceHelper.getColor("bqmm_keyboard_tab_select_color", 0xFFDDDDDD);
        tabBackgroundColor = ResourceHelper.getColor("bqmm_keyboard_tab_background_color", 0xFFF7F7F7);
    }
}
