/*
 * Exercises the ask-a-question page, TiWenActivity, whose fragment sits in android.R.id.primary,
 * against a local server. The tests cover title length checks, the guide button, posting, the
 * login prompt, a description equal to the title, similar questions, photo picking and state
 * restore. openAskPage builds the activity and stores its controller in a field that publish,
 * openChooser and the result hand-backs all use, so it runs first in each test. tearDown closes
 * that controller, logs the account out and stops the server. waitFor polls a condition against a
 * deadline.
 */
package com.ss.android.wenda.tiwen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.ui.VerticalImageSpan;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.account.v2.view.AccountLoginActivity;
import com.ss.android.media.image.ImagePreviewActivity;
import com.ss.android.media.image.MediaChooserActivity;
import com.ss.android.media.image.MediaChooserActivityTest;
import com.ss.android.article.base.app.AppData;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;

import com.ss.android.article.wenda.ArticleApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class TiWenActivityTest {
    private StandInServer server;
    /**
     * Null until openAskPage sets it, which is why tearDown checks it before closing the page.
     */
    private ActivityController<TiWenActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestClicks.allow();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Reset so that the next test starts as a visitor unless it logs in itself.
        SpipeData.getInstance().setLoggedIn(false);
        TestServer.stop(server);
    }

    @Test
    public void theEmptyTitlesGuideButtonShowsAndOpensTheGoodQuestionPage() {
        Fragment page = openAskPage();
        // While the title is empty, delete_icon serves as the guide button, and a non-null
        // drawable shows it is drawn.
        ImageView guide = (ImageView) page.getView().findViewById(R.id.delete_icon);
        assertTrue(guide.getDrawable() != null);

        TestClicks.tap(guide);
        Intent guidePage = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), guidePage.getComponent().getClassName());
    }

    @Test
    public void aTitleShorterThanTheMinimumShowsTheMinimumHint() {
        Fragment page = openAskPage();

        ((EditText) page.getView().findViewById(R.id.question_input_edittext)).setText("Why");
        // Tapping add_description_btn runs the title check, so a three-letter title is refused
        // with the minimum hint.
        TestClicks.tap(page.getView().findViewById(R.id.add_description_btn));
        ShadowLooper.idleMainLooper();

        // The limit is read from the app settings, so the expected toast is formatted with the
        // same value the page uses.
        int min = AppData.getInstance().getAppSettings().getWdSettingHelper().getPostQuestionTitleMin();
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.tiwen_title_min_num_hint), min),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTitleLongerThanTheMaximumShowsTheMaximumHint() {
        Fragment page = openAskPage();

        // a Latin letter counts as half a character
        String title = "Why does the kettle whistle louder just before the water inside it finally starts to boil?"
                + " And why does it go quiet again?";
        ((EditText) page.getView().findViewById(R.id.question_input_edittext)).setText(title);
        TestClicks.tap(page.getView().findViewById(R.id.add_description_btn));
        ShadowLooper.idleMainLooper();

        int max = AppData.getInstance().getAppSettings().getWdSettingHelper().getPostQuestionTitleMax();
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.tiwen_title_max_num_hint), max),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aValidQuestionIsPostedAndListedByTheServer() throws Exception {
        Store.User user = server.store.addUser("Asker", "");
        // Logs this user in with a session cookie, so the posted question is stored under user.id.
        TestLogin.session(server, "https://api.example/", user);
        Fragment page = openAskPage();

        String title = "How do bees find their way back to the hive after foraging?";
        ((EditText) page.getView().findViewById(R.id.question_input_edittext)).setText(title);
        TestClicks.tap(page.getView().findViewById(R.id.add_description_btn));
        ShadowLooper.idleMainLooper();
        ((EditText) page.getView().findViewById(R.id.write_content_edittext))
                .setText("I have watched them leave the garden in every direction and still come back.");
        publish();

        // Scans every stored question for both this title and this author, so a matching title
        // from another user does not count.
        waitFor(() -> {
            for (Store.Question question : server.store.questions.values()) {
                if (question.title.equals(title) && question.userId.equals(user.id)) {
                    return true;
                }
            }
            return false;
        });
        // the page shows its success toast and closes 300 ms after the server's reply
        waitFor(() -> {
            // Each pass moves looper time by 100 ms, so the page's delayed close is reached within
            // a few passes.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return controller.get().isFinishing();
        });
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aVisitorWhoPublishesIsAskedToLogInAndPicksThePhone() throws Exception {
        // No session is set here, so the page stays in the logged-out state that tearDown left.
        Fragment page = openAskPage();
        ((EditText) page.getView().findViewById(R.id.question_input_edittext))
                .setText("How do bees find their way back to the hive after foraging?");
        // the title check first asks the server for a similar question
        publish();
        // Polls until the login dialog appears, which happens after the server answers the title
        // check.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // the login dialog's buttons say which way each logs in: the row that reads "Mobile"
        Dialog login = ShadowDialog.getLatestDialog();
        String mobile = login.getContext().getString(R.string.ss_pname_mobile);
        // The text reading Mobile sits inside its clickable row, so the row, its parent, is
        // tapped. The dialog then closes and the login activity starts.
        TestClicks.tap((View) TestClicks.withText(login.getWindow().getDecorView(), mobile).getParent());
        assertFalse(login.isShowing());
        assertEquals(AccountLoginActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDescriptionEqualToTheTitleIsRefused() {
        Store.User user = server.store.addUser("Asker", "");
        TestLogin.session(server, "https://api.example/", user);
        Fragment page = openAskPage();
        // Counted after login and page opening, so an unchanged count later shows that nothing was
        // posted.
        int questionsBefore = server.store.questions.size();

        String title = "Why do cats purr when they are being stroked by people?";
        ((EditText) page.getView().findViewById(R.id.question_input_edittext)).setText(title);
        TestClicks.tap(page.getView().findViewById(R.id.add_description_btn));
        ShadowLooper.idleMainLooper();
        ((EditText) page.getView().findViewById(R.id.write_content_edittext)).setText(title);
        publish();
        ShadowLooper.idleMainLooper();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tiwen_content_same_with_question_hint),
                ShadowToast.getTextOfLatestToast());
        assertEquals(questionsBefore, server.store.questions.size());
    }

    @Test
    public void aSimilarQuestionsLikedAnswerShowsTheLikeIcon() throws Exception {
        // The answer belongs to a Moon question, and one extra user is added to its likes, so its
        // like count is one.
        Store.Answer answer = TestServer.answerTo(server, "How far away is the Moon");
        answer.diggUserIds.add(server.store.addUser("Fan", "").id);
        Fragment page = openAskPage();

        ((EditText) page.getView().findViewById(R.id.question_input_edittext)).setText("Moon");
        // the similar questions are asked for 100 ms after the typing stops
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        RecyclerView similar = (RecyclerView) page.getView().findViewById(R.id.question_associate_rv);
        waitFor(() -> {
            similar.measure(1080, 1920);
            similar.layout(0, 0, 1080, 1920);
            return similar.getChildCount() > 0;
        });

        // "1 likes", then the like icon drawn over its placeholder, then the answer's text
        Spanned shown = (Spanned) ((TextView) similar.getChildAt(0).findViewById(R.id.answer_content)).getText();
        // Index of the placeholder text. The single span found must start and end exactly at the
        // placeholder's bounds.
        int icon = shown.toString().indexOf("[arrow]");
        VerticalImageSpan[] spans = shown.getSpans(icon, icon + "[arrow]".length(), VerticalImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(icon, shown.getSpanStart(spans[0]));
        assertEquals(icon + "[arrow]".length(), shown.getSpanEnd(spans[0]));
    }

    @Test
    public void eachChooserOpeningStartsFromAnEmptyPick() throws Exception {
        // the phone's library holds two photos
        File dir = Files.createTempDirectory("dcim").toFile();
        MediaChooserActivityTest.sImages.clear();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File image = new File(dir, name);
            Files.write(image.toPath(), new byte[]{1, 2, 3});
            MediaChooserActivityTest.sImages.add(image.getPath());
        }
        // Registers FakeMediaProvider under the media store authority, so the chooser's image
        // query reads sImages; the granted read permission lets the chooser run that query.
        Robolectric.buildContentProvider(MediaChooserActivityTest.FakeMediaProvider.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment page = openAskPage();
        ((EditText) page.getView().findViewById(R.id.question_input_edittext))
                .setText("How do bees find their way back to the hive after foraging?");
        TestClicks.tap(page.getView().findViewById(R.id.add_description_btn));
        ShadowLooper.idleMainLooper();
        GridView photos = (GridView) page.getView().findViewById(R.id.add_image_gridview);

        // both photos ticked and handed back
        ShadowActivity.IntentForResult toChooser = openChooser(photos);
        MediaChooserActivity chooser = Robolectric.buildActivity(MediaChooserActivity.class, toChooser.intent).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.image_gridview);
        // Two photos give an adapter count of three, so cells 1 and 2 are the photos and cell 0 is
        // the one other cell.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        TestClicks.tap(grid.getChildAt(1).findViewById(R.id.image_checkbox));
        TestClicks.tap(grid.getChildAt(2).findViewById(R.id.image_checkbox));
        TestClicks.tap(chooser.findViewById(R.id.ok_btn));
        // The chooser was built on its own controller, so its result code and intent are handed to
        // the ask page by hand.
        shadowOf(controller.get()).receiveResult(toChooser.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(2, shownPhotos(photos));

        // the next opening has nothing ticked: one more photo makes three
        toChooser = openChooser(photos);
        MediaChooserActivity again = Robolectric.buildActivity(MediaChooserActivity.class, toChooser.intent).setup().get();
        GridView grid2 = (GridView) again.findViewById(R.id.image_gridview);
        waitFor(() -> grid2.getAdapter().getCount() == 3);
        // The counter starts from nothing ticked, even though two photos are already on the page.
        assertEquals("0 / 1", ((TextView) again.findViewById(R.id.show_select_count)).getText().toString());
        TestClicks.tap(grid2.getChildAt(1).findViewById(R.id.image_checkbox));
        TestClicks.tap(again.findViewById(R.id.ok_btn));
        shadowOf(controller.get()).receiveResult(toChooser.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(3, shownPhotos(photos));

        // a photo tapped opens its preview, whose delete button shows on the dark bar and takes it off the page
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult toPreview = shadowOf(controller.get()).getNextStartedActivityForResult();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, toPreview.intent).setup().get();
        ImageView delete = (ImageView) preview.findViewById(R.id.delete_image);
        // The delete button must have drawn some light pixels before it is tapped.
        assertTrue(drawnLight(delete));
        TestClicks.tap(delete);
        TestClicks.tap(TestClicks.withText(preview.getWindow().getDecorView(), preview.getString(R.string.back)));
        // The preview's result carries the list without the deleted photo, so three photos become
        // two.
        shadowOf(controller.get()).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(2, shownPhotos(photos));
    }

    @Test
    public void aTypedTitleIsKeptWhenTheScreenIsRecreated() {
        Fragment page = openAskPage();
        String title = "How do bees find their way back to the hive after foraging?";
        ((EditText) page.getView().findViewById(R.id.question_input_edittext)).setText(title);

        // the phone is turned: the page is built again from its saved state
        controller.recreate();
        ShadowLooper.idleMainLooper();

        // The fragment is looked up again, because the earlier one belonged to the destroyed
        // activity.
        Fragment again = controller.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);
        assertEquals(title, ((EditText) again.getView().findViewById(R.id.question_input_edittext)).getText().toString());
    }

    // some of the button's pixels are light
    private static boolean drawnLight(View button) {
        // createBitmap needs the button to be laid out, because a zero width or height throws.
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        int light = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                // A pixel counts as light when its green channel is above 0x80, that is 128 of
                // 255. For example, opaque white counts, while black or a fully transparent pixel
                // does not.
                light += Color.green(drawn.getPixel(x, y)) > 0x80 ? 1 : 0;
            }
        }
        // At least 6 light pixels are needed for the button to count as drawn light.
        return light > 5;
    }

    private static int shownPhotos(GridView photos) {
        int count = 0;
        for (int i = 0; i < photos.getChildCount(); i++) {
            // Only cells whose selected_image exists and is shown are counted.
            View photo = photos.getChildAt(i).findViewById(R.id.selected_image);
            if (photo != null && photo.isShown()) {
                count++;
            }
        }
        return count;
    }

    // the grid's last cell, the add-photo one, opens the chooser 200 ms after the keyboard is hidden
    private ShadowActivity.IntentForResult openChooser(GridView photos) {
        // Moves looper time a second so that the keyboard hiding has happened before the tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int last = photos.getAdapter().getCount() - 1;
        // getChildAt counts from the first visible cell, so the adapter position is shifted. For
        // example, with 3 items and the first visible position at 0, child 2 is the add-photo
        // cell.
        View add = photos.getChildAt(last - photos.getFirstVisiblePosition());
        assertTrue(add.isShown());
        photos.performItemClick(add, last, last);
        // 300 ms of looper time passes the 200 ms delay before the chooser starts.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return shadowOf(controller.get()).getNextStartedActivityForResult();
    }

    private Fragment openAskPage() {
        // the home header's ask button opens //question_post, which is this activity
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiWenActivity.class);
        // setup runs create, start and resume; the controller is kept in the field for the helpers
        // and for tearDown.
        controller = Robolectric.buildActivity(TiWenActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);
    }

    // the title bar's Publish button
    private void publish() {
        ArrayList<View> found = new ArrayList<>();
        controller.get().getWindow().getDecorView().findViewsWithText(found,
                controller.get().getString(R.string.ss_release), View.FIND_VIEWS_WITH_TEXT);
        // Taps the first view whose text matches the publish label; if none is found, get(0)
        // throws.
        TestClicks.tap(found.get(0));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Throws AssertionError once 10 seconds pass, idling the main looper between 20 ms sleeps
        // so posted work runs.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // After the condition holds, an idle, a 400 ms sleep and another idle give follow-up work
        // set off by the met condition time to reach the main thread before the test continues.
        ShadowLooper.idleMainLooper();
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
    }
}
