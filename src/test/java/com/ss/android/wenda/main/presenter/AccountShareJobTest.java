/*
 * Tests how MainActivity2 offers, and logs in with, an account shared through the tt account share
 * content provider. setUp registers that provider and adds a user with a session to the test
 * server, then inserts the provider row for that user. The prompt's progress is read from the
 * tt_sdk_login_dialog_status preference, which the tests expect to reach 1 after the first launch
 * and 3 after a confirmed login. Other tests check the app's system account with its periodic
 * sync, and that confirming without a network keeps the prompt open. waitFor and idle advance the
 * main looper, because replies are delivered there.
 */
package com.ss.android.wenda.main.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.account.share.provider.AccountShareProvider;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.wenda.R;
import com.ss.android.wenda.main.activity.MainActivity2;
import com.ss.android.wenda.main.b.LoginConfirmDialog;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

/**
 * J21: on the second launch the main screen finds the account another of the maker's apps shares through its
 * account provider and offers it once for one-tap login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class AccountShareJobTest {
    /**
     * setUp's insert and ownShare's query both use this uri, and its authority is the one the
     * provider is registered under.
     */
    private static final Uri TT_SHARE = Uri.parse("content://com.ss.android.account.share.provider.tt/account_share");

    private StandInServer server;
    private ActivityController<MainActivity2> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        SpipeData.getInstance().setLoggedIn(false);
        // the sibling app's account provider, holding the account signed in there (account type 13)
        Robolectric.setupContentProvider(AccountShareProvider.class, TT_SHARE.getAuthority());
        // The row carries a session that the server issued for this user, alongside its id and
        // name.
        Store.User sibling = server.store.addUser("Sibling Reader", "");
        ContentValues row = new ContentValues();
        row.put("user_id", sibling.id);
        row.put("user_name", sibling.name);
        row.put("user_session", server.store.newSession(sibling));
        row.put("account_type", 13);
        // account_online 1 marks the row as signed in; ownShare reads the same column back for
        // this app's own row.
        row.put("account_online", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(TT_SHARE, row);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Logged out again here as well as in setUp, because the account singleton keeps its state
        // across tests.
        SpipeData.getInstance().setLoggedIn(false);
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void secondLaunchOffersTheSharedAccountOnceAndSharesTheLoginState() {
        launch();
        // On the first launch the status only reaches 1; the assert after destroying checks that
        // no LoginConfirmDialog appeared yet.
        waitFor(() -> promptStatus() == 1);
        controller.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoginConfirmDialog);

        // The second launch, with the status now at 1, brings up the prompt.
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginConfirmDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        Context context = prompt.getContext();
        // The expected text is login_content filled with the quick-login type string and the
        // shared user's name.
        assertEquals(context.getString(R.string.login_content, context.getString(R.string.account_quick_login_type), "Sibling Reader"),
                ((TextView) prompt.findViewById(R.id.txt_login_confirm_content)).getText().toString());

        TestClicks.tap(prompt.findViewById(R.id.txt_login_confirm));
        // The dialog is already closed right after the tap, before the login completes, which is
        // awaited next.
        assertFalse(prompt.isShowing());
        waitFor(() -> SpipeData.getInstance().isLoggedIn());
        assertEquals(context.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Sibling Reader", SpipeData.getInstance().getUserName());
        // this app's login state is published for the sibling apps
        waitFor(() -> "1 Sibling Reader".equals(ownShare()));
        // After a confirmed login the status is 3, and the third launch below must then show no
        // new prompt.
        waitFor(() -> promptStatus() == 3);

        controller.pause().stop().destroy();
        SpipeData.getInstance().setLoggedIn(false);
        launch();
        // Two seconds of looper time give a prompt the chance to appear; assertSame proves the
        // latest dialog is still the one from the second launch, even though the user is logged
        // out again.
        idle(Duration.ofSeconds(2));
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theAppAddsItsSystemAccountWithPeriodicSync() {
        Context app = RuntimeEnvironment.getApplication();
        // The account comes from app startup, so the test only waits until exactly one account of
        // this type exists.
        waitFor(() -> AccountManager.get(app).getAccountsByType("com.ss.android.article.wenda").length == 1);
        Account account = AccountManager.get(app).getAccountsByType("com.ss.android.article.wenda")[0];
        assertEquals(app.getString(R.string.app_name), account.name);
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, "com.ss.android.wenda.account.AccountProvider");
        assertEquals(1, syncs.size());
        // PeriodicSync.period is in seconds, so 900 means every 15 minutes.
        assertEquals(900, syncs.get(0).period);
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.ss.android.wenda.account.AccountProvider"));
    }

    @Test
    public void confirmingWithoutNetworkKeepsThePrompt() {
        // Writing status 1 directly stands in for the first launch of the other test; the wait
        // confirms it reads back 1.
        AppPreferences.getInstance().putInt("tt_sdk_login_dialog_status", 1);
        waitFor(() -> promptStatus() == 1);
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginConfirmDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ConnectivityManager connectivity = (ConnectivityManager) prompt.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app finds no connection when the confirm button is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestClicks.tap(prompt.findViewById(R.id.txt_login_confirm));

        assertEquals(prompt.getContext().getString(R.string.error_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        assertFalse(SpipeData.getInstance().isLoggedIn());
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity2.class).setup();
        // Duration.ZERO runs only tasks that are already due, without moving the clock.
        idle(Duration.ZERO);
    }

    private static int promptStatus() {
        // Returns 0 when the preference was never written.
        return AppPreferences.getInstance().getInt("tt_sdk_login_dialog_status", 0);
    }

    // account_online and user_name of this app's row (account type 1165) in the tt provider, or null
    private static String ownShare() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(TT_SHARE, null, "account_type = ?", new String[]{"1165"}, null)) {
            // The cursor is closed by try-with-resources, and an empty result makes moveToFirst
            // false, giving null.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("account_online")) + " "
                    + cursor.getString(cursor.getColumnIndexOrThrow("user_name")) : null;
        }
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    // the provider work and the share-login request run on worker threads and answer on the main thread
    private static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline of ten seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Reached only while the condition is false, so the assert fails with "timed out" once
            // the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each round sleeps 20 ms of real time so background work can finish, then advances
            // the looper by 100 ms so posted replies and delayed tasks run.
            idle(Duration.ofMillis(100));
        }
    }
}
