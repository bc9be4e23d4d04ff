/*
 * Animated play/pause icon drawn as two filled four-corner shapes. For the current direction,
 * computeStatePoints fills start and end corner sets for a left shape and a right shape. Progress
 * from 0 to 250 then blends them linearly in interpolatePoints, and drawBars fills the blended
 * shapes. In the playing direction, the left shape turns from a triangle spanning the view into a
 * bar barWidth wide, while the right shape grows from a zero-width line at x=0 into a second bar;
 * the other direction reverses both. Callers pick the direction with setIsToPlay and step
 * setProgress, and each step posts a redraw.
 */
package com.ss.android.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;

public class PlayPauseView extends ImageView {
    /**
     * Animation step from 0 to 250: 0 is the start pose and 250 the end pose.
     */
    private int progress = 0;
    /**
     * Direction flag, read only when computeStatePoints rebuilds the poses.
     */
    private boolean isPlaying = true;
    private float viewWidth, viewHeight;
    /**
     * Each array holds four corners in drawing order, with [i][0] as x and [i][1] as y.
     */
    private float[][] leftBarFrom = new float[4][2];
    private float[][] rightBarFrom = new float[4][2];
    private float[][] leftBarTo = new float[4][2];
    private float[][] rightBarTo = new float[4][2];
    private float[][] leftBarCurrent = new float[4][2];
    private float[][] rightBarCurrent = new float[4][2];
    /**
     * Width of each bar; the right bar begins at barWidth + gap.
     */
    private float barWidth;
    private float gap;
    private Paint paint;

    public PlayPauseView(Context context) {
        this(context, null);
    }

    public PlayPauseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayPauseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        progress = 0;
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        barWidth = UIUtils.dip2Px(getContext(), 6);
        gap = UIUtils.dip2Px(getContext(), 8);
    }

    public void setIsToPlay(boolean isPlay) {
        isPlaying = isPlay;
    }

    /**
     * The corner sets use viewWidth and viewHeight, so they are valid only after onDraw has stored
     * the current size.
     */
    public void computeStatePoints() {
        if (isPlaying) {
            // Start pose: a right-pointing triangle from the top-left corner to the right edge's
            // midpoint to the bottom-left corner, with the fourth corner repeating the third.
            leftBarFrom[0][0] = 0;
            leftBarFrom[0][1] = 0;

            leftBarFrom[1][0] = viewWidth;
            leftBarFrom[1][1] = viewHeight / 2;

            leftBarFrom[2][0] = 0;
            leftBarFrom[2][1] = viewHeight;

            leftBarFrom[3][0] = 0;
            leftBarFrom[3][1] = viewHeight;

            // End pose: a left bar barWidth wide and the full height.
            leftBarTo[0][0] = 0;
            leftBarTo[0][1] = 0;

            leftBarTo[1][0] = barWidth;
            leftBarTo[1][1] = 0;

            leftBarTo[2][0] = barWidth;
            leftBarTo[2][1] = viewHeight;

            leftBarTo[3][0] = 0;
            leftBarTo[3][1] = viewHeight;

            // The right shape starts collapsed onto the left edge, so it draws nothing.
            rightBarFrom[0][0] = 0;
            rightBarFrom[0][1] = 0;

            rightBarFrom[1][0] = 0;
            rightBarFrom[1][1] = 0;

            rightBarFrom[2][0] = 0;
            rightBarFrom[2][1] = viewHeight;

            rightBarFrom[3][0] = 0;
            rightBarFrom[3][1] = viewHeight;

            // It ends as a bar from barWidth + gap to the right edge. In a view 20 dp wide it
            // spans 14 to 20 dp, the same 6 dp as the left bar.
            rightBarTo[0][0] = barWidth + gap;
            rightBarTo[0][1] = 0;

            rightBarTo[1][0] = viewWidth;
            rightBarTo[1][1] = 0;

            rightBarTo[2][0] = viewWidth;
            rightBarTo[2][1] = viewHeight;

            rightBarTo[3][0] = barWidth + gap;
            rightBarTo[3][1] = viewHeight;
        } else {
            // Reverse direction: the same poses with start and end swapped, so the bars merge back
            // into the triangle.
            leftBarFrom[0][0] = 0;
            leftBarFrom[0][1] = 0;

            leftBarFrom[1][0] = barWidth;
            leftBarFrom[1][1] = 0;

            leftBarFrom[2][0] = barWidth;
            leftBarFrom[2][1] = viewHeight;

            leftBarFrom[3][0] = 0;
            leftBarFrom[3][1] = viewHeight;

            leftBarTo[0][0] = 0;
            leftBarTo[0][1] = 0;

            leftBarTo[1][0] = viewWidth;
            leftBarTo[1][1] = viewHeight / 2;

            leftBarTo[2][0] = 0;
            leftBarTo[2][1] = viewHeight;

            leftBarTo[3][0] = 0;
            leftBarTo[3][1] = viewHeight;

            rightBarFrom[0][0] = barWidth + gap;
            rightBarFrom[0][1] = 0;

            rightBarFrom[1][0] = viewWidth;
            rightBarFrom[1][1] = 0;

            rightBarFrom[2][0] = viewWidth;
            rightBarFrom[2][1] = viewHeight;

            rightBarFrom[3][0] = barWidth + gap;
            rightBarFrom[3][1] = viewHeight;

            rightBarTo[0][0] = 0;
            rightBarTo[0][1] = 0;

            rightBarTo[1][0] = 0;
            rightBarTo[1][1] = 0;

            rightBarTo[2][0] = 0;
            rightBarTo[2][1] = viewHeight;

            rightBarTo[3][0] = 0;
            rightBarTo[3][1] = viewHeight;
        }

    }

    public void interpolatePoints() {
        // progress 125 gives a fraction of 0.5. Left corner 1 then sits halfway along its path: in
        // a 20 px view with 6 px bars, its x moves from 20 toward 6 and lands at 13.
        float fraction = progress * 1f / 250;

        leftBarCurrent[0][0] = leftBarFrom[0][0] + (leftBarTo[0][0] - leftBarFrom[0][0]) * fraction;
        leftBarCurrent[0][1] = leftBarFrom[0][1] + (leftBarTo[0][1] - leftBarFrom[0][1]) * fraction;

        leftBarCurrent[1][0] = leftBarFrom[1][0] + (leftBarTo[1][0] - leftBarFrom[1][0]) * fraction;
        leftBarCurrent[1][1] = leftBarFrom[1][1] + (leftBarTo[1][1] - leftBarFrom[1][1]) * fraction;

        leftBarCurrent[2][0] = leftBarFrom[2][0] + (leftBarTo[2][0] - leftBarFrom[2][0]) * fraction;
        leftBarCurrent[2][1] = leftBarFrom[2][1] + (leftBarTo[2][1] - leftBarFrom[2][1]) * fraction;

        leftBarCurrent[3][0] = leftBarFrom[3][0] + (leftBarTo[3][0] - leftBarFrom[3][0]) * fraction;
        leftBarCurrent[3][1] = leftBarFrom[3][1] + (leftBarTo[3][1] - leftBarFrom[3][1]) * fraction;

        rightBarCurrent[0][0] = rightBarFrom[0][0] + (rightBarTo[0][0] - rightBarFrom[0][0]) * fraction;
        rightBarCurrent[0][1] = rightBarFrom[0][1] + (rightBarTo[0][1] - rightBarFrom[0][1]) * fraction;

        rightBarCurrent[1][0] = rightBarFrom[1][0] + (rightBarTo[1][0] - rightBarFrom[1][0]) * fraction;
        rightBarCurrent[1][1] = rightBarFrom[1][1] + (rightBarTo[1][1] - rightBarFrom[1][1]) * fraction;

        rightBarCurrent[2][0] = rightBarFrom[2][0] + (rightBarTo[2][0] - rightBarFrom[2][0]) * fraction;
        rightBarCurrent[2][1] = rightBarFrom[2][1] + (rightBarTo[2][1] - rightBarFrom[2][1]) * fraction;

        rightBarCurrent[3][0] = rightBarFrom[3][0] + (rightBarTo[3][0] - rightBarFrom[3][0]) * fraction;
        rightBarCurrent[3][1] = rightBarFrom[3][1] + (rightBarTo[3][1] - rightBarFrom[3][1]) * fraction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is read again on every draw. The poses are rebuilt only at progress 0, so a
        // direction change or resize in mid-animation takes effect at the next restart.
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (progress == 0) {
            computeStatePoints();
        }
        interpolatePoints();
        drawBars(canvas);
    }

    public void drawBars(Canvas canvas) {
        // The path is left open; filling it with the FILL-style paint closes it implicitly.
        Path path1 = new Path();
        path1.moveTo(leftBarCurrent[0][0], leftBarCurrent[0][1]);
        path1.lineTo(leftBarCurrent[1][0], leftBarCurrent[1][1]);
        path1.lineTo(leftBarCurrent[2][0], leftBarCurrent[2][1]);
        path1.lineTo(leftBarCurrent[3][0], leftBarCurrent[3][1]);
        canvas.drawPath(path1, paint);

        Path path2 = new Path();
        path2.moveTo(rightBarCurrent[0][0], rightBarCurrent[0][1]);
        path2.lineTo(rightBarCurrent[1][0], rightBarCurrent[1][1]);
        path2.lineTo(rightBarCurrent[2][0], rightBarCurrent[2][1]);
        path2.lineTo(rightBarCurrent[3][0], rightBarCurrent[3][1]);
        canvas.drawPath(path2, paint);
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw, and values above 250 are ignored, leaving the last pose.
     * postInvalidate lets an animator step this from a non-UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("less than 0");
        }
        if (progress <= 250 && progress >= 0) {
            Logger.d("playpauseanim:", "" + progress);
            this.progress = progress;
            postInvalidate();
        }
    }

}
