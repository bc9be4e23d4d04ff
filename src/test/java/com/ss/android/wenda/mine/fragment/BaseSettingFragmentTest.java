package com.ss.android.wenda.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.mobile.MobileActivity;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.account.v2.AccountServiceImpl;
import com.ss.android.account.v2.view.AccountLoginActivity;
import com.ss.android.account.v2.view.PasswordLoginFragment;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.common.ui.view.SwitchButton;
import com.ss.android.image.BaseImageManager;
import com.ss.android.pushmanager.client.PushClientManager;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.detail.activity.NewAnswerDetailActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class BaseSettingFragmentTest {
    /**
     * Each test gets a new server from setUp, and its `store` is where tests add users, sessions
     * and SMS codes and check what the app changed.
     */
    private StandInServer server;
    /**
     * Controllers are kept in fields so tearDown can close them even when an assertion fails
     * first; `settings` is set by openSettings, `account` by openAccountSettings and `rules` by
     * the community rules test.
     */
    private ActivityController<MainActivity2> main;
    private ActivityController<WDRootActivity> settings;
    private ActivityController<WDRootActivity> account;
    private ActivityController<NewAnswerDetailActivity> rules;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestClicks.allow();
    }

    @After
    public void tearDown() throws Exception {
        // A test may already have destroyed the page held in `account` and not opened a new one,
        // so it is closed here only while still alive, which avoids destroying it twice.
        if (account != null && !account.get().isDestroyed()) {
            account.pause().stop().destroy();
        }
        if (rules != null) {
            rules.pause().stop().destroy();
        }
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        // Login state is reset before the server stops, so the next test starts logged out against
        // its own server.
        TestLogin.reset();
        TestServer.stop(server);
    }

    @Test
    public void logoutEndsTheSessionAndTheMineTabShowsTheLoginHeader() throws Exception {
        // Logging in before MainActivity2 is built means the mine tab first shows the profile
        // header, which the check below needs before the logout can be shown to hide it.
        Store.User user = TestLogin.logIn(server, "Dora");
        main = Robolectric.buildActivity(MainActivity2.class).setup();
        TestClicks.tap(main.get().findViewById(android.R.id.tabs).findViewWithTag("tab_mine"));
        idle();
        Fragment mine = main.get().getSupportFragmentManager().findFragmentByTag("tab_mine");
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.user_profile_top_layout).getVisibility());

        // The settings page is opened on top of the main screen, and `mine` stays held so its
        // views can still be checked after the logout.
        Fragment page = openSettings();
        TestClicks.tap(page.getView().findViewById(R.id.layout_logout));
        confirmLatestDialog();
        // The wait is on the local session, and the idle after it runs the UI updates posted to
        // the main looper, so the header checks see the logged-out layout.
        TestWait.until(() -> !SpipeData.getInstance().isLoggedIn());
        idle();

        // The server's session map has user ids as values, so no value equal to this id means the
        // server dropped every session of this user, not just the client's copy.
        assertFalse(server.store.sessions.containsValue(user.id));
        assertEquals(0, SpipeData.getInstance().getUserId());
        assertEquals(View.GONE, mine.getView().findViewById(R.id.user_profile_top_layout).getVisibility());
        assertEquals(View.VISIBLE, loginHeader(mine).getVisibility());
        // the logged-out web tabs are back in place of her lists
        View pager = mine.getView().findViewById(R.id.profile_view_pager);
        assertTrue(TestClicks.find(pager, WebView.class) != null && TestClicks.find(pager, RecyclerView.class) == null);
        // The settings activity is expected to close itself once the logout finishes.
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void logoutWithoutNetworkShowsTheNoConnectionToastAndKeepsTheSession() throws Exception {
        Store.User user = TestLogin.logIn(server, "Dora");
        Fragment page = openSettings();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, ConnectivityManager reports no connection, so the logout
        // should stop with the toast and not reach the server, which is why the server session is
        // still checked below.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestClicks.tap(page.getView().findViewById(R.id.layout_logout));
        confirmLatestDialog();

        assertEquals(page.getString(R.string.ss_error_no_connections), ShadowToast.getTextOfLatestToast());
        assertTrue(SpipeData.getInstance().isLoggedIn());
        assertTrue(server.store.sessions.containsValue(user.id));
    }

    @Test
    public void theCacheSizeShowsOnOpeningAndClearingEmptiesIt() throws Exception {
        // 2048 zero bytes are written at the image manager's path for a key, which the page should
        // report as 2048 / 1024 = "2.00KB"; the parent directories are created because the cache
        // folder may not exist yet in a fresh environment.
        File cached = new File(BaseImageManager.getInstance(RuntimeEnvironment.getApplication()).getImagePath("ab12cd"));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // the app data outlives a test: its last cache check starts over here
        AppData.inst().setLastCheckTime(0);
        // With the last check time reset to 0, the launched app is expected to measure the cache
        // again rather than skip the check for this run.
        TestServer.launchApp();
        Fragment page = openSettings();
        TextView size = page.getView().findViewById(R.id.extra_txt_clear);
        TestWait.until(() -> size.getText().toString().contains("2.00KB"));

        TestClicks.tap(page.getView().findViewById(R.id.layout_clear));
        confirmLatestDialog();
        // The wait only checks that "0B" appears, which "10B" would also match, so the exact
        // formatted text is asserted after it as well.
        TestWait.until(() -> size.getText().toString().contains("0B"));

        assertFalse(cached.exists());
        assertEquals(String.format(page.getString(R.string.cur_cache_size_fmt), "0B"), size.getText().toString());
    }

    @Test
    public void settingsListsNoRowThatDoesNothing() throws Exception {
        TestLogin.logIn(server, "Dora");
        Fragment page = openSettings();

        // Neither the project mode row nor a row with that label may be visible anywhere in the
        // page's view tree.
        assertFalse(TestClicks.shows(page.getView(), page.getString(R.string.setting_project_mode)));
        // the row the page shows beside Log out has no setting behind it, so it names none
        assertFalse(TestClicks.shows(page.getView(), "Personalized recommendations"));
    }

    @Test
    public void thePushSwitchTurnsPushOffAndOnAgain() throws Exception {
        // Push is switched on first, so the switch starts checked whatever an earlier test left in
        // the shared push setting.
        PushClientManager.getInstance().setPushNotifyEnable(RuntimeEnvironment.getApplication(), true);
        Fragment page = openSettings();
        View push = page.getView().findViewById(R.id.switcher_notify);
        TextView state = page.getView().findViewById(R.id.txt_notify);
        assertTrue(push.isShown() && state.isShown() && state.getText().length() > 0);

        // The first tap must turn push off and hide the state text while the switch stays visible;
        // the second tap must turn push back on.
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
        // This local `account` hides the field of the same name, so tearDown never sees it; the
        // test closes both pages it opens with this variable itself.
        ActivityController<WDRootActivity> account = Robolectric.buildActivity(WDRootActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup();
        idle();
        View root = account.get().getWindow().getDecorView();
        // Both platform names must be shown before anything is bound, so the list does not depend
        // on the user's existing bindings.
        assertTrue(TestClicks.shows(root, page.getString(R.string.ss_pname_weixin))
                && TestClicks.shows(root, page.getString(R.string.ss_pname_weibo)));

        // the phone row asks for a number, then for the code sent to it and a password
        TestClicks.tap(root.findViewById(R.id.layout_phone_number));
        idle();
        Dialog number = ShadowDialog.getLatestDialog();
        EditText numberInput = number.findViewById(R.id.edt_input);
        // hintFits is checked on every input the dialogs show, so a hint cut off by its box fails
        // the test.
        assertTrue(hintFits(numberInput));
        // a number too short is named as such
        numberInput.setText("1380000");
        TestClicks.tap(number.findViewById(R.id.btn_positive));
        assertEquals(page.getString(R.string.account_mobile_num_error), ShadowToast.getTextOfLatestToast());
        numberInput.setText("13800005678");
        TestClicks.tap(number.findViewById(R.id.btn_positive));
        // The second dialog is told apart from the first by its password field, and the test waits
        // for that field because the code is requested from the server first.
        TestWait.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edt_password_input) != null);
        Dialog code = ShadowDialog.getLatestDialog();
        EditText codeInput = code.findViewById(R.id.edt_input);
        EditText password = code.findViewById(R.id.edt_password_input);
        assertEquals(page.getString(R.string.password_register_hint), password.getHint().toString());
        assertTrue(hintFits(codeInput) && hintFits(password));
        // The server records the code it sent under the number, so the test types exactly the code
        // the app asked for.
        codeInput.setText(server.store.smsCodes.get("13800005678"));
        password.setText("quiet-horse");
        TestClicks.tap(code.findViewById(R.id.btn_positive));
        // `user` is the server's own record, so the number and password are checked where the bind
        // stored them, not in the UI.
        TestWait.until(() -> "13800005678".equals(user.mobile));
        assertEquals("quiet-horse", user.password);
        // the phone row shows the bound number and the password can be changed, also on the page opened again
        TestWait.idleUntil(() -> TestClicks.shows(root, "13800005678"));
        assertTrue(root.findViewById(R.id.layout_password).isShown());
        // The page is closed and opened again from settings to show the bound number comes from
        // saved state, not just from the dialog's result.
        account.pause().stop().destroy();
        TestClicks.tap(page.getView().findViewById(R.id.layout_account_setting));
        account = Robolectric.buildActivity(WDRootActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        idle();
        View again = account.get().getWindow().getDecorView();
        assertTrue(TestClicks.shows(again, "13800005678") && again.findViewById(R.id.layout_password).isShown());
        account.pause().stop().destroy();
    }

    @Test
    public void accountAndSecurityChangesThePasswordWithTheCodeSentToTheBoundNumber() throws Exception {
        // The user exists only on the server here; openPasswordStep logs in with the number and
        // password this helper set.
        Store.User user = userWithBoundNumber();
        // the code goes to the bound number and its step opens, the loading dialog closed and no other over it
        ActivityController<MobileActivity> step = openPasswordStep();
        TestWait.until(() -> server.store.smsCodes.containsKey("13800007777"));
        // The latest dialog is the loading dialog shown while the code was requested, and it must
        // be closed once the step is open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View screen = step.get().getWindow().getDecorView();
        String sent = server.store.smsCodes.get("13800007777");
        ((EditText) screen.findViewById(R.id.code_input)).setText("0000".equals(sent) ? "1111" : "0000");
        ((EditText) screen.findViewById(R.id.password_input)).setText("bright-otter");
        TestClicks.tap(screen.findViewById(R.id.next_btn));
        TestWait.until(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong code the server must still hold the old password.
        assertEquals("quiet-horse", user.password);
        ((EditText) screen.findViewById(R.id.code_input)).setText(sent);
        TestClicks.tap(screen.findViewById(R.id.next_btn));
        TestWait.until(() -> step.get().isFinishing());
        // The success toast is read after the step finishes, so it is the step's own closing
        // message.
        assertEquals(step.get().getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        step.pause().stop().destroy();
        // the old password is refused and the new one logs in
        assertFalse(logInWithPassword("13800007777", "quiet-horse"));
        assertEquals("Wrong password, please enter it again", ShadowToast.getTextOfLatestToast());
        assertTrue(logInWithPassword("13800007777", "bright-otter"));
    }

    @Test
    public void theStepOfChangingThePasswordOutlastsATurnOfTheDevice() throws Exception {
        Store.User user = userWithBoundNumber();
        ActivityController<MobileActivity> step = openPasswordStep();
        // the device turns: the step is built again from what it saved
        step.recreate();
        idle();
        View screen = step.get().getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.code_input)).setText(server.store.smsCodes.get("13800007777"));
        ((EditText) screen.findViewById(R.id.password_input)).setText("bright-otter");
        TestClicks.tap(screen.findViewById(R.id.next_btn));
        TestWait.until(() -> step.get().isFinishing());
        // Checking the server's record shows the new password was really sent after the rebuild,
        // not just that the page closed.
        assertEquals("bright-otter", user.password);
        step.pause().stop().destroy();
    }

    @Test
    public void accountAndSecurityUnbindsALinkedPlatformAfterConfirmation() throws Exception {
        Store.User user = userWithBoundNumber();
        // The binding is added on the server before the password login, so the client learns it
        // when it logs in and shows the row as linked.
        user.connects.put("sina_weibo", "dora_weibo");
        assertTrue(logInWithPassword("13800007777", "quiet-horse"));
        Fragment page = openSettings();
        View root = openAccountSettings(page);
        String weibo = page.getString(R.string.ss_pname_weibo);
        // A linked row reads the platform name followed by the bound account name in parentheses;
        // platformRow walks up from that text to the row holding the switch.
        SwitchButton linked = platformRow(root, weibo + "(dora_weibo)").findViewById(R.id.switcher_platform);
        assertTrue(linked.isChecked());
        // Cancel keeps the platform linked
        TestClicks.tap(linked);
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.ss_confirm_unbind), shadowOf(ask).getMessage().toString());
        // Cancel must leave both the switch and the server's binding unchanged.
        TestClicks.tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        idle();
        assertTrue(linked.isChecked() && user.connects.containsKey("sina_weibo"));
        // Confirm unlinks it
        TestClicks.tap(linked);
        confirmLatestDialog();
        TestWait.until(() -> !user.connects.containsKey("sina_weibo"));
        // The unbind has to reach both the server record and the client's own list of bound
        // platforms before the row is checked.
        TestWait.until(() -> !SpipeData.getInstance().isPlatformBound("sina_weibo"));
        // Once unlinked, the row shows the bare platform name without the account name in
        // parentheses.
        assertTrue(!linked.isChecked() && TestClicks.shows(root, weibo));
        // the page opened again shows it off
        account.pause().stop().destroy();
        View again = openAccountSettings(page);
        assertFalse(((SwitchButton) platformRow(again, weibo).findViewById(R.id.switcher_platform)).isChecked());
    }

    @Test
    public void communityRulesOpensTheAnswerPageShowingTheRules() throws Exception {
        Fragment page = openSettings();
        TestClicks.tap(page.getView().findViewById(R.id.layout_community_norms));
        // The settings row starts the scheme activity, which is only created, because creating it
        // is enough for it to start the answer page whose intent is read next.
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).create().get();
        // The answer page is kept in `rules` so tearDown closes it.
        rules = Robolectric.buildActivity(NewAnswerDetailActivity.class, shadowOf(links).getNextStartedActivity()).setup();
        View root = rules.get().getWindow().getDecorView();
        String error = rules.get().getString(R.string.network_error_text);
        String title = "What are the community rules?";
        // `&&` binds tighter than `||`, so the wait ends either when the title and loaded HTML are
        // both there or when the error text appears; an error then fails the first assertion and
        // does not run into a timeout.
        TestWait.idleUntil(() -> TestClicks.shows(root, title) && loadedPage(root) != null || TestClicks.shows(root, error));

        assertFalse(TestClicks.shows(root, error));
        assertTrue(TestClicks.shows(root, title));
        assertTrue(loadedPage(root).contains("Be kind and respectful."));
    }

    // J33: sslocal://login opens Account and security logged in, number bound or not, and the login page logged out
    @Test
    public void theLoginLinkOpensAccountAndSecurityWhenLoggedInAndTheLoginPageWhenLoggedOut() throws Exception {
        // The user with the bound number is logged in first, so the first link must open Account
        // and security showing that number.
        userWithBoundNumber();
        assertTrue(logInWithPassword("13800007777", "quiet-horse"));
        String title = RuntimeEnvironment.getApplication().getString(R.string.setting_account_setting);
        assertTrue(linkShows("sslocal://login?platform=mobile", title, "13800007777"));

        // After logging in as a second user, both link forms are expected to show the prompt to
        // bind a number instead of a number.
        TestLogin.logIn(server, "Eve");
        String bind = RuntimeEnvironment.getApplication().getString(R.string.bind_mobile);
        assertTrue(linkShows("sslocal://login?platform=mobile", title, bind));
        assertTrue(linkShows("sslocal://login", title, bind));

        // After the reset, the same link must open the login page, and the wait checks that the
        // page put its content fragment in place.
        TestLogin.reset();
        ActivityController<? extends Activity> login = openLink("sslocal://login");
        assertTrue(login.get() instanceof AccountLoginActivity);
        TestWait.until(() -> ((AccountLoginActivity) login.get()).getSupportFragmentManager()
                .findFragmentById(R.id.content) != null);
        login.pause().stop().destroy();
    }

    // whether the page the link opens shows both texts; the page is closed after
    private boolean linkShows(String link, String title, String text) throws Exception {
        ActivityController<? extends Activity> page = openLink(link);
        View root = page.get().getWindow().getDecorView();
        // Both texts are read before the page is closed, so the result reflects the page as it was
        // shown.
        boolean shows = TestClicks.shows(root, title) && TestClicks.shows(root, text);
        page.pause().stop().destroy();
        return shows;
    }

    // the link as the app receives it, and the page Android starts from the intent that it sends
    private ActivityController<? extends Activity> openLink(String link) throws Exception {
        // With checkActivities on, Robolectric fails a start for which no activity in the manifest
        // matches, so a link the app cannot route fails the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        Intent intent = shadowOf(links).getNextStartedActivity();
        // The intent is resolved against the manifest, and for an activity alias the real class is
        // in targetActivity, not in the alias name.
        ActivityInfo info = links.getPackageManager().resolveActivity(intent, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        ActivityController<? extends Activity> page = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup();
        idle();
        return page;
    }

    // a user whose number is bound and who has a password
    private Store.User userWithBoundNumber() {
        // The number and password are set directly on the server's record, and nothing is logged
        // in here.
        Store.User user = server.store.addUser("Dora", "");
        user.mobile = "13800007777";
        user.password = "quiet-horse";
        return user;
    }

    // the login page as the app opens it, its password login; whether the account is logged in afterwards
    private boolean logInWithPassword(String mobile, String password) throws Exception {
        // on a device logged out
        SpipeData.getInstance().setLoggedIn(false);
        ActivityController<AccountLoginActivity> login = Robolectric.buildActivity(AccountLoginActivity.class,
                AccountServiceImpl.getInstance().createLoginIntent(RuntimeEnvironment.getApplication())).setup();
        TestWait.until(() -> login.get().getSupportFragmentManager().findFragmentById(R.id.content) != null);
        // the drawer slides the page up
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestClicks.tap(login.get().findViewById(R.id.tv_login_with_password));
        TestWait.until(() -> login.get().getSupportFragmentManager().findFragmentById(R.id.content)
                instanceof PasswordLoginFragment);
        View form = login.get().getSupportFragmentManager().findFragmentById(R.id.content).getView();
        ((EditText) form.findViewById(R.id.edt_mobile_num)).setText(mobile);
        ((EditText) form.findViewById(R.id.edt_password)).setText(password);
        // Toasts are cleared so a wrong-password toast left by an earlier attempt cannot end the
        // wait below.
        ShadowToast.reset();
        TestClicks.tap(form.findViewById(R.id.btn_confirm));
        // The wait ends on either outcome, the session or the wrong-password toast, and the result
        // is read after the login page is closed.
        TestWait.idleUntil(() -> SpipeData.getInstance().isLoggedIn() || "Wrong password, please enter it again"
                .equals(ShadowToast.getTextOfLatestToast()));
        login.pause().stop().destroy();
        return SpipeData.getInstance().isLoggedIn();
    }

    // Settings -> Account and security
    // logged in by password, the change-password step opened from account settings
    private ActivityController<MobileActivity> openPasswordStep() throws Exception {
        // The login must succeed, because the password row is only offered to a logged-in account.
        assertTrue(logInWithPassword("13800007777", "quiet-horse"));
        View root = openAccountSettings(openSettings());
        TestClicks.tap(root.findViewById(R.id.layout_password));
        confirmLatestDialog();
        // Confirming the dialog starts the step only after more work has run, so the test waits
        // until the account page has started something before reading that intent.
        TestWait.until(() -> shadowOf(account.get()).peekNextStartedActivity() != null);
        // The returned step stays open, so callers must close it themselves, as both tests using
        // it do.
        ActivityController<MobileActivity> step = Robolectric.buildActivity(MobileActivity.class,
                shadowOf(account.get()).getNextStartedActivity()).setup();
        idle();
        return step;
    }

    /**
     * The settings activity must be the one in `settings`, because the next started activity is
     * read from it; the new page replaces whatever `account` held.
     */
    private View openAccountSettings(Fragment page) {
        TestClicks.tap(page.getView().findViewById(R.id.layout_account_setting));
        account = Robolectric.buildActivity(WDRootActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        idle();
        return account.get().getWindow().getDecorView();
    }

    // the platform row that reads the text
    private static View platformRow(View root, String text) {
        // Assumes the text sits inside a row: the walk stops at the first view whose tag is an
        // Integer.
        View view = TestClicks.withText(root, text);
        while (!(view.getTag() instanceof Integer)) {
            view = (View) view.getParent();
        }
        return view;
    }

    // the hint reads whole in its box
    private static boolean hintFits(EditText input) {
        // Compares the hint's drawn width with the width left between the paddings; for a 300 px
        // box with 20 px padding on each side, a hint measuring up to 260 px fits.
        return input.getPaint().measureText(input.getHint().toString())
                <= input.getWidth() - input.getTotalPaddingLeft() - input.getTotalPaddingRight();
    }

    // the mine menu opens sslocal://setting through the scheme activity
    private Fragment openSettings() {
        // The link is sent through the scheme activity, as the app does, and the intent it starts
        // must name WDRootActivity.
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://setting"))).create().get();
        Intent intent = shadowOf(links).getNextStartedActivity();
        assertEquals(WDRootActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        idle();
        // The settings page is the fragment placed in android.R.id.primary, and the assertion
        // fails if anything else is there.
        Fragment page = settings.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);
        assertTrue(page instanceof BaseSettingFragment);
        return page;
    }

    private static void confirmLatestDialog() {
        // Taps the positive button of the most recent AlertDialog, then runs the main looper so
        // the work that button posts is done before the caller checks anything.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestClicks.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
    }

    private static View loginHeader(Fragment mine) {
        // Walks up from the mobile login button to the UserLoginTopLayout around it, whose
        // visibility is the login header's.
        View view = mine.getView().findViewById(R.id.img_mobile_btn);
        while (!(view instanceof UserLoginTopLayout)) {
            view = (View) view.getParent();
        }
        return view;
    }

    // the HTML the answer's web view was given, or null before it got one
    private static String loadedPage(View root) {
        WebView web = TestClicks.find(root, WebView.class);
        // Null is returned when there is no web view or it has not been given HTML through
        // loadDataWithBaseURL yet.
        ShadowWebView.LoadDataWithBaseURL data = web != null ? shadowOf(web).getLastLoadDataWithBaseURL() : null;
        return data != null ? data.data : null;
    }

    private static void idle() {
        // Runs every task due on the main looper now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
