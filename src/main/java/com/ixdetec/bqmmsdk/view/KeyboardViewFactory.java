/*
 * Builds the keyboard's view tree in code and lets callers find its parts by name. Each view a
 * caller needs gets a generated id, and the name-to-id map becomes the root's tag, so a caller
 * reads the map from getTag and then calls findViewById. The GIF button is optional, so its entry
 * exists only when showGif is true and a lookup of that name can come back null.
 */
package com.ixdetec.bqmmsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DisplayUtil;
import com.ixdetec.bqmmsdk.ui.keyboard.TabStrip;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the keyboard's views: the pages above a bar with the store button (and its "new" badge),
 * the tabs and the GIF button. The root's tag maps each view's name to its id.
 */
public class KeyboardViewFactory {

    public static View createKeyboardView(Context context, boolean showGif) {
        Map<String, Integer> ids = new HashMap<>();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF7F7F7);
        // The root is 260dp tall; the pager takes all of it except the 40dp bar, which leaves
        // 220dp.
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(260)));

        ViewPager pager = new ViewPager(context);
        // A height of 0 with weight 1 makes the pager fill whatever space the fixed-height bar
        // leaves.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ids.put("keyboardParentViewPager", identify(pager));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(40)));

        RelativeLayout storeButton = button(context, "+");
        ImageView badge = new ImageView(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        badge.setImageDrawable(dot);
        // The red dot starts hidden; callers find it through the "keyboardImageViewEmojiNew" entry
        // when they want to show it.
        badge.setVisibility(View.GONE);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(8), DisplayUtil.dpToPx(8));
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The 8dp dot sits 6dp in from the top right corner of the 48dp store button.
        badgeParams.setMargins(0, DisplayUtil.dpToPx(6), DisplayUtil.dpToPx(6), 0);
        storeButton.addView(badge, badgeParams);
        bar.addView(storeButton, new LinearLayout.LayoutParams(DisplayUtil.dpToPx(48), ViewGroup.LayoutParams.MATCH_PARENT));
        ids.put("keyboardButtonStore", identify(storeButton));
        ids.put("keyboardImageViewEmojiNew", identify(badge));

        TabStrip tabStrip = new TabStrip(context);
        // Width 0 with weight 1 lets the tab strip take the bar's width between the 48dp store
        // button and, when it is shown, the 48dp GIF button.
        bar.addView(tabStrip, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        ids.put("pagerSlidingTabStrip", identify(tabStrip));

        if (showGif) {
            RelativeLayout gifButton = button(context, "GIF");
            bar.addView(gifButton, new LinearLayout.LayoutParams(DisplayUtil.dpToPx(48), ViewGroup.LayoutParams.MATCH_PARENT));
            ids.put("SearchGifButton", identify(gifButton));
        }
        root.setTag(ids);
        return root;
    }

    /**
     * A RelativeLayout wraps the label so the store button can also hold the badge aligned to its
     * corner.
     */
    private static RelativeLayout button(Context context, String text) {
        RelativeLayout button = new RelativeLayout(context);
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(0xFF1AC6DF);
        label.setGravity(Gravity.CENTER);
        button.addView(label, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    /**
     * Gives the view a new id; the pager needs one, since its pages are fragments added to it.
     */
    private static int identify(View view) {
        view.setId(View.generateViewId());
        return view.getId();
    }
}
