package com.ss.android.wenda.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.image.BaseImageManager;
import com.ss.android.pushmanager.client.PushClientManager;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.main.activity.MainActivity2;
import com.ss.android.wenda.mine.view.UserLoginTopLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class BaseSettingFragmentTest {
    private StandInServer server;
    private ActivityController<MainActivity2> main;
    private ActivityController<WDRootActivity> settings;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestClicks.allow();
    }

    @After
    public void tearDown() throws Exception {
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        TestLogin.reset();
        TestServer.stop(server);
    }

    @Test
    public void logoutEndsTheSessionAndTheMineTabShowsTheLoginHeader() throws Exception {
        Store.User user = TestLogin.logIn(server, "Dora");
        main = Robolectric.buildActivity(MainActivity2.class).setup();
        TestClicks.tap(main.get().findViewById(android.R.id.tabs).findViewWithTag("tab_mine"));
        idle();
        Fragment mine = main.get().getSupportFragmentManager().findFragmentByTag("tab_mine");
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.user_profile_top_layout).getVisibility());

        Fragment page = openSettings();
        TestClicks.tap(page.getView().findViewById(R.id.layout_logout));
        confirmLatestDialog();
        TestWait.until(() -> !SpipeData.getInstance().isLoggedIn());
        idle();

        assertFalse(server.store.sessions.containsValue(user.id));
        assertEquals(0, SpipeData.getInstance().getUserId());
        assertEquals(View.GONE, mine.getView().findViewById(R.id.user_profile_top_layout).getVisibility());
        assertEquals(View.VISIBLE, loginHeader(mine).getVisibility());
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void logoutWithoutNetworkShowsTheNoConnectionToastAndKeepsTheSession() throws Exception {
        Store.User user = TestLogin.logIn(server, "Dora");
        Fragment page = openSettings();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestClicks.tap(page.getView().findViewById(R.id.layout_logout));
        confirmLatestDialog();

        assertEquals(page.getString(R.string.ss_error_no_connections), ShadowToast.getTextOfLatestToast());
        assertTrue(SpipeData.getInstance().isLoggedIn());
        assertTrue(server.store.sessions.containsValue(user.id));
    }

    @Test
    public void theCacheSizeShowsOnOpeningAndClearingEmptiesIt() throws Exception {
        File cached = new File(BaseImageManager.getInstance(RuntimeEnvironment.getApplication()).getImagePath("ab12cd"));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // the app data outlives a test: its last cache check starts over here
        AppData.inst().setLastCheckTime(0);
        TestServer.launchApp();
        Fragment page = openSettings();
        TextView size = page.getView().findViewById(R.id.extra_txt_clear);
        TestWait.until(() -> size.getText().toString().contains("2.00KB"));

        TestClicks.tap(page.getView().findViewById(R.id.layout_clear));
        confirmLatestDialog();
        TestWait.until(() -> size.getText().toString().contains("0B"));

        assertFalse(cached.exists());
        assertEquals(String.format(page.getString(R.string.cur_cache_size_fmt), "0B"), size.getText().toString());
    }

    @Test
    public void thePushSwitchTurnsPushOffAndOnAgain() throws Exception {
        PushClientManager.getInstance().setPushNotifyEnable(RuntimeEnvironment.getApplication(), true);
        Fragment page = openSettings();
        View push = page.getView().findViewById(R.id.switcher_notify);
        TextView state = page.getView().findViewById(R.id.txt_notify);
        assertTrue(push.isShown() && state.isShown() && state.getText().length() > 0);

        TestClicks.tap(push);
        assertFalse(PushClientManager.getInstance().isPushNotifyEnable(RuntimeEnvironment.getApplication()));
        assertTrue(push.isShown() && !state.isShown());
        TestClicks.tap(push);
        assertTrue(PushClientManager.getInstance().isPushNotifyEnable(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void accountAndSecurityListsTheAccountsToBindAndBindsAPhoneNumber() throws Exception {
        Store.User user = TestLogin.logIn(server, "Dora");
        Fragment page = openSettings();
        TestClicks.tap(page.getView().findViewById(R.id.layout_account_setting));
        ActivityController<WDRootActivity> account = Robolectric.buildActivity(WDRootActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup();
        idle();
        View root = account.get().getWindow().getDecorView();
        assertTrue(TestClicks.shows(root, page.getString(R.string.ss_pname_weixin))
                && TestClicks.shows(root, page.getString(R.string.ss_pname_weibo)));

        // the phone row asks for a number, then for the code sent to it and a password
        TestClicks.tap(root.findViewById(R.id.layout_phone_number));
        idle();
        Dialog number = ShadowDialog.getLatestDialog();
        EditText numberInput = number.findViewById(R.id.edt_input);
        assertTrue(hintFits(numberInput));
        // a number too short is named as such
        numberInput.setText("1380000");
        TestClicks.tap(number.findViewById(R.id.btn_positive));
        assertEquals(page.getString(R.string.account_mobile_num_error), ShadowToast.getTextOfLatestToast());
        numberInput.setText("13800005678");
        TestClicks.tap(number.findViewById(R.id.btn_positive));
        TestWait.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edt_password_input) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        EditText codeInput = code.findViewById(R.id.edt_input);
        EditText password = code.findViewById(R.id.edt_password_input);
        assertEquals(page.getString(R.string.password_register_hint), password.getHint().toString());
        assertTrue(hintFits(codeInput) && hintFits(password));
        codeInput.setText(server.store.smsCodes.get("13800005678"));
        password.setText("quiet-horse");
        TestClicks.tap(code.findViewById(R.id.btn_positive));
        TestWait.until(() -> "13800005678".equals(user.mobile));
        assertEquals("quiet-horse", user.password);
        // the phone row shows the bound number and the password can be changed, also on the page opened again
        TestWait.idleUntil(() -> TestClicks.shows(root, "13800005678"));
        assertTrue(root.findViewById(R.id.layout_password).isShown());
        account.pause().stop().destroy();
        TestClicks.tap(page.getView().findViewById(R.id.layout_account_setting));
        account = Robolectric.buildActivity(WDRootActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        idle();
        View again = account.get().getWindow().getDecorView();
        assertTrue(TestClicks.shows(again, "13800005678") && again.findViewById(R.id.layout_password).isShown());
        account.pause().stop().destroy();
    }

    // the hint reads whole in its box
    private static boolean hintFits(EditText input) {
        return input.getPaint().measureText(input.getHint().toString())
                <= input.getWidth() - input.getTotalPaddingLeft() - input.getTotalPaddingRight();
    }

    // the mine menu opens sslocal://setting through the scheme activity
    private Fragment openSettings() {
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://setting"))).create().get();
        Intent intent = shadowOf(links).getNextStartedActivity();
        assertEquals(WDRootActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        idle();
        Fragment page = settings.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);
        assertTrue(page instanceof BaseSettingFragment);
        return page;
    }

    private static void confirmLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestClicks.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
    }

    private static View loginHeader(Fragment mine) {
        View view = mine.getView().findViewById(R.id.img_mobile_btn);
        while (!(view instanceof UserLoginTopLayout)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
