/*
 * Builds a vertical, centred header with a 64dp square avatar above a name and a description,
 * inside 16dp padding on every side. The three views are public and final, so the author page
 * fills them after construction; nothing here loads an image or sets any text.
 */
package com.ixdetec.bqmmsdk.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DisplayUtil;

/**
 * The author page's header: avatar, name and description.
 */
public class AuthorHeaderView extends LinearLayout {
    public final ImageView avatarView;
    public final TextView nameView;
    public final TextView descriptionView;

    public AuthorHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DisplayUtil.dpToPx(16);
        setPadding(padding, padding, padding, padding);
        avatarView = new ImageView(context);
        addView(avatarView, new LayoutParams(DisplayUtil.dpToPx(64), DisplayUtil.dpToPx(64)));
        nameView = new TextView(context);
        nameView.setTextColor(0xFF333333);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);
        descriptionView = new TextView(context);
        descriptionView.setTextColor(0xFF999999);
        descriptionView.setGravity(Gravity.CENTER);
        addView(descriptionView);
    }
}
