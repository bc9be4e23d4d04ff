package com.ss.android.wenda;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

// Runs the main looper until a condition holds (about 15 s at most, for a slow or busy machine), for work that ends on
// the stand-in server's answer.
public final class TestWait {
    private TestWait() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", condition.call());
    }

    // the same wait without a verdict: the test's own checks that follow say what was reached
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }
}
