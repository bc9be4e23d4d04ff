/*
 * Tests the profile settings page, which WDRootActivity hosts when given a fragment class name,
 * against a local test server with a logged-in user. setUp opens the page and waits until the
 * username row is enabled and the account refresh has replied. It keeps the fragment's root view
 * in page, and each test then acts through that view and its dialogs. openNameDialog opens the
 * name dialog, listIn finds a dialog's list, and idle runs queued main-looper work.
 */
package com.ss.android.wenda.mine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestWait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class ProfileSettingFragmentTest {
    private StandInServer server;
    private ActivityController<WDRootActivity> controller;
    /**
     * The logged-in user's record in the server store; a submitted name is checked on it directly.
     */
    private Store.User user;
    /**
     * Root view of the fragment in android.R.id.primary, where every row is looked up.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        TestClicks.allow();
        user = TestLogin.logIn(server, "Dora");
        // a launched app refreshes the account as the page opens: its reply is in before the test changes the account
        boolean[] refreshed = {!BaseAppData.inst().isInitialized()};
        AccountRefreshListener listener = (success, platformId) -> refreshed[0] = true;
        // Registered before the activity is built, so the refresh started by opening the page
        // cannot be missed.
        SpipeData.getInstance().addAccountRefreshListener(listener);
        // the mine tab's header opens the page with WDRootActivity.start(context, ProfileSettingFragment.class, null)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDRootActivity.class);
        intent.putExtra("fragment", ProfileSettingFragment.class.getName());
        controller = Robolectric.buildActivity(WDRootActivity.class, intent).setup();
        page = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.primary).getView();
        // The tests tap this row, so they wait until it is enabled.
        TestWait.until(() -> page.findViewById(R.id.layout_username).isEnabled());
        // Waits out the account refresh as well, so its reply cannot overwrite a name that a test
        // changes afterwards.
        TestWait.idleUntil(() -> refreshed[0]);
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
        TestClicks.tap(dialog.findViewById(R.id.confirm_user_info));
        // The rename is complete once SpipeData holds the new name, which is after the server has
        // replied.
        TestWait.until(() -> "Dora Explorer".equals(SpipeData.getInstance().getUserName()));

        // Both the server's stored user and the row's text must carry the new name.
        assertEquals("Dora Explorer", user.name);
        assertEquals("Dora Explorer", ((TextView) page.findViewById(R.id.extra_txt_username)).getText().toString());
    }

    @Test
    public void anEmptyNameCannotBeConfirmed() throws Exception {
        Dialog dialog = openNameDialog();
        EditText input = dialog.findViewById(R.id.edit_user_info);
        View confirm = dialog.findViewById(R.id.confirm_user_info);
        assertTrue(confirm.isEnabled());

        // An empty text and one of only spaces and a newline must both disable confirm, so blank
        // text counts as empty.
        input.setText("");
        assertFalse(confirm.isEnabled());
        input.setText("  \n ");
        assertFalse(confirm.isEnabled());
    }

    // J24: the avatar row's gallery choice opens the image picker; a picked photo whose file is gone shows photo_error_no_photo
    @Test
    public void aPickedPhotoWhoseFileIsGoneShowsNoPhoto() throws Exception {
        // Storage write permission and mounted external storage are both set up before the avatar
        // row is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestWait.until(() -> page.findViewById(R.id.layout_avatar).isEnabled());
        TestClicks.tap(page.findViewById(R.id.layout_avatar));
        idle();
        // Clicks position 0 of the first ListView found in the chooser dialog, the choice that
        // leads to the image picker.
        listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        idle();

        // The picker is read from the host activity, since the fragment starts it through that
        // activity.
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        // The file is named in the cache directory but never created, so the picked Uri points at
        // nothing.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpeg");
        // Delivers RESULT_OK with the file Uri as the picker's answer, as if that photo had been
        // chosen.
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.photo_error_no_photo), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the username row, runs the queued work and returns the latest dialog, failing if that
     * dialog is not showing.
     */
    private Dialog openNameDialog() {
        TestClicks.tap(page.findViewById(R.id.layout_username));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Depth-first search that returns the first ListView at or below view, or null when there is
     * none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = listIn(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Runs the tasks queued on the main looper that are due now; dialogs and result handling
     * appear only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
