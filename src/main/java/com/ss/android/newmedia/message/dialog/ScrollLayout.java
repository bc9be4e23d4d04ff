/*
 * A FrameLayout that follows a single tracked finger and, once the finger passes the touch slop,
 * decides whether the drag is horizontal or vertical. From then on it reports the drag along that
 * axis to an OnScrollListener. onInterceptTouchEvent records the down point and takes the gesture
 * from child views once handleMove marks it as a drag. onTouchEvent then delivers per-move deltas
 * and running totals, and on release it uses a VelocityTracker to classify the gesture as a fling
 * or a plain end. Both paths share the down point, last point, totals and active pointer id, and
 * resetTouch clears the drag state and recycles the tracker.
 */
package com.ss.android.newmedia.message.dialog;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ScrollLayout extends FrameLayout {

    /**
     * Last position in raw screen coordinates, the base for each move's delta.
     */
    private float lastX;
    private float lastY;
    /**
     * Raw position at ACTION_DOWN; slop and fling distances are measured from it.
     */
    private float downX;
    private float downY;

    private int touchSlop;

    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int minFlingDistance;

    /**
     * Axis locked for the current drag, LinearLayout.HORIZONTAL or VERTICAL.
     */
    private int scrollOrientation = LinearLayout.HORIZONTAL;

    private boolean interceptBlocked = false;
    private boolean isDragging = false;
    boolean overScrolled = false;
    private boolean scrollOver = false;


    /**
     * Id of the finger being followed, -1 (INVALID_POINTER_ID) when none.
     */
    protected int activePointerId = -1;

    protected VelocityTracker velocityTracker;


    public interface OnScrollListener {
        /**
         * dx and dy are the last position minus the current one, so they are positive for leftward
         * or upward moves; only the locked axis carries values and the other is 0.
         */
        void onScroll(int scrollOrientation, float dx, float dy, float totalDx, float totalDy);
        /**
         * direction is true for a fling left or up, false for right or down.
         */
        void onFling(int scrollOrientation, boolean direction);
        /**
         * Called on release when the gesture does not qualify as a fling, with the running total
         * on the locked axis.
         */
        void onScrollOver(int scrollOrientation, float totalDx, float totalDy);
    }

    private OnScrollListener scrollListener;

    /**
     * Running sums of the deltas for the current drag, cleared when a drag is released.
     */
    private float totalDy = 0;
    private float totalDx = 0;
    private boolean isTouching = false;
    private boolean touchEnabled = true;

    public ScrollLayout(Context context) {
        super(context);
        initTouchConfig();
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchConfig();
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchConfig();
    }

    /**
     * Thresholds are scaled for the display; the 25 dp minimum fling distance becomes 50 px at
     * density 2.
     */
    private void initTouchConfig() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        minFlingDistance = (int)(25 * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean intercept = false;

        // a finished gesture or a blocked one resets the touch state and is not intercepted
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            resetTouch();
            return intercept;
        }
        else if (event.getAction() != MotionEvent.ACTION_DOWN && interceptBlocked) {
            resetTouch();
            return intercept;
        }

        switch (event.getAction() & MotionEventCompat.ACTION_MASK) {
            // get the touch point and active pointer id(only one point is recognized)
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(event.getActionIndex());
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    break;
                }
                lastX = downX = event.getRawX();
                lastY = downY = event.getRawY();
                isDragging = false;
                interceptBlocked = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    handleMove(event);
                }
                break;
            }
        }

        // Moves seen before a drag starts are fed to the velocity tracker here so the release
        // velocity includes them.
        if (!isDragging) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
        }

        // Returning true once dragging sends the rest of the gesture to onTouchEvent and cancels
        // it for the children.
        intercept = isDragging || scrollOver;
        return intercept;
    }


    /**
     * Handle a move. This determines whether the user's finger has moved enough to initiate
     * a drag.
     */
    private void handleMove(MotionEvent event) {
        // A lost pointer index also invalidates activePointerId through findActivePointer.
        final int activePointerId = this.activePointerId;
        final int moveIndex = findActivePointer(event, activePointerId);
        if (activePointerId == MotionEvent.INVALID_POINTER_ID || moveIndex == -1) {
            return;
        }

        final float pointX = event.getRawX();
        final float xDiff = Math.abs(pointX - downX);
        final float pointY = event.getRawY();
        final float yDiff = Math.abs(pointY - downY);
        // The axis with the larger movement wins once it passes touchSlop; a tie or a move within
        // slop changes nothing. With a slop of 24, a move of (30, 10) starts a horizontal drag,
        // while (30, 30) starts none.
        if (xDiff > touchSlop && xDiff > yDiff) {
            startDragging();
            // Moving the last point here keeps the slop distance out of the first reported delta.
            lastX = pointX;
            lastY = pointY;
            scrollOrientation = LinearLayout.HORIZONTAL;
        } else if (yDiff > touchSlop && yDiff > xDiff) {
            startDragging();
            lastX = pointX;
            lastY = pointY;
            scrollOrientation = LinearLayout.VERTICAL;
        }
    }

    private void startDragging() {
        isDragging = true;
        scrollOver = false;
        overScrolled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event feeds the tracker so the release velocity covers the gesture.
        velocityTracker.addMovement(event);
        final int action = event.getAction();
        int index;

        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                index = event.getActionIndex();
                activePointerId = event.getPointerId(index);

                lastY = downY = event.getRawY();
                lastX = downX = event.getRawX();
                isTouching = true;
                break;
            }
            // A newly pressed finger becomes the tracked one.
            case MotionEvent.ACTION_POINTER_DOWN: {
                index = MotionEventCompat.getActionIndex(event);
                lastY = event.getRawY();
                lastX = event.getRawX();
                activePointerId = MotionEventCompat.getPointerId(event, index);
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                // A drag can also start here when no child took the down event, because this
                // method then receives the moves directly.
                if (!isDragging) {
                    handleMove(event);
                    if (interceptBlocked) {
                        return false;
                    }
                }

                if (isDragging) {
                    index = findActivePointer(event, activePointerId);
                    if (activePointerId == MotionEvent.INVALID_POINTER_ID || index == -1) {
                        break;
                    }
                    if (scrollOrientation == LinearLayout.VERTICAL) {
                        final float y = event.getRawY();
                        // Example: lastY 500 and y 480 give dy 20 (finger moved up), which is
                        // added to totalDy.
                        final float dy = lastY - y;
                        lastY = y;
                        totalDy += dy;
                        if (scrollListener != null) {
                            scrollListener.onScroll(scrollOrientation, 0, dy, 0, totalDy);
                        }
                    }
                    else {
                        final float x = event.getRawX();
                        final float dx = lastX - x;
                        lastX = x;
                        totalDx += dx;
                        if (scrollListener != null) {
                            scrollListener.onScroll(scrollOrientation, dx, 0, totalDx, 0);
                        }
                    }
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                index = findActivePointer(event, activePointerId);

                if (activePointerId == MotionEvent.INVALID_POINTER_ID || index == -1) {
                    break;
                }

                if (index == MotionEventCompat.getActionIndex(event)) {
                    // The tracked finger lifted; follow another finger that stays down.
                    final int newIndex = index == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(event, newIndex);
                    // getY() and getRawY() refer to the first pointer, so their difference is the
                    // view-to-screen offset that turns the new pointer's local position into a raw
                    // one.
                    lastY = event.getY(newIndex) + event.getRawY() - event.getY();
                    lastX = event.getX(newIndex) + event.getRawX() - event.getX();
                    break;
                }

                // Another finger lifted; the last point is re-read so the next delta starts from
                // here.
                lastY = event.getRawY();
                lastX = event.getRawX();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only a drag reaches the listener; a tap or a move within slop produces no
                // callback.
                if (isDragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    if (scrollOrientation == LinearLayout.VERTICAL) {
                        int yVelocity = (int)velocityTracker.getYVelocity(activePointerId);
                        // Called for its side effect: if the tracked finger is no longer in the
                        // event, activePointerId becomes invalid and neither callback fires.
                        findActivePointer(event, activePointerId);
                        if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                            int distanceY = (int) (event.getRawY() - downY);

                            // A fling needs distance and speed past their minimums, with the same
                            // sign for both. At density 3 (minimum distance 75 px), a 120 px
                            // downward release at 1500 px/s gives onFling(VERTICAL, false),
                            // provided 1500 px/s exceeds the minimum velocity. If the finger
                            // reversed so velocity and distance differ in sign, the gesture is
                            // reported as a scroll-over.
                            if (Math.abs(distanceY) > minFlingDistance && Math.abs(yVelocity) > minFlingVelocity) {
                                if (yVelocity > 0 && distanceY > 0) {
                                    if (scrollListener != null) {
                                        scrollListener.onFling(scrollOrientation, false);
                                    }
                                }
                                else if (yVelocity < 0 && distanceY < 0) {
                                    if (scrollListener != null) {
                                        scrollListener.onFling(scrollOrientation, true);
                                    }
                                }
                                else {
                                    if (scrollListener != null) {
                                        scrollListener.onScrollOver(scrollOrientation, 0, totalDy);
                                    }
                                }
                            }
                            else {
                                if (scrollListener != null) {
                                    scrollListener.onScrollOver(scrollOrientation, 0, totalDy);
                                }
                            }
                        }
                    }
                    else {
                        // Mirrors the vertical branch using x values.
                        int xVelocity = (int)velocityTracker.getXVelocity(activePointerId);
                        findActivePointer(event, activePointerId);
                        if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                            int distanceX = (int) (event.getRawX() - downX);

                            if (Math.abs(distanceX) > minFlingDistance && Math.abs(xVelocity) > minFlingVelocity) {
                                if (xVelocity > 0 && distanceX > 0) {
                                    if (scrollListener != null) {
                                        scrollListener.onFling(scrollOrientation, false);
                                    }
                                }
                                else if (xVelocity < 0 && distanceX < 0) {
                                    if (scrollListener != null) {
                                        scrollListener.onFling(scrollOrientation, true);
                                    }
                                }
                                else {
                                    if (scrollListener != null) {
                                        scrollListener.onScrollOver(scrollOrientation, totalDx, 0);
                                    }
                                }
                            }
                            else {
                                if (scrollListener != null) {
                                    scrollListener.onScrollOver(scrollOrientation, totalDx, 0);
                                }
                            }
                        }
                    }
                    // Totals are cleared only here, so the next drag starts from zero.
                    totalDx = 0;
                    totalDy = 0;
                    activePointerId = -1;
                    resetTouch();
                    isTouching = false;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Returns the pointer's index in this event or -1; on -1 it also clears activePointerId so
     * later checks see no tracked finger.
     */
    private int findActivePointer(MotionEvent event, final int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(event, activePointerId);
        if (index == -1) {
            this.activePointerId = MotionEvent.INVALID_POINTER_ID;
        }
        return index;
    }

    /**
     * Ends the drag and recycles the tracker; the next event that needs a tracker obtains a fresh
     * one.
     */
    private void resetTouch() {
        scrollOver = false;
        isDragging = false;
        interceptBlocked = false;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }


    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Stores touchEnabled; FloatDialog turns it off while its show and hide animations run.
     */
    public void setCanTouch(boolean canTouch) {
        touchEnabled = canTouch;
    }
}
