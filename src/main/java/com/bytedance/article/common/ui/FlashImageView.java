/*
 * Draws a light band that sweeps left to right across the image, over and over, while the view is
 * visible and sized. onSizeChanged builds a gradient a third of the width wide and may start the
 * animator; visibility changes start or stop it, and a detach stops it. Each frame stores the
 * animator's 0 to 1 progress, and onDraw shifts the gradient by that progress and draws it over
 * the image's own pixels only.
 */
package com.bytedance.article.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * A loading placeholder image with a band of light sweeping across it while it is shown.
 */
public class FlashImageView extends ImageView {
    private static final long SWEEP_DURATION = 1200;

    private final Paint mFlashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private LinearGradient mGradient;
    private ValueAnimator mAnimator;
    private float mProgress;

    public FlashImageView(Context context) {
        super(context);
        // SRC_ATOP makes the band show only where the image left pixels in the layer, not over
        // empty parts of the view.
        mFlashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setLoadingImageRes(int resId) {
        setImageResource(resId);
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        invalidate();
    }

    private void startAnim() {
        // With no size yet there is nothing to sweep; onSizeChanged starts the animation once the
        // width is known, and an animator already running is kept.
        if (mAnimator != null || getWidth() == 0) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(SWEEP_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The band runs from x 0 to a third of the width; CLAMP repeats the end colors outside it.
        // It is rebuilt for each size.
        mGradient = new LinearGradient(0, 0, w / 3f, 0,
                new int[]{0x00FFFFFF, 0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP);
        mFlashPaint.setShader(mGradient);
        if (getVisibility() == VISIBLE && isShown()) {
            startAnim();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor whose visibility is in the argument, so the view's own
        // visibility is checked as well.
        if (visibility == VISIBLE && getVisibility() == VISIBLE) {
            startAnim();
        } else {
            stopAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null || mGradient == null || getDrawable() == null) {
            return;
        }
        float band = getWidth() / 3f;
        // The band starts just left of the view and ends just past the right edge; with a width of
        // 300 the band is 100, and progress 0, 0.5 and 1 give offsets -100, 100 and 300.
        mMatrix.setTranslate(-band + (getWidth() + band) * mProgress, 0);
        mGradient.setLocalMatrix(mMatrix);
        // The image is drawn again inside a layer so the band's SRC_ATOP blends only with the
        // image, not with what lies under the view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mFlashPaint);
        canvas.restoreToCount(saveCount);
    }
}
