/*
 * The sweep is 360 degrees times the progress, drawn clockwise from the top inside the view inset
 * by the stroke width. setPullProgress clamps the value and redraws as the header is pulled.
 * startAnimation with null fixes the arc at 0.85 and spins it, and clearAnimation empties the arc
 * again. setTheme switches between two stroke colours.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The pull header's loading mark: an arc that grows with the pull (progress 0 to 1) and spins
 * while refreshing.
 */
public class PullLoadingView extends View {
    private static final int DAY_COLOR = 0xFFF85959;
    private static final int NIGHT_COLOR = 0xFF935656;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;

    public PullLoadingView(Context context) {
        this(context, null);
    }

    public PullLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, converted to pixels with the screen density.
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(DAY_COLOR);
    }

    public void setPullProgress(float progress) {
        // Clamped to the range 0 to 1, so 1.4 draws a full circle and -0.2 draws nothing.
        mProgress = Math.max(0f, Math.min(progress, 1f));
        invalidate();
    }

    /**
     * With no animation given, the view spins round at a steady speed.
     */
    @Override
    public void startAnimation(Animation animation) {
        if (animation == null) {
            // A fixed 0.85 arc leaves a 54-degree gap (360 × 0.15), which makes the rotation
            // visible.
            mProgress = 0.85f;
            // Turns once every 800 ms around the view's centre, repeating forever at a constant
            // speed.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            animation = rotate;
        }
        super.startAnimation(animation);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Empties the arc so the mark shows nothing once loading ends.
        mProgress = 0;
        invalidate();
    }

    public void setTheme(boolean isNightMode) {
        mPaint.setColor(isNightMode ? NIGHT_COLOR : DAY_COLOR);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mPaint.getStrokeWidth();
        // Inset by the full stroke width, so the stroke, which is centred on the path, stays
        // inside the view.
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, -90, 360 * mProgress, false, mPaint);
    }
}
