/*
 * Eases animation time along a cubic Bézier curve. For an input time x, it first finds the curve
 * parameter t whose x-coordinate equals x, then returns that t's y-coordinate. Newton steps find t
 * quickly. A bisection takes over when those steps do not settle.
 */
package com.ss.android.wenda.invitation;

import android.view.animation.Interpolator;

/**
 * Timing curve through (0,0), (x1,y1), (x2,y2), (1,1), as in CSS cubic-bezier().
 */
public class CubicBezierInterpolator implements Interpolator {
    private final float mX1;
    private final float mY1;
    private final float mX2;
    private final float mY2;

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    @Override
    public float getInterpolation(float input) {
        // Inputs at or beyond the ends return the endpoints exactly, without running the solver.
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        return bezier(solveT(input), mY1, mY2);
    }

    /**
     * Up to eight Newton steps start from t = x and stop when the curve's x is within 1e-5 of the
     * target. A near-zero slope ends the Newton steps early, and the bisection below then runs
     * over [0, 1] starting from t = x again.
     */
    private float solveT(float x) {
        float t = x;
        for (int i = 0; i < 8; i++) {
            float dx = bezier(t, mX1, mX2) - x;
            if (Math.abs(dx) < 1e-5f) {
                return t;
            }
            float d = derivative(t, mX1, mX2);
            if (Math.abs(d) < 1e-6f) {
                break;
            }
            t -= dx / d;
        }
        // The bisection relies on the curve's x increasing with t, so lo and hi keep bracketing
        // the answer until they are within 1e-5 of each other.
        float lo = 0f;
        float hi = 1f;
        t = x;
        while (hi - lo > 1e-5f) {
            float value = bezier(t, mX1, mX2);
            if (value < x) {
                lo = t;
            } else {
                hi = t;
            }
            t = (lo + hi) / 2f;
        }
        return t;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        // This is the Bézier polynomial with ends 0 and 1. For example, with t = 0.5, p1 = 0.25
        // and p2 = 0.75, the result is 0.375·(0.25+0.75) + 0.125 = 0.5.
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }

    private static float derivative(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * p1 + 6f * u * t * (p2 - p1) + 3f * t * t * (1f - p2);
    }
}
