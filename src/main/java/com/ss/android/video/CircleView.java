/*
 * Draws a circular progress ring over an ImageView's content. The ring is a stroked arc that
 * starts at 12 o'clock and sweeps progress out of maxProgress. setProgress clamps values to the
 * maximum and forces zero while stopped. It posts a redraw, so it can be called from any thread.
 */
package com.ss.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleView extends ImageView {

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Paint paint = new Paint();
    private int progress;
    private int color = Color.WHITE;
    private float strokeWidth = 2;
    public boolean stopped = false;
    public int maxProgress = 5000;
    private int reserved = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Center and radius both come from the width alone, so the circle assumes a square view.
        // The radius is inset by half the stroke so the ring stays inside the bounds.
        int center = getWidth() / 2;
        int radius = (int) (center - strokeWidth / 2);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        RectF oval = new RectF(center - radius, center - radius, center
                + radius, center + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Integer sweep: progress 2500 of 5000 gives 360*2500/5000 = 180 degrees, drawn clockwise
        // from -90, the top.
        canvas.drawArc(oval, -90, 360 * progress / maxProgress, false,
                paint);
    }

    public synchronized int getMax() {
        return maxProgress;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        maxProgress = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw; values above the maximum are clamped, so 6000 with a max of 5000 is
     * stored as 5000.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("less than 0");
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress <= maxProgress) {
            this.progress = progress;
            // While stopped, the stored value is reset to 0, so the ring draws empty whatever was
            // passed in.
            if (stopped)
                this.progress = 0;
            postInvalidate();
        }
    }

    public synchronized void setIsStop(boolean isStop) {
        stopped = isStop;
    }

    public synchronized boolean getIsStop() {
        return stopped;
    }

}
