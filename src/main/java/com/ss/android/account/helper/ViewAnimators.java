package com.ss.android.account.helper;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.a.a_2;
import com.nineoldandroids.a.k;
import com.ss.android.account.R;

public class ViewAnimators {

    private final static Interpolator decelerateInterpolator = new DecelerateInterpolator();

    public static a_2 fadeIn(
            View view, long duration) {
        return animateAlpha(view, 0f, 1f, duration, null);
    }

    public static a_2 fadeIn(
            View view,
            a_2.a_3 listener) {
        // The default duration for fades and slides is 260 ms.
        return animateAlpha(view, 0f, 1f, 260, listener);
    }

    public static a_2 fadeOut(
            View view,
            a_2.a_3 listener) {
        return animateAlpha(view, 1f, 0f, 260, listener);
    }

    public static a_2 animateAlpha(
            View view,
            float from,
            float to,
            long duration,
            a_2.a_3 listener) {
        // One animator per view is cached in a view tag and reused on later calls.
        k animator = (k) view
                .getTag(R.id.view_animation_alpha_tag);
        if (animator == null) {
            animator = k.a(view, "alpha", new float[]{ from, to});
            view.setTag(R.id.view_animation_alpha_tag, animator);
        } else {
            animator.e(0L);
        }
        animator.g();
        if (animator.d()) {
            animator.b();
        }
        if (listener != null) {
            animator.a(listener);
        }

        animator.a(new float[]{ from, to});
        animator.a(decelerateInterpolator);
        animator.b(duration);
        return animator;
    }

    public static a_2 slideTranslationX(
            View view,
            int from, int to) {
        return animateTranslationX(view, from, to, 260);
    }

    /**
     * 当前仅用于 type of target is int
     */
    public static a_2 animateTranslationX(
            View view,
            int from,
            int to,
            long duration) {
        k animator = (k) view
                .getTag(R.id.view_animation_transX_tag);
        if (animator == null) {
            // The int positions are passed as float values. Per the note above, this is only used
            // with int targets.
            animator = k.a(view, "translationX", new float[]{ from, to});
            view.setTag(R.id.view_animation_transX_tag, animator);
        } else {
            animator.e(0L);
        }
        if (animator.d()) {
            animator.b();
            animator.g();
        }
        animator.a(new float []{ from, to });
        animator.a(decelerateInterpolator);
        animator.b(duration);
        return animator;
    }
    
    public static a_2 shake(
            View view) {
        Resources r = view.getResources();
        
        // Swings 5dp to the left of rest and back.
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        
        k animator = k.a(view, "translationX", new float[]{ 0, -offset });

        // Five cycles over 5 * 2 * 60 = 600 ms, so each full swing takes 120 ms.
        animator.a(new CycleInterpolator(5));
        animator.b(5 * 2 * 60L);
        return animator;
    }
}
