/*
 * Robolectric tests that start LockScreenNotificationActivity with the extras a lock-screen push
 * carries. One test leaves out "open_intent" and expects the activity to be finishing right after
 * setup. The other supplies an open intent and reads the clock text. For that test, the
 * NoWallpaper shadow makes WallpaperManager.getInstance return null.
 */
package com.ss.android.newmedia.message.lockscreen;

import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class LockScreenCardTest {

    // what LockScreenNotifier.show sends for a push without an intent to open
    @Test
    public void aCardWithoutAnOpenIntentFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenNotificationActivity.class)
                .putExtra("title", "A new answer").putExtra("text", "Someone answered your question")
                .putExtra("notification_id", 5);
        // setup() runs create through resume and makes the activity visible, and isFinishing is
        // read only afterwards, so a finish() called at any point in that sequence passes.
        assertTrue(Robolectric.buildActivity(LockScreenNotificationActivity.class, intent).setup().get().isFinishing());
    }

    // what LocalPushSender sends for a push while the screen is off
    @Test
    @Config(shadows = LockScreenCardTest.NoWallpaper.class)
    public void aCardShowsTheClock() {
        // The open intent goes in as the String made by toUri with URI_INTENT_SCHEME, not as a
        // parcelled Intent extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenNotificationActivity.class)
                .putExtra("title", "A new answer").putExtra("text", "Someone answered your question")
                .putExtra("open_intent", new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1165://answer_detail?ansid=1"))
                        .toUri(Intent.URI_INTENT_SCHEME)).putExtra("notification_id", 5);
        ActivityController<LockScreenNotificationActivity> card =
                Robolectric.buildActivity(LockScreenNotificationActivity.class, intent).setup();
        try {
            String clock = ((TextView) card.get().findViewById(R.id.tv_time)).getText().toString();
            // Exactly two digits must sit on each side of the colon, so "09:05" passes while
            // "9:05" or "09:05 AM" fails; the clock text doubles as the failure message.
            assertTrue(clock, clock.matches("\\d\\d:\\d\\d"));
        } finally {
            // The card is paused, stopped and destroyed even when the assertion above throws.
            card.pause().stop().destroy();
        }
    }

    // a phone without a picture wallpaper: Robolectric's own WallpaperManager needs a class that SDK 35 lacks
    @Implements(WallpaperManager.class)
    public static class NoWallpaper {
        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Every getInstance call in a test that lists this shadow gets null, so the activity
            // has to cope with having no manager.
            return null;
        }
    }
}
