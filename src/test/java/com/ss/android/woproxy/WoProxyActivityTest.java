/*
 * Robolectric tests of WoProxyActivity opened with show_dialog set: with an "activated" flag true
 * in the wo_proxy preferences the screen finishes during setup, and without it the screen stays
 * open to ask for activation.
 */
package com.ss.android.woproxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
public class WoProxyActivityTest {

    private WoProxyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WoProxyActivity.class);
        intent.putExtra("show_dialog", true);
        // setup() runs create through resume and makes the view visible, so a finish() called
        // anywhere in that lifecycle already shows in isFinishing().
        return Robolectric.buildActivity(WoProxyActivity.class, intent).setup().get();
    }

    @Test
    public void activatedProxyClosesTheScreenAtOnce() {
        // commit() writes before the activity is built, so the activity reads the flag when it
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("wo_proxy", Context.MODE_PRIVATE).edit()
                .putBoolean("activated", true).commit();

        assertTrue(open().isFinishing());
    }

    @Test
    public void proxyNotActivatedAsksToActivate() {
        // Robolectric gives each test fresh preferences, so no activated flag is stored here.
        assertFalse(open().isFinishing());
    }
}
