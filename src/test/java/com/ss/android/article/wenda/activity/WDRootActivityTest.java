/*
 * Checks that WDRootActivity, given a uri_host extra that names no known page, finishes during
 * onCreate.
 */
package com.ss.android.article.wenda.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ss.android.article.wenda.ArticleApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class WDRootActivityTest {

    @Test
    public void anUnknownFragmentKeyFinishes() {
        Intent intent = new Intent().putExtra("uri_host", "no_such_page");

        // Only create is run, so the activity must already be finishing during onCreate.
        WDRootActivity activity = Robolectric.buildActivity(WDRootActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
    }
}
