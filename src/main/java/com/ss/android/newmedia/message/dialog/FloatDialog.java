/*
 * Shows a view as a floating panel in its own application window pinned to the bottom of an
 * activity. The panel slides up from below the screen edge and is removed on a timer, a swipe, an
 * explicit dismiss or an activity-pause event from the message bus. The constructor wraps the
 * content in a ScrollLayout and measures it so the window starts fully below the bottom edge;
 * show() adds the window, starts the slide-in and wires the ScrollLayout's drag callbacks.
 * Vertical drags move the whole window by changing layoutParams.y, horizontal drags translate only
 * the content, and both shrink it slightly. The dismissal paths end in removeFromWindow, which
 * clears the flags, cancels the timer, notifies the listener and unregisters from the bus.
 */
package com.ss.android.newmedia.message.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.R;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;

public class FloatDialog {

  /**
   * Easing curve f(t) = 2^(-10t)·sin(2π(t − 0.25)) + 1. It starts at 0, overshoots the target
   * (f(0.5) = 1 + 1/32 ≈ 1.031) and settles to 1 − 1/1024 at t = 1, which gives a bounce past the
   * end value.
   */
  public static class ElasticOutInterpolator implements Interpolator {
    /**
     * The value of the amplitude for this interpolator.
     */
    private final float amplitude;

    public ElasticOutInterpolator() {
      amplitude = 1;
    }

    @Override
    public float getInterpolation(float input) {
      return (float) (Math.pow(2, -10 * input) * Math.sin((input - 0.25f) * (2 * Math.PI) / 1.0) + 1);
    }

  }

  /**
   * Gesture and timing thresholds; the distances are given in dp and converted to pixels for the
   * activity's display, so at density 3 the 47 dp shownOffset becomes 141 px.
   */
  public static class FloatDialogConfig {

    public FloatDialogConfig(Context context) {
      shownOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, context.getResources().getDisplayMetrics());
      dismissDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
      flingDismissDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
      scaleDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
      minScale = 0.96f;
    }

    /**
     * Resting y of the window above the bottom edge once shown; slide-in and snap-back both
     * animate to it.
     */
    public int shownOffset;

    /**
     * Horizontal drag, in pixels, beyond which a release without a fling slides the content off
     * instead of restoring it.
     */
    public int dismissDistance;

    /**
     * Downward drag, in pixels, beyond which a vertical release without a fling dismisses the
     * dialog; smaller drags snap back.
     */
    public int flingDismissDistance;


    /**
     * Offset in pixels over which the content shrinks from full size to minScale.
     */
    public int scaleDistance;

    public float minScale;

    /**
     * Milliseconds after show() before the dialog hides itself; zero or less turns the timer off.
     */
    public int autoDismissDelay = 6000;
  }

  public interface FloatDialogListener {
    void onShow();

    /**
     * animate and byUser are the flags carried along the dismissal path: the timer gives (true,
     * false), a downward fling gives (false, true) and dismiss(true) gives (false, false).
     */
    void onDismiss(boolean animate, boolean byUser);
  }

  /**
   * Main-looper handler that runs the auto-dismiss timer.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private Activity activity;
  private View contentView;
  private FloatDialogConfig config;
  private FloatDialogListener listener;
  private boolean horizontalEnabled = true;
  private boolean verticalEnabled = true;

  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  private ScrollLayout rootLayout;

  /**
   * Horizontal content translation from the latest drag, the negated total of the ScrollLayout's x
   * deltas; used as the start value when sliding off or restoring.
   */
  private int contentOffset;
  /**
   * Window y that puts the panel just below the bottom edge, its measured height negated.
   */
  private int hiddenY;
  private int shownY;


  /**
   * Set by each drag callback and cleared when the gesture ends; while set, the timer defers
   * instead of hiding.
   */
  private boolean isScrolling = false;
  private boolean autoDismissPending = false;
  private boolean isVisible = false;
  /**
   * Static, so it is shared by every FloatDialog instance: set by show() and cleared by
   * removeFromWindow on any instance.
   */
  private static boolean isShowing;

  /**
   * Timer body: hides with animation when idle and visible; otherwise it marks the hide as pending
   * so the end of the current gesture reposts it after 200 ms.
   */
  private Runnable autoDismissRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        if (!isScrolling) {
          if (isVisible) {
            animateOut(true, false);
          }
        } else {
          autoDismissPending = true;
        }
      } catch (Exception e) {
          //ignore
      }
    }
  };

  public FloatDialog(Activity act, View contentView) {
    this(act, contentView, new FloatDialogConfig(act));
  }

  private ValueAnimator showAnimator;
  private ValueAnimator hideAnimator;

  public FloatDialog(Activity act, View contentView, FloatDialogConfig config) {
    this.activity = act;
    this.contentView = contentView;
    this.config = config;
    // A null config falls back to the defaults for the activity.
    if (this.config == null) {
      this.config = new FloatDialogConfig(act);
    }

    rootLayout = (ScrollLayout) LayoutInflater.from(act).inflate(R.layout.float_dialog_view, null);
    rootLayout.addView(contentView);

    windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    // A non-focusable application window allowed to extend past the screen bounds, so a negative y
    // can place it partly or fully below the bottom edge.
    layoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        PixelFormat.TRANSLUCENT
    );

    // With bottom gravity, layoutParams.y counts upward from the bottom edge, so larger values
    // raise the window.
    layoutParams.gravity = Gravity.BOTTOM;

    // A measure spec of 0 is UNSPECIFIED, so this yields the panel's natural height before it is
    // attached.
    rootLayout.measure(0, 0);
    hiddenY = -rootLayout.getMeasuredHeight();
    layoutParams.y = hiddenY;
    shownY = this.config.shownOffset;
  }

  /**
   * Both branches end with the listener receiving (false, false).
   */
  public void dismiss(boolean shouldAnimate) {
    if (shouldAnimate) {
      animateOut(false, false);
    } else {
      dismissImmediately();
    }
  }

  /**
   * Returns false when any step throws; the steps after the failing one are skipped, so a failed
   * addView leaves the flags unset and posts no timer.
   */
  public boolean show() {
    try {
      windowManager.addView(rootLayout, layoutParams);
      slideIn();
      isShowing = true;
      isVisible = true;
      BusProvider.register(this);

      rootLayout.setOnScrollListener(new ScrollLayout.OnScrollListener() {
        @Override
        public void onScroll(int scrollOrientation, float dx, float dy, float totalDx, float totalDy) {
          if (Logger.debug()) {
            Logger.d("FloatDialog", "onScroll() called with: " + "scrollOrientation = [" + scrollOrientation + "], distanceX = [" + dx + "], distanceY = [" + dy + "], scrollX = [" + totalDx + "], scrollY = [" + totalDy + "]");
          }

          // Callbacks are ignored while the show or hide animator runs, so a drag cannot fight the
          // window's own movement.
          if (showAnimator != null && showAnimator.isRunning()) {
            return;
          }

          if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
          }

          // totalDx sums (lastX − x), which is positive for leftward drags, so negating it gives
          // the translation that follows the finger.
          contentOffset = -(int) totalDx;
          if (scrollOrientation == LinearLayout.HORIZONTAL) {
            if(horizontalEnabled){
              contentView.setTranslationX(contentOffset);
              applyScaleForOffset(contentOffset);
            }
          } else {
            if(verticalEnabled){
              // dy is positive when the finger moves up, raising the window; clamping keeps y
              // between fully hidden and the resting place, e.g. shownY 141, y 130 and dy 20 clamp
              // to 141.
              layoutParams.y += dy;
              if (layoutParams.y < hiddenY) {
                layoutParams.y = hiddenY;
              }
              if (layoutParams.y > shownY) {
                layoutParams.y = shownY;
              }
              // The distance below the resting place drives the shrink, so the panel is full size
              // only at rest.
              applyScaleForOffset(shownY - layoutParams.y);
              updateWindowLayout();
            }

          }
          isScrolling = true;
        }

        @Override
        public void onFling(int scrollOrientation, boolean direction) {
          if (Logger.debug()) {
            Logger.d("FloatDialog", "onFling() called with: " + "scrollOrientation = [" + scrollOrientation + "], isFlingLeftOrUp = [" + direction + "]");
          }

          if (showAnimator != null && showAnimator.isRunning()) {
            return;
          }

          if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
          }

          // direction is true for a leftward or upward fling. A leftward fling passes false, which
          // animates translationX to minus the content width; an upward fling snaps back and a
          // downward fling dismisses as by the user.
          if (scrollOrientation == LinearLayout.HORIZONTAL) {
            if(horizontalEnabled){
              slideOffHorizontally(!direction);
            }

          } else {
            if(verticalEnabled){
              if (direction) {
                snapBack();
              } else {
                animateOut(false, true);
              }
            }

          }
          isScrolling = false;

          // Runs a timer tick that arrived mid-gesture now that the gesture is over.
          if (autoDismissPending) {
            handler.postDelayed(autoDismissRunnable, 200);
          }
        }

        @Override
        public void onScrollOver(int scrollOrientation, float totalDx, float totalDy) {
          if (Logger.debug()) {
            Logger.d("FloatDialog", "onScrollOver() called with: " + "scrollOrientation = [" + scrollOrientation + "], scrollX = [" + totalDx + "], scrollY = [" + totalDy + "]");
          }

          if (showAnimator != null && showAnimator.isRunning()) {
            return;
          }

          if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
          }

          if (scrollOrientation == LinearLayout.HORIZONTAL) {
            if(horizontalEnabled){
              // Past dismissDistance the content leaves on the side it was dragged to (totalDx < 0
              // means dragged right, sliding to +width); otherwise it returns to centre. Example:
              // with dismissDistance 180 px, a totalDx of -200 slides it off to the right.
              if (Math.abs(totalDx) > config.dismissDistance) {
                slideOffHorizontally(totalDx < 0);
              }
              else {
                restoreContent();
              }

            }
          } else {
            if(verticalEnabled){
              // totalDy is negative for downward drags; with flingDismissDistance 60 px, a totalDy
              // of -75 dismisses and -40 snaps back.
              if (totalDy < -config.flingDismissDistance) {
                animateOut(false, true);
              } else {
                snapBack();
              }
            }

          }
          isScrolling = false;
          if (autoDismissPending) {
            handler.postDelayed(autoDismissRunnable, 200);
          }
        }
      });

      if(config.autoDismissDelay > 0){
        // Removing first keeps a repeated show() from stacking two pending runs.
        handler.removeCallbacks(autoDismissRunnable);
        handler.postDelayed(autoDismissRunnable, config.autoDismissDelay);
      }
      if (listener != null) {
        listener.onShow();
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private void slideIn() {
    // Posted to the view's queue so the animation starts after addView; touch is turned off while
    // it runs and back on when it ends or is cancelled.
    rootLayout.post(new Runnable() {
      @Override
      public void run() {
        rootLayout.setCanTouch(false);
        showAnimator = ValueAnimator.ofInt(layoutParams.y, config.shownOffset);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            int key = (Integer) animation.getAnimatedValue();
            layoutParams.y = key;
            try {
              windowManager.updateViewLayout(rootLayout, layoutParams);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
        showAnimator.addListener(new AnimatorListenerAdapter() {

          @Override
          public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            rootLayout.setCanTouch(true);
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            rootLayout.setCanTouch(true);
          }

          @Override
          public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            rootLayout.setCanTouch(false);
          }
        });
        showAnimator.setInterpolator(new ElasticOutInterpolator());
        showAnimator.setDuration(600);
        showAnimator.start();
      }
    });
  }

  private void animateOut(final boolean animate, final boolean byUser) {
    // Slides the window down until it is fully below the edge, then removes it, passing animate
    // and byUser through to the listener. A cancelled hide re-enables touch but leaves the window
    // in place.
    hideAnimator = ValueAnimator.ofInt(layoutParams.y, -rootLayout.getMeasuredHeight());
    hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int key = (Integer) animation.getAnimatedValue();
        layoutParams.y = key;
        updateWindowLayout();
      }
    });

    hideAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        rootLayout.setCanTouch(true);
        removeFromWindow(animate, byUser);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        rootLayout.setCanTouch(true);
      }

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        rootLayout.setCanTouch(false);
      }
    });
    hideAnimator.setInterpolator(new ElasticOutInterpolator());
    hideAnimator.setDuration(200);
    // This replaces the elastic curve set above: API levels above LOLLIPOP get a cubic path curve,
    // older ones a deceleration.
    Interpolator interpolator =
        Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ?
            new PathInterpolator(0.4f, 0.8f, 0.74f, 1f) :
            new DecelerateInterpolator();
    hideAnimator.setInterpolator(interpolator);
    hideAnimator.start();
  }

  private void snapBack() {
    // Returns the window to shownY with the overshooting curve, updating the scale each frame so
    // the panel regains full size as it arrives.
    ValueAnimator animator = ValueAnimator.ofInt(layoutParams.y, shownY);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        int key = (Integer) animation.getAnimatedValue();
        layoutParams.y = key;
        applyScaleForOffset(shownY - layoutParams.y);
        updateWindowLayout();
      }
    });
    animator.setInterpolator(new ElasticOutInterpolator());
    animator.setDuration(200);
    animator.start();
  }

  private void slideOffHorizontally(boolean isLeft) {
    ObjectAnimator animator = null;
    // isLeft true moves the content to +width (off the right edge), false to -width; ending or
    // cancelling removes the window as a user dismissal.
    if (isLeft) {
      animator = ObjectAnimator.ofFloat(contentView, "translationX", contentOffset, contentView.getMeasuredWidth());
    } else {
      animator = ObjectAnimator.ofFloat(contentView, "translationX", contentOffset, -contentView.getMeasuredWidth());
    }

    animator.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        removeFromWindow(false, true);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        removeFromWindow(false, true);
      }
    });
    Interpolator interpolator =
        Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ?
            new PathInterpolator(0.4f, 0.8f, 0.74f, 1f) :
            new DecelerateInterpolator();
    animator.setInterpolator(interpolator);
    animator.setDuration(200);
    animator.start();
  }

  private void restoreContent() {
    // Animates the content back to zero translation, recomputing the scale from the current
    // translation so it grows back to 1.
    ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX", contentOffset, 0);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        applyScaleForOffset((int) value);
      }
    });
    animator.setDuration(200);
    animator.start();
  }

  private void updateWindowLayout() {
    try {
      // Exceptions are printed and swallowed, so a frame after the view is gone does not crash the
      // animation.
      windowManager.updateViewLayout(rootLayout, layoutParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void dismissImmediately() {
    removeFromWindow(false, false);
  }

  private void removeFromWindow(boolean shouldAnimate, boolean byUser) {
    // Any exception ends the method silently and skips the steps after it.
    try {
      isVisible = false;
      isShowing = false;
      handler.removeCallbacks(autoDismissRunnable);
      windowManager.removeViewImmediate(rootLayout);
      if (listener != null) {
        listener.onDismiss(shouldAnimate, byUser);
      }
      BusProvider.unregister(this);
    } catch (Exception e) {
        //ignore
    }
  }

  private void applyScaleForOffset(int offset) {
    // Scale falls linearly with |offset| from 1 to minScale across scaleDistance, then stays at
    // minScale. With minScale 0.96 and scaleDistance 30 px, an offset of 15 px gives 1 −
    // 0.04/30·15 = 0.98, and 45 px gives 0.96.
    float scale = 1.0f - (1.0f - config.minScale) / (float)config.scaleDistance * Math.abs(offset);
    if (scale < config.minScale) {
      scale = config.minScale;
    }
    if (scale > 1) {
      scale = 1;
    }
    contentView.setScaleX(scale);
    contentView.setScaleY(scale);
  }

  public void setListener(FloatDialogListener listener) {
    this.listener = listener;
  }

  /**
   * Reports the flag shared by every instance.
   */
  public static boolean isShowing() {
    return isShowing;
  }

  /**
   * Registered on the bus in show(); an activity pause removes the window at once, reporting
   * (true, false) to the listener.
   */
  @Subscriber
  public void onActivityPause(ActivityPauseEvent ev) {
    removeFromWindow(true, false);
  }
}
