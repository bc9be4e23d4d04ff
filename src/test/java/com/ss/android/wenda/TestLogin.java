package com.ss.android.wenda;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.account.v2.view.AccountLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

// A device a user logged in on earlier: the account preferences a login stores and the session cookie it leaves.
public final class TestLogin {
    private TestLogin() {
    }

    public static Store.User logIn(StandInServer server, String name) throws Exception {
        Store.User user = server.store.addUser(name, "");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.ss.spipe_setting", 0).edit()
                .putBoolean("is_login", true)
                .putLong("user_id", Long.parseLong(user.id))
                .putString("user_name", user.name)
                .commit();
        CookieManager.getInstance().setCookie("https://isub.api.example/",
                "sessionid=" + server.store.newSession(user) + "; Domain=.api.example; Path=/");
        // the account singleton outlives a test: start from one that reads this device's preferences
        Field instance = SpipeData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SpipeData.init(app);
        SpipeData.getInstance().loadFromPreferences(app);
        return user;
    }

    // back to a logged-out account singleton, for the tests that follow
    public static void reset() throws Exception {
        Field instance = SpipeData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SpipeData.init(RuntimeEnvironment.getApplication());
    }

    // a session of the user on the account domain, the cookie set from that address, and a logged-in account
    public static void session(StandInServer server, String url, Store.User user) {
        CookieManager.getInstance().setCookie(url,
                "sessionid=" + server.store.newSession(user) + "; Domain=.api.example; Path=/");
        SpipeData.getInstance().setLoggedIn(true);
    }

    // the login page the app started, its password login as the user, until the page has finished
    public static void logInByPassword(Intent started, Store.User user) throws Exception {
        ActivityController<AccountLoginActivity> login = Robolectric.buildActivity(AccountLoginActivity.class, started).setup();
        TestWait.until(() -> login.get().findViewById(R.id.tv_login_with_password) != null);
        // the drawer slides the page up
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestClicks.tap(login.get().findViewById(R.id.tv_login_with_password));
        TestWait.until(() -> login.get().findViewById(R.id.edt_password) != null);
        View page = login.get().getSupportFragmentManager().findFragmentById(R.id.content).getView();
        ((EditText) page.findViewById(R.id.edt_mobile_num)).setText(user.mobile);
        ((EditText) page.findViewById(R.id.edt_password)).setText(user.password);
        TestClicks.tap(page.findViewById(R.id.btn_confirm));
        TestWait.until(() -> login.get().isFinishing());
        login.pause().stop().destroy();
    }
}
