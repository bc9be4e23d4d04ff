/*
 * Checks that SmartRouter turns route strings into intents whose component names the expected
 * activity classes; the intents are only built and inspected, never started.
 */
package com.bytedance.router.generator.mapping;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.router.SmartRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartrouterIniterTest {

    @Test
    public void feedbackAndMediaRoutesOpenTheirActivities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Intent feedback = SmartRouter.buildRoute(activity, "sslocal://feedback").buildIntent();
        assertEquals("com.ss.android.newmedia.feedback.FeedbackActivity", feedback.getComponent().getClassName());

        // A route with no scheme and a query string still resolves; the query does not change the
        // target.
        Intent chooser = SmartRouter.buildRoute(activity, "//mediamaker/chooser?max_image_count=3").buildIntent();
        assertEquals("com.ss.android.media.image.MediaChooserActivity", chooser.getComponent().getClassName());
    }
}
