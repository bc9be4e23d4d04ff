package com.ss.android.article.wenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.setting.AppPrefHelper;
import com.ss.android.article.wenda.activity.MainActivity;
import com.ss.android.article.wenda.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The start, as the README's start command runs it: the stand-in server, the Application from the manifest, the
 * launcher activity, the privacy dialog accepted, then the main screen; prints its visible texts and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Set by setUp and stopped by tearDown, once for each test.
     */
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; url() then reports the address actually
        // bound.
        mServer = StandInServer.start(0);
        System.setProperty("wenda.server", mServer.url());
        // a fresh install: the consent is kept by a process-wide helper that outlives a test
        AppPrefHelper.setHasAllowPermission(false);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps a later test from seeing the address of a server that has
        // stopped.
        System.clearProperty("wenda.server");
        mServer.stop();
    }

    @Test
    public void launcherLeadsToTheMainScreenWithTheFeedFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ArticleApplication);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The launch intent comes from the manifest's launcher entry, so the assertion checks that
        // the manifest names SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // as a launcher starts it
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().start().resume().get();
        // Running the posted tasks shows the privacy dialog before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        TestClicks.tap(privacy.findViewById(R.id.ok_btn));
        // Two seconds of looper time let the delayed work after accepting run, including the start
        // of MainActivity that the next line reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        String title = "What does the main screen show first?";
        // The question goes in after the splash but before MainActivity is built; its author is
        // the first key of the store's users map, so which user that is depends on the map's
        // order.
        mServer.store.addQuestion(mServer.store.users.keySet().iterator().next(), title, "", new ArrayList<>());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> texts = new ArrayList<>();
        // At most 100 rounds: the sleep gives background threads time to answer, idleFor runs the
        // results they post to the main thread, and texts is rebuilt each round so it holds only
        // the latest pass; the loop ends once the title appears, after about ten seconds of sleep
        // at most.
        for (int i = 0; i < 100 && !texts.toString().contains(title); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            texts.clear();
            collectTexts(main.getWindow().getDecorView(), texts);
        }
        System.out.println("Main screen: " + String.join(" | ", texts));
        assertFalse(texts.isEmpty());
        assertTrue(texts.toString().contains(title));
        // The screenshot is taken only after the assertions, so a failed start writes no image.
        screenshot(main.getWindow().getDecorView(), new File("target/start.png"));
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE is skipped together with its whole
     * subtree, and any TextView, Button included, adds its trimmed text unless that text is blank.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        // Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
        // height for a view that has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates target if it is missing; its result is ignored, so an existing directory
        // is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
