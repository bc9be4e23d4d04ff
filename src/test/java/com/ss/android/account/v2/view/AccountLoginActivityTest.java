package com.ss.android.account.v2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.R;
import com.ss.android.account.SpipeData;
import com.ss.android.account.bus.event.LoginStatusEvent;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.account.v2.AccountService;
import com.ss.android.account.v2.AccountServiceImpl;
import com.ss.android.image.FrescoUtils;
import com.ss.android.account.v2.presenter.MobileSmsPresenter;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {
    /**
     * An 11-digit number; the "+86" form in another test is rejected by the number check.
     */
    private static final String MOBILE = "13800001234";

    private StandInServer server;
    private ActivityController<AccountLoginActivity> controller;
    /**
     * Counts LoginStatusEvents; JUnit makes a new instance per test, so it starts at 0 each time.
     */
    private int loginEvents;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // what the Application does for the account module, on a fresh SpipeData each test
        Field instance = SpipeData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FrescoUtils.initFrescoLib(RuntimeEnvironment.getApplication(), true);
        SpipeData.init(app);
        TestClicks.allow();
        ServiceManager.registerService(AccountService.class, AccountServiceImpl.getInstance());
        // Registers this test so onLoginStatus receives events; tearDown unregisters it first.
        BusProvider.register(this);
    }

    @After
    public void tearDown() {
        BusProvider.unregister(this);
        if (controller != null) {
            // Takes the activity through to destroyed so it does not outlive the test.
            controller.pause().stop().destroy();
        }
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Subscriber
    public void onLoginStatus(LoginStatusEvent event) {
        loginEvents++;
    }

    @Test
    public void codeSentToTheNumberLogsInAndStoresTheUser() throws Exception {
        MobileLoginFragment page = openLoginPage();
        EditText mobile = page.getView().findViewById(R.id.edt_mobile_num);
        mobile.setText(MOBILE);
        // no code was sent yet, so the button does not offer to send one again
        TextView send = page.getView().findViewById(R.id.tv_send_auth_code);
        // Before any code is sent, the button must not read as a resend offer.
        assertFalse(page.getString(R.string.resend_info).contentEquals(send.getText()));
        TestClicks.tap(send);
        // The server stores the code it generated under the number.
        waitFor(() -> server.store.smsCodes.containsKey(MOBILE));

        // Lets a second of looper time pass, as between two real taps.
        pause();
        EditText code = page.getView().findViewById(R.id.edt_auth_code);
        // Enters the code the server actually issued.
        code.setText(server.store.smsCodes.get(MOBILE));
        // A code of four or more characters enables confirm; the three-character test shows the
        // opposite.
        assertTrue(page.getView().findViewById(R.id.btn_confirm).isEnabled());
        TestClicks.tap(page.getView().findViewById(R.id.btn_confirm));
        waitFor(() -> SpipeData.getInstance().isLoggedIn());

        Store.User user = server.store.userByMobile(MOBILE);
        assertNotNull(user);
        // SpipeData takes its id and name from the server's user for that number.
        assertEquals(Long.parseLong(user.id), SpipeData.getInstance().getUserId());
        assertEquals(user.name, SpipeData.getInstance().getUserName());
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);
        // The login is also saved in the "com.ss.spipe_setting" preferences under "is_login" and
        // "user_id".
        assertTrue(prefs.getBoolean("is_login", false));
        assertEquals(Long.parseLong(user.id), prefs.getLong("user_id", 0));
        // The login posts exactly one LoginStatusEvent.
        assertEquals(1, loginEvents);
        // the session cookie of the login now identifies the user to the server
        assertTrue(server.store.sessions.containsValue(user.id));
    }

    @Test
    public void aSecondPasswordLoginAfterAWrongPasswordShowsItsLoadingAgainAndLogsIn() throws Exception {
        // The account exists up front with this number and password, so only the password decides
        // the outcome.
        Store.User user = server.store.addUser("Pat", "");
        user.mobile = MOBILE;
        user.password = "right-horse";
        TestClicks.tap(openLoginPage().getView().findViewById(R.id.tv_login_with_password));
        // Tapping the password link replaces the page in R.id.content.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof PasswordLoginFragment);
        PasswordLoginFragment page = (PasswordLoginFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
        ((EditText) page.getView().findViewById(R.id.edt_mobile_num)).setText(MOBILE);
        ((EditText) page.getView().findViewById(R.id.edt_password)).setText("wrong-horse");
        TestClicks.tap(page.getView().findViewById(R.id.btn_confirm));
        // The dialog shown by the tap is the loading dialog; it is kept to check that the same one
        // shows again.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // The wrong password ends the loading and shows this toast.
        assertEquals("Wrong password, please enter it again", ShadowToast.getTextOfLatestToast());

        pause();
        ((EditText) page.getView().findViewById(R.id.edt_password)).setText("right-horse");
        TestClicks.tap(page.getView().findViewById(R.id.btn_confirm));
        // Checked right after the second tap, before any waiting, so the reused dialog must show
        // again at once.
        assertTrue(loading.isShowing());
        waitFor(() -> SpipeData.getInstance().isLoggedIn());
        assertEquals(Long.parseLong(user.id), SpipeData.getInstance().getUserId());
    }

    @Test
    public void numberNotMatchingTheMobilePatternShowsTheNumberError() throws Exception {
        MobileLoginFragment page = openLoginPage();
        ((EditText) page.getView().findViewById(R.id.edt_mobile_num)).setText("+8623800001234");
        TestClicks.tap(page.getView().findViewById(R.id.tv_send_auth_code));
        idle();

        assertEquals(page.getString(R.string.account_mobile_num_error), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.smsCodes.isEmpty());
    }

    @Test
    public void codeShorterThanFourCharactersShowsTheCodeError() throws Exception {
        MobileLoginFragment page = openLoginPage();
        ((EditText) page.getView().findViewById(R.id.edt_mobile_num)).setText(MOBILE);
        ((EditText) page.getView().findViewById(R.id.edt_auth_code)).setText("123");
        // With three characters the confirm button stays disabled, so the test calls the presenter
        // directly to reach its length check.
        assertFalse(page.getView().findViewById(R.id.btn_confirm).isEnabled());

        ((MobileSmsPresenter) page.getPresenter()).loginWithCode(MOBILE, "123");
        // Runs the presenter's posted work so the toast appears.
        idle();

        assertEquals(page.getString(R.string.account_auth_code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SpipeData.getInstance().isLoggedIn());
    }

    @Test
    public void weixinLoginWithoutWeixinInstalledShowsNotInstalled() throws Exception {
        // the icon shows while WeChat is on the device; the user removes WeChat with the page open
        PackageInfo weixin = new PackageInfo();
        // The package is installed before the page opens so the icon shows, and removed afterwards
        // so the tap finds it missing.
        weixin.packageName = "com.tencent.mm";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(weixin);
        MobileLoginFragment page = openLoginPage();
        packages.removePackage("com.tencent.mm");
        View icon = page.getView().findViewById(R.id.img_weixin);
        // the icon shows in full on the screen
        Rect shown = new Rect();
        // The icon must be visible over its full height, not clipped.
        assertTrue(icon.getGlobalVisibleRect(shown) && shown.height() == icon.getHeight());
        TestClicks.tap(icon);
        idle();

        assertEquals(page.getString(R.string.toast_weixin_not_install), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNumberFieldIsNotFilledWithTheDeviceId() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is set; the number field must not be filled from it.
        shadowOf(phone).setDeviceId("864512034567891");
        MobileLoginFragment page = openLoginPage();

        EditText mobile = page.getView().findViewById(R.id.edt_mobile_num);
        assertNotEquals("864512034567891", mobile.getText().toString());
    }

    // the login screen as AccountService opens it; its first page comes after the shared-account query
    private MobileLoginFragment openLoginPage() throws Exception {
        // The intent AccountService gives callers, with the source and title extras a caller adds.
        Intent intent = AccountServiceImpl.getInstance().createLoginIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("extra_source", "test");
        intent.putExtra("extra_title_type", "title_default");
        controller = Robolectric.buildActivity(AccountLoginActivity.class, intent).setup();
        // The first page is added only after the shared-account query, so the test waits for it.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.content) != null);
        Fragment page = controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
        // the drawer slides the page up
        pause();
        return (MobileLoginFragment) page;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    // the time a user takes before the next tap
    private static void pause() {
        // Advances the main looper clock by one second, running everything due in that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    // lets worker threads and the main looper run until the condition holds
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms looper time and a 10 ms sleep (about 5 s of wall time), then
        // fails with AssertionError.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
