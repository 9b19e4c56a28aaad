package com.valnezo.sdk.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.common.DisplayUtils;
import com.valnezo.sdk.visible.config.TitleBarConfigProvider;

/**
 * A title bar, full width: a close button on the left and the title in the middle, coloured and
 * sized by the provider (dark grey, white text, 48dp and 18dp text without one).
 */
public class HeaderView extends RelativeLayout {
    public final TextView closeButton;
    public final TextView titleView;

    public HeaderView(Context context, TitleBarConfigProvider provider) {
        super(context);
        int background = provider != null ? provider.getBackgroundColor() : 0xff2e2e2e;
        int textColor = provider != null ? provider.getTextColor() : Color.WHITE;
        int height = provider != null ? provider.getHeight() : DisplayUtils.dpToPx(context, 48);
        float textSize = provider != null ? provider.getTextSize() : DisplayUtils.toPixels(context, 18);
        setBackgroundColor(background);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        closeButton = new TextView(context);
        closeButton.setText("关闭");
        closeButton.setTextColor(textColor);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.8f);
        closeButton.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dpToPx(context, 12);
        closeButton.setPadding(padding, 0, padding, 0);
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        closeParams.addRule(ALIGN_PARENT_LEFT);
        addView(closeButton, closeParams);

        titleView = new TextView(context);
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(height * 3 / 2, 0, height * 3 / 2, 0);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }
}
