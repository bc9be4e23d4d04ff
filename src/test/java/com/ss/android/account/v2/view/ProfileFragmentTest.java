/*
 * Drives the account activity's profile page end to end and checks that a new name reaches both
 * SpipeData and the server's stored user. setUp points the app at a fresh server through the
 * "wenda.server" system property, resets the SpipeData singleton and registers the account
 * service. tearDown undoes both steps and shuts the activity down. The test adds a user and a
 * session to the server's store and sets the session cookie. It then opens the activity in profile
 * mode, types a name, taps confirm and waits. waitFor makes the asynchronous steps observable by
 * draining the main looper between checks.
 */
package com.ss.android.account.v2.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.R;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.account.v2.AccountService;
import com.ss.android.account.v2.AccountServiceImpl;
import com.ss.android.image.FrescoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    private StandInServer server;
    private ActivityController<AccountLoginActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so its store holds only what this test adds to it.
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        // Setting the private static "instance" to null by reflection means the init call below
        // starts without an instance left over from an earlier test in the same JVM.
        Field instance = SpipeData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FrescoUtils.initFrescoLib(RuntimeEnvironment.getApplication(), true);
        SpipeData.init(RuntimeEnvironment.getApplication());
        ServiceManager.registerService(AccountService.class, AccountServiceImpl.getInstance());
    }

    @After
    public void tearDown() {
        // The controller is still null if the test failed before building the activity; the guard
        // lets tearDown go on to clear the property and stop the server.
        if (controller != null) {
            // The lifecycle is wound down in Android's order: pause, then stop, then destroy.
            controller.pause().stop().destroy();
        }
        // Cleared so that later tests in the same JVM do not point at a server that is about to
        // stop.
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void nameEnteredOnTheProfilePageIsSavedOnTheServerAndInSpipeData() throws Exception {
        // a logged-in user: the session cookie of the login and the logged-in state
        Store.User user = server.store.addUser("User1234", "");
        // The cookie carries the session id that the store issued for this user; its Domain of
        // .api.example covers the isub.api.example host the cookie is set for.
        CookieManager.getInstance().setCookie("https://isub.api.example/",
                "sessionid=" + server.store.newSession(user) + "; Domain=.api.example; Path=/");
        SpipeData.getInstance().setLoggedIn(true);

        Intent intent = AccountServiceImpl.getInstance().createLoginIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("extra_account_type", AccountLoginActivity.AccountAction.PROFILE);
        controller = Robolectric.buildActivity(AccountLoginActivity.class, intent).setup();
        // The page fragment is added after setup returns, so it is looked up only once it exists.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.content) != null);
        Fragment page = controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
        // the drawer slides the page up
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ((EditText) page.getView().findViewById(R.id.edt_user_name)).setText("Dora Explorer");
        TestClicks.tap(page.getView().findViewById(R.id.btn_confirm));
        // The stored user's name is asserted only after SpipeData shows the new name.
        waitFor(() -> "Dora Explorer".equals(SpipeData.getInstance().getUserName()));

        assertEquals("Dora Explorer", user.name);
    }

    /**
     * Up to 500 rounds, each of which idles the main looper, checks the condition and sleeps 10
     * ms, for about 5 s of sleep in all; an exception from the condition propagates at once.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
