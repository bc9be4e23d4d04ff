/*
 * Robolectric tests for the base activity behaviour that screens inherit through SSActivity. One
 * test checks that a local exit-app broadcast finishes a live screen. The other checks that
 * swipe-back is offered only when another screen lies beneath, and that a completed slide finishes
 * just the top screen.
 */
package com.bytedance.article.baseapp.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;

import com.ss.android.newmedia.activity.SSActivity;
import com.ss.android.wenda.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsActivity2Test {

    /** A screen of the app: sets its own content after the base class has started. */
    public static class Screen extends SSActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
        }
    }

    @Before
    public void setUp() throws Exception {
        // The activity stack is cleared before each test, so the first screen built in a test
        // really has nothing beneath it.
        TestServer.resetActivityStack();
    }

    @Test
    public void exitAppBroadcastFinishesLiveScreens() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertFalse(screen.isFinishing());

        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent(AbsActivity2.ACTION_EXIT_APP));
        // The main looper is drained so the queued broadcast and the finish it triggers run before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void slidingBackIsOfferedOnlyOverAPreviousScreenAndFinishesWhenComplete() {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        // nothing beneath the first screen: its content is wrapped but cannot slide
        assertFalse(first.getSlideFrameLayout().isSlideable());

        Screen second = Robolectric.buildActivity(Screen.class).setup().get();
        assertNotNull(second.getSlideFrameLayout());
        assertTrue(second.getSlideFrameLayout().isSlideable());

        // A slide offset of 1 means the panel has travelled all the way across, which is the point
        // at which the screen finishes itself.
        second.onPanelSlide(second.getSlideFrameLayout().getChildAt(0), 1f);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
    }
}
