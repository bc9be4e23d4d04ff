/*
 * Builds ObjectAnimators for alpha and translationX, reusing one animator per view and property
 * stored in the view's tags so a new animation replaces the running one instead of stacking. The
 * returned animators are configured but not started, so callers must start them. shake builds a
 * new animator on each call.
 */
package com.ss.android.account.helper;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ss.android.account.R;

public class ViewAnimators {

    private final static Interpolator decelerateInterpolator = new DecelerateInterpolator();

    public static Animator fadeIn(
            View view, long duration) {
        return animateAlpha(view, 0f, 1f, duration, null);
    }

    public static Animator fadeIn(
            View view,
            Animator.AnimatorListener listener) {
        return animateAlpha(view, 0f, 1f, 260, listener);
    }

    public static Animator fadeOut(
            View view,
            Animator.AnimatorListener listener) {
        return animateAlpha(view, 1f, 0f, 260, listener);
    }

    public static Animator animateAlpha(
            View view,
            float from,
            float to,
            long duration,
            Animator.AnimatorListener listener) {
        // Looks up the animator cached on this view by a previous call.
        ObjectAnimator animator = (ObjectAnimator) view
                .getTag(R.id.view_animation_alpha_tag);
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{ from, to});
            view.setTag(R.id.view_animation_alpha_tag, animator);
        } else {
            // A reused animator may still carry a start delay set by a caller, so it is reset to
            // 0.
            animator.setStartDelay(0L);
        }
        // Listeners are removed before cancelling, so a previous listener does not receive the
        // cancel; only the listener passed now will fire.
        animator.removeAllListeners();
        if (animator.isRunning()) {
            animator.cancel();
        }
        if (listener != null) {
            animator.addListener(listener);
        }

        animator.setFloatValues(new float[]{ from, to});
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(duration);
        return animator;
    }

    public static Animator slideTranslationX(
            View view,
            int from, int to) {
        return animateTranslationX(view, from, to, 260);
    }

    /**
     * 当前仅用于 type of target is int
     */
    public static Animator animateTranslationX(
            View view,
            int from,
            int to,
            long duration) {
        ObjectAnimator animator = (ObjectAnimator) view
                .getTag(R.id.view_animation_transX_tag);
        if (animator == null) {
            // The int endpoints are widened to float values.
            animator = ObjectAnimator.ofFloat(view, "translationX", new float[]{ from, to});
            view.setTag(R.id.view_animation_transX_tag, animator);
        } else {
            animator.setStartDelay(0L);
        }
        // Unlike animateAlpha, listeners are cleared only when the animator is running; on an idle
        // reused animator, earlier listeners stay attached.
        if (animator.isRunning()) {
            animator.cancel();
            animator.removeAllListeners();
        }
        animator.setFloatValues(new float []{ from, to });
        animator.setInterpolator(decelerateInterpolator);
        animator.setDuration(duration);
        return animator;
    }
    
    public static Animator shake(
            View view) {
        Resources r = view.getResources();
        
        // 5 dp converted to pixels for the swing amplitude.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", new float[]{ 0, -offset });

        // Five sine cycles between -offset and +offset over 5 * 2 * 60 = 600 ms, which is 120 ms
        // per cycle, ending back at 0.
        animator.setInterpolator(new CycleInterpolator(5));
        animator.setDuration(5 * 2 * 60L);
        return animator;
    }
}
