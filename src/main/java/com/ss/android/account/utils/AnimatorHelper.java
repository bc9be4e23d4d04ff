package com.ss.android.account.utils;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Small view animations. A view keeps its running animation as its tag, so a new one can cancel it.
 */
public class AnimatorHelper {

    public static void cancelAnimator(View view) {
        if (view != null && view.getTag() instanceof Animator) {
            Animator animator = (Animator) view.getTag();
            if (animator.isRunning()) {
                animator.cancel();
            }
            view.setTag(null);
        }
    }

    /**
     * The view comes in: it fades in while shrinking from a slightly enlarged size to its own.
     */
    public static Animator createShrinkAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f), ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f), ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f));
        return set;
    }

    /**
     * The view goes away: it fades out while expanding beyond its own size.
     */
    public static Animator createExpandAnimator(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f), ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f), ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f));
        return set;
    }
}
