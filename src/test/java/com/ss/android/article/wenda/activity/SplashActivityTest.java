/*
 * Drives SplashActivity's privacy dialog: refusing it, accepting it, and accepting it after a
 * brief pause and resume. @Before clears the stored consent for each test, and launch() brings the
 * splash up to resumed with the launcher's flag, returning the controller so that a test can drive
 * its lifecycle further.
 */
package com.ss.android.article.wenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.setting.AppPrefHelper;
import com.ss.android.article.wenda.ArticleApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class SplashActivityTest {

    @Before
    public void freshInstall() {
        // the consent is kept by a process-wide helper; each test starts without one
        AppPrefHelper.setHasAllowPermission(false);
    }

    private ActivityController<SplashActivity> launch() {
        // the launcher's intent carries this flag; without it the splash restarts itself with it
        Intent intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The dialog must already exist once resume returns, since the tests read it without
        // idling the looper.
        return Robolectric.buildActivity(SplashActivity.class, intent).create().start().resume();
    }

    @Test
    public void refusingThePrivacyDialogFinishesAndStoresNothing() {
        SplashActivity splash = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);

        TestClicks.tap(dialog.findViewById(R.id.cancel_btn));

        // Refusing finishes the splash, and the consent flag stays false.
        assertTrue(splash.isFinishing());
        assertFalse(AppPrefHelper.hasAllowPermission());
    }

    @Test
    public void acceptingOpensTheMainScreenInANewTask() {
        // The permission is granted before launch, as StartTest also does before the same accept
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = launch().get();

        TestClicks.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
        // Two seconds of looper time let the delayed start of the main screen run before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(AppPrefHelper.hasAllowPermission());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the main screen replaces the splash's task instead of
        // being stacked on top of it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theDialogStillTakesTheAnswerAfterABriefPause() {
        ActivityController<SplashActivity> controller = launch();
        // a glance at the notification shade pauses and resumes the splash within moments
        controller.pause().resume();
        // One second of looper time runs whatever the pause and resume posted; the tap must still
        // reach a live dialog, which the stored consent then shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TestClicks.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));

        assertTrue(AppPrefHelper.hasAllowPermission());
    }
}
