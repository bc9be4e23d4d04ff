package com.ss.android.wenda.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.account.SpipeData;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class ProfileSettingFragmentTest {
    private StandInServer server;
    private ActivityController<WDRootActivity> controller;
    private Store.User user;
    private View page;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        Field enabled = Class.forName("com.ss.android.account.helper.ThrottledClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        user = TestLogin.logIn(server, "Dora");
        // the mine tab's header opens the page with WDRootActivity.start(context, ProfileSettingFragment.class, null)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("fragment", ProfileSettingFragment.class.getName());
        controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        page = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.primary).getView();
        waitFor(() -> page.findViewById(R.id.layout_username).isEnabled());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        TestLogin.reset();
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void aNewNameIsSubmittedAndShown() throws Exception {
        assertEquals("Dora", ((TextView) page.findViewById(R.id.extra_txt_username)).getText().toString());

        Dialog dialog = openNameDialog();
        ((EditText) dialog.findViewById(R.id.edit_user_info)).setText("Dora Explorer");
        dialog.findViewById(R.id.confirm_user_info).performClick();
        waitFor(() -> "Dora Explorer".equals(SpipeData.getInstance().getUserName()));

        assertEquals("Dora Explorer", user.name);
        assertEquals("Dora Explorer", ((TextView) page.findViewById(R.id.extra_txt_username)).getText().toString());
    }

    @Test
    public void anEmptyNameCannotBeConfirmed() throws Exception {
        Dialog dialog = openNameDialog();
        EditText input = dialog.findViewById(R.id.edit_user_info);
        View confirm = dialog.findViewById(R.id.confirm_user_info);
        assertTrue(confirm.isEnabled());

        input.setText("");
        assertFalse(confirm.isEnabled());
        input.setText("  \n ");
        assertFalse(confirm.isEnabled());
    }

    private Dialog openNameDialog() {
        page.findViewById(R.id.layout_username).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("condition not reached", condition.call());
    }
}
