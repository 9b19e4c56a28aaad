/*
 * Composes a full-screen dimmed frame with a centred DTImageView whose load is wrapped to log a
 * success report before the caller's own callback runs.
 */
package com.valnezo.sdk.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.widget.DTImageView;

/**
 * A GIF shown large and centred on a dimmed screen. Its load is reported for the promotion it
 * came from, if any.
 */
public class GifDetailView extends FrameLayout {
    public final Frame frame;
    public final DTImageView gifView;

    public GifDetailView(Context context, final String promotionGuid, final String promotionRootId) {
        super(context);
        frame = new Frame(context);
        addView(frame.root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Overriding load makes every load through this view report "open_suc" for "gif" with the
        // promotion ids given here, null ones included; the caller's callback still runs after.
        gifView = new DTImageView(context) {
            @Override
            public void load(String url, int width, int height, Runnable onLoaded) {
                super.load(url, width, height, () -> {
                    ValnezoSdkCore.reportAdLog(promotionGuid, "open_suc", "gif", null, promotionRootId);
                    if (onLoaded != null) onLoaded.run();
                });
            }
        };
        // WRAP_CONTENT lets DTImageView's own onMeasure pick the size, and the frame's centre
        // gravity places it.
        frame.root.addView(gifView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The dimmed full-screen frame that centres the GIF.
     */
    public static class Frame {
        public final LinearLayout root;

        Frame(Context context) {
            root = new LinearLayout(context);
            root.setGravity(Gravity.CENTER);
            // About 80% opaque black dims whatever lies under the view.
            root.setBackgroundColor(0xcc000000);
        }
    }
}
