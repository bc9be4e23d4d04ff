// Stand-in for the obfuscated nineoldandroids animation library: ValueAnimator, handing on to android.animation.
package com.nineoldandroids.a;

import android.animation.ValueAnimator;

public class o extends a_2 {

    public interface b_2 {
        void a(o animation);
    }

    o(ValueAnimator animator) {
        super(animator);
    }

    public static o b(int... values) {
        return new o(ValueAnimator.ofInt(values));
    }

    public static o b(float... values) {
        return new o(ValueAnimator.ofFloat(values));
    }

    public o c(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public void a(float... values) {
        ((ValueAnimator) mAnimator).setFloatValues(values);
    }

    public void a(final b_2 listener) {
        ((ValueAnimator) mAnimator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(o.this);
            }
        });
    }

    public void n() {
        ((ValueAnimator) mAnimator).removeAllUpdateListeners();
    }

    public Object m() {
        return ((ValueAnimator) mAnimator).getAnimatedValue();
    }
}
