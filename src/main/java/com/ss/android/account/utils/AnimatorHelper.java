package com.ss.android.account.utils;

import android.view.View;

import com.nineoldandroids.a.a_2;
import com.nineoldandroids.a.c;
import com.nineoldandroids.a.k;

/**
 * Small view animations. A view keeps its running animation as its tag, so a new one can cancel it.
 */
public class AnimatorHelper {

    public static void cancelAnimator(View view) {
        if (view != null && view.getTag() instanceof a_2) {
            a_2 animator = (a_2) view.getTag();
            if (animator.d()) {
                animator.b();
            }
            view.setTag(null);
        }
    }

    /**
     * The view comes in: it fades in while shrinking from a slightly enlarged size to its own.
     */
    public static a_2 createShrinkAnimator(View view) {
        c set = new c();
        set.a(k.a(view, "alpha", 0f, 1f), k.a(view, "scaleX", 1.2f, 1f), k.a(view, "scaleY", 1.2f, 1f));
        return set;
    }

    /**
     * The view goes away: it fades out while expanding beyond its own size.
     */
    public static a_2 createExpandAnimator(View view) {
        c set = new c();
        set.a(k.a(view, "alpha", 1f, 0f), k.a(view, "scaleX", 1f, 1.2f), k.a(view, "scaleY", 1f, 1.2f));
        return set;
    }
}
