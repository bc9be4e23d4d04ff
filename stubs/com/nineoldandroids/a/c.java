// Stand-in for the obfuscated nineoldandroids animation library: AnimatorSet, handing on to android.animation.
package com.nineoldandroids.a;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class c extends a_2 {

    public c() {
        super(new AnimatorSet());
    }

    public void a(a_2... items) {
        Animator[] animators = new Animator[items.length];
        for (int i = 0; i < items.length; i++) {
            animators[i] = items[i].mAnimator;
        }
        ((AnimatorSet) mAnimator).playTogether(animators);
    }

    public void a(Collection<a_2> items) {
        List<Animator> animators = new ArrayList<>(items.size());
        for (a_2 item : items) {
            animators.add(item.mAnimator);
        }
        ((AnimatorSet) mAnimator).playTogether(animators);
    }

    @Override
    public c b(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }
}
