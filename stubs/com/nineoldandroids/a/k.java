// Stand-in for the obfuscated nineoldandroids animation library: ObjectAnimator, handing on to android.animation.
package com.nineoldandroids.a;

import android.animation.ObjectAnimator;

public final class k extends o {

    private k(ObjectAnimator animator) {
        super(animator);
    }

    public static k a(Object target, String propertyName, float... values) {
        return new k(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    public static k a(Object target, String propertyName, int... values) {
        return new k(ObjectAnimator.ofInt(target, propertyName, values));
    }

    @Override
    public k b(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }
}
