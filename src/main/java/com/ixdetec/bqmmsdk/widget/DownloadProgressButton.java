/*
 * Draws a download button as a TextView whose onDraw paints behind the label. In progress state 1
 * it fills a rounded background, then a rounded bar as wide as the percentage. In every state it
 * strokes a rounded border, then lets TextView draw the label on top. Each setter that changes the
 * drawing calls invalidate so the next frame shows it.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;

/**
 * A package row's download button: a label in a rounded border and, in the progress state, the
 * share downloaded filled in the progress colour over the progress background.
 */
public class DownloadProgressButton extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progressColor = 0xFF1AC6DF;
    private int progressBackgroundColor = Color.WHITE;
    private int borderColor = 0xFFBCBCBC;
    /**
     * 0 means the plain label and 1 the progress fill; onDraw checks for 1 only.
     */
    private int progressState;
    /**
     * A percentage from 0 to 100, used as a fraction of the width in onDraw.
     */
    private float progress;

    public DownloadProgressButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * 1 shows the progress, 0 the plain label.
     */
    public void setProgressState(int progressState) {
        this.progressState = progressState;
        invalidate();
    }

    /**
     * Shows the label with the progress, in percent.
     */
    public void setProgress(String label, float percent) {
        setText(label);
        progress = percent;
        invalidate();
    }

    public void setLabel(String label) {
        setText(label);
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        this.progressBackgroundColor = progressBackgroundColor;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = ResourceConfig.cornerRadius;
        // Inset by 1px so the stroked border is not clipped at the view's edges.
        rect.set(1, 1, getWidth() - 1, getHeight() - 1);
        if (progressState == 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(progressBackgroundColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setColor(progressColor);
            // The bar's right edge is left + width × progress / 100; for example, at 40% on a
            // 200px-wide rect it ends 80px from the left. A new RectF is made here on each draw.
            canvas.drawRoundRect(new RectF(rect.left, rect.top, rect.left + rect.width() * progress / 100f, rect.bottom), radius, radius, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Called last so the label draws over the fill and the border.
        super.onDraw(canvas);
    }
}
