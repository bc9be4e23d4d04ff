/*
 * Draws a session's segments as a horizontal bar, reading them from the VideoSession on every
 * draw. startProgress posts a runnable that redraws every 50 ms until stopProgress or detach. This
 * repeated redraw is what makes a recording segment's block grow with time.
 */
package com.ss.android.media.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.media.model.VideoPart;
import com.ss.android.media.model.VideoSession;

/**
 * A bar of the recorded time out of the 5-minute maximum: one block per segment with a gap
 * between blocks, and the segment being recorded growing while progress runs. A segment marked
 * for deletion is drawn in a lighter colour.
 */
public class VideoRecodeProgressView extends View {
    /**
     * 300000 ms (5 minutes) maps to the full view width.
     */
    private static final long MAX_DURATION = 300000;
    private static final long FRAME_DELAY = 50;

    private final Paint partPaint = new Paint();
    private final Paint removePaint = new Paint();
    private VideoSession session;
    private boolean running;

    /**
     * Reposts itself only while running is set, so clearing the flag ends the loop after the
     * current tick.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (running) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public VideoRecodeProgressView(Context context) {
        this(context, null);
    }

    public VideoRecodeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        partPaint.setColor(0xfff85959);
        removePaint.setColor(0xfffbb0b0);
    }

    public void setData(VideoSession session) {
        this.session = session;
        invalidate();
    }

    public void startProgress() {
        running = true;
        // Clearing a pending tick first keeps repeated starts from running two loops at once.
        removeCallbacks(tick);
        post(tick);
    }

    public void stopProgress() {
        running = false;
        removeCallbacks(tick);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (session == null) {
            return;
        }
        float width = getWidth();
        float gap = 2 * getResources().getDisplayMetrics().density;
        float left = 0;
        long now = System.currentTimeMillis();
        for (VideoPart part : session.getParts()) {
            // A recording segment's length is measured live from its start time; a finished one
            // uses its stored duration.
            long duration = part.recording ? now - part.startTime : part.duration;
            // For example, a 600 px width and a 30000 ms segment give 600 * 30000 / 300000 = 60
            // px. The right edge is capped at the view width.
            float right = Math.min(width, left + width * duration / MAX_DURATION);
            canvas.drawRect(left, 0, right, getHeight(), part.remove ? removePaint : partPaint);
            // The next block starts a 2 dp gap later; once that position reaches the width, the
            // remaining segments are not drawn.
            left = right + gap;
            if (left >= width) {
                break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued tick so the redraw loop stops when the view leaves the window.
        removeCallbacks(tick);
    }
}
