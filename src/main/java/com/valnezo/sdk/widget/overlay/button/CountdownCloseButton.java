/*
 * Draws a close button in one of two styles and runs a countdown on it. In the default style,
 * onDraw strokes a white circle with a cross. While a countdown is set, it also draws a blue arc
 * that shrinks as time passes, asking for a new frame on every draw. In overlay style it fills a
 * translucent pill behind the text, and a weakly held ticker rewrites the text once a second.
 * startCountdown sets the start time and duration that both paths read, so setOverlay should be
 * called before it to choose which path runs.
 */
package com.valnezo.sdk.widget.overlay.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.TextView;

import com.valnezo.util.ValueHolder;
import com.valnezo.sdk.common.DisplayUtils;

import java.lang.ref.WeakReference;

public class CountdownCloseButton extends TextView {

    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();
    private final float borderWidth;

    public CountdownCloseButton(Context context) {
        super(context);
        borderWidth = DisplayUtils.dpToPx(context, 2);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4f);
    }

    /**
     * Picks the drawing style; startCountdown and onDraw read it but never change it.
     */
    private boolean overlay = false;

    /**
     * -1 means no countdown; both onDraw and the ticker need startTime and duration to be positive
     * before they show progress.
     */
    private long startTime = -1;
    private long duration = -1;

    public void startCountdown(long duration) {
        if (duration > 0) {
            this.startTime = System.currentTimeMillis();
            this.duration = duration;

            if (!overlay) {
                setText("");
                postInvalidate();
            } else {
                // Overlay mode counts down through the text only; the ticker sets the first label
                // at once and then reposts itself.
                ticker.run();
            }
        } else {
            if (!overlay) {
                setText("");
                postInvalidate();
            } else {
                // With no countdown, the overlay shows the final label straight away instead of a
                // number.
                setText("关闭");
            }
        }
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!overlay) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            int width = getWidth(), height = getHeight();
            // The diameter is the shorter side less the border width, rounded, so the stroke stays
            // inside the view; e.g. 100x80 px with a 4 px border gives d = 76 and r = 38.
            int d = (int) (Math.min(width, height) - borderWidth + 0.5);
            double r = 0.5d * d, cx = 0.5d * width, cy = 0.5d * height;
            canvas.drawCircle((float) cx, (float) cy, (float) r, paint);

            // Draw cross (✕)
            double l = (r / 1.4142135623730951d);
            // Dividing r by the square root of 2 puts each end of the cross on the circle at 45
            // degrees, so the cross spans the circle's inscribed square.
            canvas.drawLine((float) (cx - l), (float) (cy - l), (float) (cx + l), (float) (cy + l), paint);
            canvas.drawLine((float) (cx + l), (float) (cy - l), (float) (cx - l), (float) (cy + l), paint);

            if (startTime > 0 && duration > 0) {
                paint.setColor(0xFF03CEF0);
                double left = (width - d) * 0.5d, right = left + d;
                double top = (height - d) * 0.5d, bottom = top + d;
                // The fraction of time left times 360; with a duration of 5000 ms and 1250 ms gone
                // the arc sweeps 270 degrees, and it stays at 0 once time runs out.
                double sweepAngle = Math.max(0d, 1 - (double) (System.currentTimeMillis() - startTime) / duration) * 360d;
                bounds.set((float) left, (float) top, (float) right, (float) bottom);
                // Starting at -90 degrees makes the arc begin at the top of the circle.
                canvas.drawArc(bounds, -90f, (float) sweepAngle, false, paint);
            }
            // Asking for another frame on every draw keeps the arc shrinking without a separate
            // timer.
            postInvalidate();
        } else {
            // Alpha 255*1/5 = 51 gives black at about 20% opacity; a corner radius of half the
            // height makes both ends semicircular.
            paint.setColor(Color.argb(255 * 1 / 5, 0, 0, 0));
            bounds.set(0, 0, getWidth(), getHeight());
            float round = 0.5f * getHeight();
            canvas.drawRoundRect(bounds, round, round, paint);
        }
        // The text is drawn last, over the circle or the pill.
        super.onDraw(canvas);
    }

    /**
     * Kept as a field so that postDelayed reposts this same instance.
     */
    private Runnable ticker = new CountdownTicker(this);
    /**
     * Holds the button only through a weak reference, so a pending one-second post does not keep a
     * discarded view alive; once the button is collected, run does nothing.
     */
    private static class CountdownTicker extends ValueHolder<WeakReference<CountdownCloseButton>> implements Runnable {
        private CountdownTicker(CountdownCloseButton host) {
            super(new WeakReference<CountdownCloseButton>(host));
        }

        @Override
        public void run() {
            CountdownCloseButton host = getValue().get();
            if (host != null) {
                if (host.startTime > 0 && host.duration > 0) {
                    // Rounded seconds left: a duration of 5000 ms with 1600 ms gone gives
                    // 3400/1000 = 3.4, shown as 3; at 0 or below the final label appears and no
                    // repost is made.
                    int secondsLeft = Math.round((host.duration - (System.currentTimeMillis() - host.startTime)) / 1000f);
                    host.setText(secondsLeft > 0 ? "跳过(" + secondsLeft + ")" : "关闭");
                    if (secondsLeft > 0) {
                        host.postDelayed(host.ticker, 1000);
                    }
                }
            }
        }
    }
}
