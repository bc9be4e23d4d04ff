/*
 * Maps progress to a curve that rises to 1.2 at 0.6 and settles at 1.0: firstCurve gives 0 at
 * input 0, and secondCurve gives -1.25*0.16+1.2 = 1.0 at input 1.
 */
package com.bytedance.article.common.helper;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input < 0.6) {
            return firstCurve(input);
        } else {
            return secondCurve(input);
        }
    }


    private float firstCurve(float input) {
        float argument = (input - 0.6f);
        return -3.333f * argument * argument + 1.2f;
    }

    private float secondCurve(float input) {
        float argument = (input - 0.6f);
        return -1.25f * argument * argument + 1.2f;
    }
}
