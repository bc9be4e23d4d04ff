/*
 * A matrix-driven image view with pinch and double-tap zoom. The image is drawn through two
 * matrices: a base one that fits the drawable inside the view, centered, and a supplementary one
 * that holds the user's zoom and pan. The two are combined into one display matrix whenever the
 * image moves. Each gesture changes the supplementary matrix, then center() pulls the image back
 * so no gap opens at an edge, then the combined matrix is applied. Setting a drawable or a layout
 * size change rebuilds the fit and drops any zoom.
 */
package com.ss.android.common.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that fits its image to the view and lets the user zoom it (pinch, or double tap
 * between 1x and 3x) and move it around while zoomed.
 */
public class ImageViewTouch extends ImageView {
    /**
     * Upper zoom limit over the fitted size, used as the cap for pinch and as the double-tap
     * target.
     */
    private static final float MAX_SCALE = 3f;

    /**
     * Fits the drawable to the view; rebuilt only by fitImage.
     */
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan over the fitted image; scale is kept uniform, so its X scale is the zoom
     * level.
     */
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused output of getImageViewMatrix, overwritten on every call, so callers must not keep it.
     */
    private final Matrix mDisplayMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Applies this step's factor to the current zoom and clamps it to 1..3; for
                // example, at 2.5 a factor of 1.5 gives 3.75, which becomes 3.
                float scale = getScale() * detector.getScaleFactor();
                scale = Math.max(1f, Math.min(MAX_SCALE, scale));
                zoomTo(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: any zoom above 1 goes back to fit, otherwise it jumps to
                // 3x around the tap point.
                zoomTo(getScale() > 1f ? 1f : MAX_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size there is nothing to pan, so the scroll is not handled.
                if (getScale() <= 1f) {
                    return false;
                }
                // The distances are measured from the previous point to the current one, so they
                // are negated to move the image with the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                center();
                setImageMatrix(getImageViewMatrix());
                return true;
            }
        });
    }

    /**
     * The zoom over the fitted size, 1 when not zoomed.
     */
    public float getScale() {
        // Reads only the X scale entry; pan moves don't change it, so 1 means the fitted size.
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        // postScale multiplies the current zoom, so the factor is target over current; for
        // example, from 1.5 to 3 the factor is 2, applied around the focus point so that point
        // stays under the fingers.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable is fitted again and any zoom from the previous image is dropped.
        fitImage();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits only when the view's bounds changed, since the fit depends on the view size; this
        // also resets the zoom.
        if (changed) {
            fitImage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event; the gesture detector is skipped during a pinch so a
        // pinch doesn't also pan or register a double tap.
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consuming keeps the rest of the gesture coming to this view.
        return true;
    }

    private void fitImage() {
        if (mBaseMatrix == null) {
            // still inside the ImageView constructor
            return;
        }
        Drawable drawable = getDrawable();
        mBaseMatrix.reset();
        // Resetting the supplementary matrix returns the zoom to 1 and clears the pan.
        mSuppMatrix.reset();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // With no drawable, an unmeasured view or a drawable without intrinsic size, the base
        // matrix stays identity and the image is drawn unscaled at the origin.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(getImageViewMatrix());
    }

    private Matrix getImageViewMatrix() {
        // Base first, then user changes, so zoom and pan happen in view coordinates on top of the
        // fit.
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /**
     * Keeps the image covering the view (or centered when smaller) after a move or zoom.
     */
    private void center() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the drawable's bounds through the current combined matrix to find where the image
        // sits on screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = 0;
        float dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // An image narrower than the view is centered: in a 1000-wide view, an image 600 wide at
        // left 100 gets dx = (1000 - 600) / 2 - 100 = 100, moving it to 200..800. A wider image is
        // only shifted so its left or right edge reaches the view edge.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        // The vertical axis follows the same rules as the horizontal one.
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction goes into the supplementary matrix, so it stays part of the user's pan.
        mSuppMatrix.postTranslate(dx, dy);
    }
}
