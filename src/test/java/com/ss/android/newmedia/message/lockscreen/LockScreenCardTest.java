package com.ss.android.newmedia.message.lockscreen;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.android.article.wenda.ArticleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class LockScreenCardTest {

    // what LockScreenNotifier.show sends for a push without an intent to open
    @Test
    public void aCardWithoutAnOpenIntentFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenNotificationActivity.class)
                .putExtra("title", "A new answer").putExtra("text", "Someone answered your question")
                .putExtra("notification_id", 5);
        assertTrue(Robolectric.buildActivity(LockScreenNotificationActivity.class, intent).setup().get().isFinishing());
    }
}
