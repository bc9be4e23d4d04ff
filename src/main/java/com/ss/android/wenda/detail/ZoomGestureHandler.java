/*
 * Turns vertical drags into moves of a zoomable area between ZoomCallback's minimum and maximum
 * positions, then settles it at one end with an OverScroller animation. onTouchEvent detects a
 * direction once movement passes touchSlop and asks the callback to begin scrolling. From then on
 * it claims the gesture by its down time and feeds raw-Y deltas to scrollBy. On release, fling
 * picks an end from the velocity sign, or from the midpoint when velocity is zero, and the host
 * must call continueScroll each frame to apply scroller positions. Full expand or collapse is
 * reported as an analytics event using the static article and actionInside fields, which all
 * instances share.
 */
package com.ss.android.wenda.detail;

import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.newmedia.NewMediaApplication;

import org.json.JSONObject;

public final class ZoomGestureHandler {
    private ZoomCallback zoomCallback;
    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private float downRawY;
    private int touchSlop;
    /**
     * Raw Y of the previous move, or Integer.MIN_VALUE after a reset; the first move seen only
     * records it.
     */
    private int lastRawY;
    /**
     * -1 before a direction is detected, 1 for upward and 2 for downward. It becomes 0 after
     * toggleDirection, so the next movement in either direction counts as a change.
     */
    private int direction;
    /**
     * Position at ACTION_DOWN; compared with the ends to tell which way a completed zoom went.
     */
    private int startState;
    /**
     * Down time of the claimed gesture, or -1 when none is claimed; isSameGesture matches on it.
     */
    private long downTime;
    private View view;

    public static boolean actionInside = true;
    public static Article article;

    private TouchListener touchListener;
    /**
     * When true, a scroll the callback refuses hands the gesture back to touchListener as a fresh
     * down event.
     */
    private boolean listenerActive;

    public static interface TouchListener {
        public boolean onTouch(MotionEvent event);
    }

    /**
     * touch event
     */
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        if (zoomCallback == null) {
            return false;
        }
        // A range of one pixel or less leaves nothing to zoom, so the event is left to others.
        if (Math.abs(zoomCallback.getMinPosition() - zoomCallback.getMaxPosition()) <= 1) {
            return false;
        }
        final int action = MotionEventCompat.getActionMasked(ev);
        if (velocityTracker == null) {
            // Obtained on first use and reused for later gestures; each down clears it.
            velocityTracker = VelocityTracker.obtain();
        }
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downRawY = ev.getRawY();
            velocityTracker.clear();

            if (zoomCallback != null) {
                startState = zoomCallback.getCurrentPosition();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            final float rawY = ev.getRawY();
            if (isSameGesture(ev)) {
                // The movement is recorded with Y replaced by raw Y, so velocity is measured in
                // screen coordinates. The local Y is then restored for the event's other
                // consumers.
                if (lastRawY != Integer.MIN_VALUE) {
                    float xRaw = ev.getY();
                    float xX = ev.getX();
                    ev.setLocation(xX, rawY);
                    velocityTracker.addMovement(ev);
                    ev.setLocation(xX, xRaw);
                    int yOffset = (int) rawY - lastRawY;
                    final boolean moved = zoomCallback.scrollBy(yOffset);
                    // When the callback can move no further, the claim is dropped and the move may
                    // be replayed as a down shifted touchSlop+1 against the drag. E.g. with
                    // touchSlop 8 and a drag down of 5, the synthetic down lands 9 px above.
                    if (!moved) {
                        toggleDirection();
                        downTime = -1;
                        if (touchListener != null && listenerActive) {
                            ev.setLocation(xX, xRaw - (yOffset > 0 ? touchSlop + 1 : -(touchSlop + 1)));
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            touchListener.onTouch(ev);
                            ev.setLocation(xX, xRaw);
                            ev.setAction(action);
                        }
                    }
                }
                lastRawY = (int) rawY;
                return true;
            }
            // 2 when moving down, 1 when moving up, unchanged otherwise
            int direct = direction;
            // Before any direction exists, the drag must travel touchSlop from the down point;
            // afterwards, any nonzero step since the last move sets one.
            if (direction == -1) {
                float offset = rawY - downRawY;
                if (Math.abs(offset) >= touchSlop) {
                    direct = offset > 0 ? 2 : 1;
                }
            } else {
                if (lastRawY != Integer.MIN_VALUE && rawY != lastRawY) {
                    direct = rawY - lastRawY > 0 ? 2 : 1;
                }
            }
            lastRawY = (int) rawY;

            // Only a change of direction retries beginScroll. On success the gesture is claimed,
            // touchListener receives ACTION_CANCEL, and any running settle animation stops.
            if (direct > 0 && direct != direction) {
                direction = direct;
                if (zoomCallback.beginScroll(view, direct, false)) {
                    downTime = ev.getDownTime();
                    if (touchListener != null) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        touchListener.onTouch(ev);
                        ev.setAction(action);
                    }
                    scroller.abortAnimation();
                    return true;
                }
            }
            return false;
        }

        // Release of a claimed gesture settles using velocity in px per second. An unclaimed one
        // only checks whether the position went fully from one end to the other.
        if (action != MotionEvent.ACTION_DOWN && isSameGesture(ev)) {
            velocityTracker.computeCurrentVelocity(1000);
            fling(velocityTracker.getYVelocity());
            velocityTracker.clear();
        } else if (action != MotionEvent.ACTION_DOWN && zoomCallback != null) {
            final int currentState = zoomCallback.getCurrentPosition();
            final int maxPos = zoomCallback.getMaxPosition();
            final int minPos = zoomCallback.getMinPosition();
            //ignore no scroll
            String eventName = "";
            if (Math.abs(maxPos - minPos) > 1) {
                if (currentState == maxPos && startState == minPos) {
                    eventName = "reduction";
                } else if (currentState == minPos && startState == maxPos) {
                    eventName = "enlargement";
                }
            }
            if (article != null && !StringUtils.isEmpty(eventName)) {
                JSONObject extra = new JSONObject();
                try {
                    if (actionInside) {
                        extra.put("action_type", "player_inside");
                    } else {
                        extra.put("action_type", "player_outside");
                    }
                } catch (Exception e) {

                }
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_player", eventName,
                        article.mGroupId,
                        0, extra);
            }
        }

        // Reset for the next gesture; every action except move reaches it, because the move branch
        // always returns earlier.
        lastRawY = Integer.MIN_VALUE;
        direction = -1;
        downTime = -1;
        return false;
    }

    private boolean isSameGesture(MotionEvent ev) {
        return downTime > 0 && downTime == ev.getDownTime();
    }

    public void toggleDirection() {
        // Leaves -1 as is and otherwise sets 0, which no detected direction equals, so the next
        // movement calls beginScroll again.
        direction = direction != -1 ? 0 : -1;
    }

    public void continueScroll() {
        // Once the scroller stops this returns early; otherwise it pushes the current Y to the
        // callback and asks for another frame while the animation runs.
        if (!scroller.computeScrollOffset()) {
            return;
        }
        final boolean finished = !scroller.isFinished();
        if (zoomCallback != null) {
            zoomCallback.setCurrentPosition(scroller.getCurrY());
        }
        if (finished) {
            ViewCompat.postInvalidateOnAnimation(view);
        }
    }

    public void fling(float FlingVelocityY) {
        if (zoomCallback == null || scroller == null) {
            return;
        }
        scroller.abortAnimation();
        int finalY;
        final int minPos = zoomCallback.getMinPosition();
        final int maxPos = zoomCallback.getMaxPosition();
        final int currentState = zoomCallback.getCurrentPosition();
        boolean isScrollDown;
        if (FlingVelocityY == 0) {
            // At zero velocity the side of the midpoint decides: e.g. min 0, max 400 and current
            // 150 is below 200, so it settles to max.
            isScrollDown = currentState < (minPos + maxPos) / 2;
        } else {
            isScrollDown = FlingVelocityY < 0;
        }

        if (isScrollDown) {
            // finalY is a distance from the current position, as startScroll expects, not a
            // target.
            finalY = maxPos - currentState;
        } else {
            finalY = minPos - currentState;
        }
        String eventName = "";
        if (article != null && Math.abs(maxPos - minPos) > 1) {
            if (isScrollDown && startState == minPos) {
                eventName = "reduction";
            } else if (!isScrollDown && startState == maxPos) {
                eventName = "enlargement";
            }
            if (!StringUtils.isEmpty(eventName)) {
                JSONObject extra = new JSONObject();
                try {
                    if (actionInside) {
                        extra.put("action_type", "player_inside");
                    } else {
                        extra.put("action_type", "player_outside");
                    }
                } catch (Exception e) {

                }
                MobClickCombiner.onEvent(NewMediaApplication.getInst(), "video_player", eventName,
                        article.mGroupId,
                        0, extra);
            }
        }

        // Four times the time needed to cover the distance at fling speed, clamped to 300-600 ms.
        // E.g. 200 px at 2000 px/s gives 4*100 = 400 ms, and zero velocity gives 0, which becomes
        // 300.
        int duration = FlingVelocityY != 0 ? 4 * Math.round(1000 * Math.abs(finalY / FlingVelocityY)) : 0;

        scroller.startScroll(0, currentState, 0, finalY, Math.min(Math.max(duration, 300), 600));
        ViewCompat.postInvalidateOnAnimation(view);
    }

    /**
     * Supplies the scroll range and position used while zooming.
     */
    public static abstract class ZoomCallback {
        /**
         * Each default refuses or returns zero, so a callback that overrides nothing never starts
         * a zoom: min and max both 0 make onTouchEvent return false at once.
         */
        public boolean beginScroll(View view, int direction, boolean doTransform) {
            return false;
        }

        public boolean scrollBy(int dy) {
            return false;
        }

        public int getMaxPosition() {
            return 0;
        }

        public int getMinPosition() {
            return 0;
        }

        public int getCurrentPosition() {
            return 0;
        }

        public void setCurrentPosition(int y) {
        }
    }
}
