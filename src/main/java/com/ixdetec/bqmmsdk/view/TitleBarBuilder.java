/*
 * Builds the store title bar in code as a horizontal LinearLayout with three children: a square
 * back cell, a title that takes the width left over, and a square settings cell. Colours and sizes
 * come from ResourceHelper, with built-in defaults when it supplies none. Callers find each child
 * either by the fixed id constants or through the name-to-id map set as the bar's tag.
 */
package com.ixdetec.bqmmsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DisplayUtil;
import com.ixdetec.bqmmsdk.ui.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a store screen's title bar: back button, centred title and a settings icon (hidden until
 * a screen shows it). The bar's tag maps each view's name to its id.
 */
public class TitleBarBuilder {
    /**
     * Fixed ids in the 0x22000000 range; StoreViewFactory numbers its own views from 0x22000010
     * up, so these three stay clear of them.
     */
    public static final int BACK_ID = 0x22000001;
    public static final int TITLE_ID = 0x22000002;
    public static final int SETTING_ID = 0x22000003;

    public static View build(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(ResourceHelper.getColor("bqmm_titlebar_bg", 0xff2e2e2e));
        // The value, 55 by default, is treated as dp and converted to px. The same height also
        // sets the width of the back and settings cells, so both are square.
        int height = DisplayUtil.dpToPx(ResourceHelper.getDimension("bqmm_titlebar_height", 55));
        bar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        int textColor = ResourceHelper.getColor("bqmm_titletext_tc", Color.WHITE);

        LinearLayout back = new LinearLayout(context);
        back.setId(BACK_ID);
        back.setGravity(Gravity.CENTER);
        TextView arrow = new TextView(context);
        arrow.setText("<");
        arrow.setTextColor(textColor);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        back.addView(arrow);
        bar.addView(back, new LinearLayout.LayoutParams(height, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(context);
        title.setId(TITLE_ID);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(textColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ResourceHelper.getDimension("bqmm_title_text_size", 19));
        // Width 0 with weight 1 gives the title all the width the fixed cells leave. While
        // settings is GONE it takes no width, so the title reaches the bar's right edge.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        ImageView setting = new ImageView(context);
        setting.setId(SETTING_ID);
        setting.setScaleType(ImageView.ScaleType.CENTER);
        setting.setImageResource(android.R.drawable.ic_menu_manage);
        // Hidden from the start; a screen that wants it finds it by SETTING_ID and makes it
        // visible.
        setting.setVisibility(View.GONE);
        bar.addView(setting, new LinearLayout.LayoutParams(height, ViewGroup.LayoutParams.MATCH_PARENT));

        // Callers look views up by these keys, so the keys must match exactly; for example,
        // "titleViewImageViewAdd" resolves to SETTING_ID.
        Map<String, Integer> ids = new HashMap<>();
        ids.put("titleViewButtonBack", BACK_ID);
        ids.put("titleViewTextViewText", TITLE_ID);
        ids.put("titleViewImageViewAdd", SETTING_ID);
        bar.setTag(ids);
        return bar;
    }
}
