// Stand-in for the obfuscated nineoldandroids animation library: Animator, handing on to android.animation.
package com.nineoldandroids.a;

import android.animation.Animator;
import android.animation.TimeInterpolator;

public abstract class a_2 {

    public interface a_3 {
        void a(a_2 animation);

        void b(a_2 animation);

        void c(a_2 animation);

        void d(a_2 animation);
    }

    final Animator mAnimator;

    a_2(Animator animator) {
        mAnimator = animator;
    }

    public void a() {
        mAnimator.start();
    }

    public void start() {
        a();
    }

    public void b() {
        mAnimator.cancel();
    }

    public void c() {
        mAnimator.end();
    }

    public boolean d() {
        return mAnimator.isRunning();
    }

    public a_2 b(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void e(long startDelay) {
        mAnimator.setStartDelay(startDelay);
    }

    public void a(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void a(final a_3 listener) {
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.d(a_2.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.a(a_2.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.b(a_2.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.c(a_2.this);
            }
        });
    }

    public void g() {
        mAnimator.removeAllListeners();
    }
}
