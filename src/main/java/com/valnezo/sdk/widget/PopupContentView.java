/*
 * A frame cell that stacks a fit-centred image under a single-line caption strip pinned to its
 * bottom edge. setContent resets caption text, visibility, weight, padding and image size on each
 * call, so a recycled cell shows nothing of its previous content in those.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnezo.sdk.widget.overlay.LinkInfo;

/**
 * One cell of the GIF popup: an image with its text as a caption along the bottom, or an ad
 * image alone.
 */
public class PopupContentView extends FrameLayout {
    public final ImageView imageView;
    public final TextView textView;

    public PopupContentView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // Translucent black behind white text keeps the caption readable over any image.
        textView.setBackgroundColor(0x99000000);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * Shows the text (bold when asked) inside the margin; width and height of -1 fill the cell.
     * The link, if any, names where the text leads.
     */
    public void setContent(String text, int width, int height, int margin, boolean bold,
                           LinkInfo linkInfo) {
        textView.setText(text);
        // Null or empty text hides the strip entirely rather than leaving an empty bar.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        // For margin 10 the caption gets 10 px left and right and 5 px top and bottom, and the
        // cell 5 px on each side.
        textView.setPadding(margin, margin / 2, margin, margin / 2);
        imageView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
        setPadding(margin / 2, 0, margin / 2, 0);
    }
}
