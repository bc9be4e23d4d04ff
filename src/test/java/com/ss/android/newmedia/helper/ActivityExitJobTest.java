/*
 * Robolectric tests of ArticleActivityHelper attached to a plain Activity. Two back presses in a
 * row leave the screen, the first only showing a tip toast; onDestroy starts BatchActionService
 * among whatever services it starts.
 */
package com.ss.android.newmedia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.article.common.helper.ArticleActivityHelper;
import com.ss.android.article.base.R;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.newmedia.BatchActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class ActivityExitJobTest {

    @Test
    public void backTwiceLeavesTheAppAndTheFirstPressOnlyWarns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleActivityHelper helper = new ArticleActivityHelper(activity);

        // The first press must only warn: the activity stays open and the tip toast is shown.
        helper.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.back_pressed_continuous_tip), ShadowToast.getTextOfLatestToast());

        helper.onBackPressed();
        // leaving is finishing, or only moving the task back when back acts as home
        assertTrue(activity.isFinishing() || shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void leavingTheMainScreenStartsTheUploadOfQueuedActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ArticleActivityHelper(activity).onDestroy();

        boolean batchStarted = false;
        Intent started;
        // Drains every recorded service start; |= keeps batchStarted true once any of them is
        // BatchActionService, whatever order they come in.
        while ((started = shadowOf(activity).getNextStartedService()) != null) {
            batchStarted |= BatchActionService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(batchStarted);
    }
}
