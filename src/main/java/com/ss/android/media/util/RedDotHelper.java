/*
 * startAnimation and stopAnimation are meant to be called on the same view.
 */
package com.ss.android.media.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Blinks the red "recording" dot.
 */
public class RedDotHelper {

    public static void startAnimation(View view) {
        if (view == null) {
            return;
        }
        // The dot fades fully out over 500 ms and back in through REVERSE, so one blink cycle
        // lasts 1 s. It repeats until stopAnimation clears it.
        AlphaAnimation blink = new AlphaAnimation(1f, 0f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blink);
    }

    public static void stopAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
