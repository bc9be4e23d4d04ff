package com.ss.android.wenda;

import com.nineoldandroids.animation.ValueAnimator;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

// Robolectric drops Android's running animators between tests, but not those of nineoldandroids, which keeps them in
// thread-locals of the main thread: an animation still running when a test ends would run on in the next one, on the
// views of an activity that is gone. Each test starts with none (META-INF/services).
public final class TestAnimations implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ValueAnimator.clearAllAnimations();
    }
}
