/*
 * An ImageView that sizes itself from explicit dimensions or from a static shared config provider,
 * and clips its drawing to a rounded rectangle whose radius also comes from that provider. load
 * sets the size before starting the image loader, so the new size applies to the layout that shows
 * the image.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.valnezo.sdk.visible.config.ImageViewConfigProvider;

/**
 * Shows a sticker or GIF with rounded corners, at the size given to setImageSize or else at the
 * default size of the config provider.
 */
public class DTImageView extends ImageView {
    /**
     * Static, so one provider serves every instance; a change reaches existing views only at their
     * next measure or draw.
     */
    private static ImageViewConfigProvider configProvider;

    private int imageWidth;
    private int imageHeight;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public DTImageView(Context context) {
        super(context);
    }

    public DTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setConfigProvider(ImageViewConfigProvider provider) {
        configProvider = provider;
    }

    /**
     * Sizes in pixels; 0 or less takes the provider's default.
     */
    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        requestLayout();
    }

    /**
     * Shows the image at the size (as setImageSize); onLoaded, if given, runs once it shows.
     */
    public void load(String url, int width, int height, Runnable onLoaded) {
        setImageSize(width, height);
        ImageLoader.with(this).onLoaded(onLoaded).load(url);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ImageViewConfigProvider provider = configProvider;
        // An explicit positive size wins, then the provider's default; with no provider the side
        // is 0.
        int width = imageWidth > 0 ? imageWidth : provider != null ? provider.getDefaultWidth() : 0;
        int height = imageHeight > 0 ? imageHeight : provider != null ? provider.getDefaultHeight() : 0;
        // Both sides must be positive, otherwise the normal ImageView measuring from its drawable
        // runs.
        if (width > 0 && height > 0) {
            // resolveSize lets an exact or at-most parent spec override or cap the wanted size.
            setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                    resolveSize(height, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ImageViewConfigProvider provider = configProvider;
        int radius = provider != null ? provider.getDefaultRadius() : 0;
        if (radius > 0) {
            // The path is rebuilt each draw so it follows size changes; reusing the fields avoids
            // allocating in onDraw.
            clip.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
