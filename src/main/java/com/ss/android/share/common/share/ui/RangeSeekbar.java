/*
 * Draws a horizontal line with one evenly spaced stop per entry of the font_size_labels array, a
 * label above each stop and a round cursor on the selected stop. Touch moves and releases snap the
 * cursor to the nearest stop and call the listener only when the index changes, while setSelection
 * moves it silently. stopX gives the stop positions for both drawing and hit testing.
 */
package com.ss.android.share.common.share.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ss.android.share.common.share.R;

/**
 * A bar with fixed stops (the font sizes), each labelled; a tap or drag moves the cursor to the
 * nearest stop and reports the stop's index and label.
 */
public class RangeSeekbar extends View {

    public interface OnCursorChangeListener {
        void onCursorChanged(int type, String text);
    }

    private final String[] mLabels;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCursorChangeListener mListener;
    private int mSelection;

    public RangeSeekbar(Context context) {
        this(context, null);
    }

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabels = context.getResources().getStringArray(R.array.font_size_labels);
        float density = context.getResources().getDisplayMetrics().density;
        mLinePaint.setStrokeWidth(2 * density);
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Sets the day colours, so the paints have colours before the first draw.
        setNightMode(false);
    }

    public void setOnCursorChangeListener(OnCursorChangeListener listener) {
        mListener = listener;
    }

    public void setNightMode(boolean nightMode) {
        mLinePaint.setColor(nightMode ? Color.DKGRAY : Color.LTGRAY);
        mTextPaint.setColor(nightMode ? Color.GRAY : Color.DKGRAY);
        mCursorPaint.setColor(nightMode ? Color.GRAY : Color.WHITE);
        invalidate();
    }

    /**
     * Moves the cursor without telling the listener.
     */
    public void setSelection(int index) {
        if (index < 0 || index >= mLabels.length) {
            return;
        }
        mSelection = index;
        invalidate();
    }

    private float stopX(int index) {
        // Stops are inset by a quarter of the height on each side, leaving room for the cursor,
        // whose radius is a sixth of the height. Example: width 400, height 80, no padding and 5
        // labels give left 20, right 380 and stops at 20, 110, 200, 290 and 380; fewer than two
        // labels put the one stop in the middle.
        float left = getPaddingLeft() + getHeight() / 4f;
        float right = getWidth() - getPaddingRight() - getHeight() / 4f;
        return mLabels.length < 2 ? (left + right) / 2 : left + (right - left) * index / (mLabels.length - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line runs at two thirds of the height and the label baselines at one third, so the
        // labels sit above the line.
        float lineY = getHeight() * 2 / 3f;
        canvas.drawLine(stopX(0), lineY, stopX(mLabels.length - 1), lineY, mLinePaint);
        for (int i = 0; i < mLabels.length; i++) {
            canvas.drawText(mLabels[i], stopX(i), getHeight() / 3f, mTextPaint);
        }
        canvas.drawCircle(stopX(mSelection), lineY, getHeight() / 6f, mCursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLabels.length == 0) {
            return false;
        }
        // ACTION_DOWN changes nothing but still returns true below, which keeps the gesture's move
        // and up events coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
            int nearest = 0;
            for (int i = 1; i < mLabels.length; i++) {
                // Strict less-than keeps the lower index on a tie. Example: with the stops above,
                // x 150 is 40 from stop 1 and 50 from stop 2, so index 1 is picked.
                if (Math.abs(event.getX() - stopX(i)) < Math.abs(event.getX() - stopX(nearest))) {
                    nearest = i;
                }
            }
            if (nearest != mSelection) {
                mSelection = nearest;
                invalidate();
                if (mListener != null) {
                    mListener.onCursorChanged(nearest, mLabels[nearest]);
                }
            }
        }
        return true;
    }
}
