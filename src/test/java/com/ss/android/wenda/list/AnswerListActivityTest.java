/*
 * Drives the question page (AnswerListActivity and its AnswerListFragment) end to end under
 * Robolectric against a per-test StandInServer, whose seeded questions the tests find by title.
 * Each test opens the page, through the router or through open(), which also keeps the controller
 * for tearDown. It then waits on visible texts or presenter state, acts through TestClicks taps
 * and checks both the store and the screen. The tests cover paging, following questions and
 * authors, comments, invites, folded answers and the More menu's delete and edit. The private
 * helpers search the view tree for rows, cards and clickable cells by their text.
 */
package com.ss.android.wenda.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ss.android.account.helper.TestClicks.find;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.helper.TestClicks;
import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.recommend.RecommendFollowLayout;
import com.ss.android.wenda.R;
import com.ss.android.wenda.TestLogin;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.TestWait;
import com.ss.android.wenda.answer.list.FoldAnswerListActivity;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.detail.activity.NewAnswerDetailActivity;
import com.ss.android.wenda.list.presenter.AnswerListPresenter;
import com.ss.android.wenda.list.ui.AnswerListFragment;
import com.ss.android.wenda.tiwen.TiWenActivity;
import com.ss.android.wenda.tiwen.fragment.TiWenFragment;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.StandInServer;
import standin.Store;

// The question page (J8) and its more menu (J10)
@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class AnswerListActivityTest {
    private StandInServer server;
    /**
     * Holds the page a test opened, so tearDown can destroy it; pages opened from it, such as the
     * fold list and the editor, are destroyed by their own tests.
     */
    private ActivityController<AnswerListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TestServer.stop(server);
        // Runs after the server stops, clearing the login state that the follow and invite tests
        // set up through TestLogin.
        TestLogin.reset();
    }

    @Test
    public void theQuestionPageOfAWendaListLinkShowsTheAnswersOfTheQuestion() throws Exception {
        Store.Question bread = question("Why does bread dough need to rest?");
        // what the scheme router does for sslocal://wenda_list
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(), "sslocal://wenda_list?qid=" + bread.id)
                .withParam("uri_host", "wenda_list").buildIntent();
        // Checks the routing alone first: the built intent must target AnswerListActivity before
        // the page is opened with it.
        assertEquals(AnswerListActivity.class.getName(), intent.getComponent().getClassName());

        controller = Robolectric.buildActivity(AnswerListActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        // The first stored answer's content appearing on screen is taken as the sign that the list
        // has been bound.
        String first = server.store.answers.get(bread.answerIds.get(0)).content;
        TestWait.idleUntil(() -> texts(root).contains(first));

        assertTrue(texts(root).contains(bread.title));
        // The presenter must list exactly the question's answer ids, in the store's order.
        assertEquals(bread.answerIds, listedAnswerIds());
    }

    @Test
    public void answersArePagedTenAtATimeByOffset() throws Exception {
        Store.Question moon = question("How far away is the Moon?");
        // Eleven more answers push the question past one page of ten, so the first load holds
        // answerIds 0 to 9 and hasMore is true. Since the final list below equals all answerIds,
        // the whole set must fit in two pages.
        for (int i = 0; i < 11; i++) {
            server.store.addAnswer(moon.userId, moon.id, "Answer number " + i);
        }
        AnswerListPresenter presenter = presenter(open(moon.id));
        TestWait.idleUntil(() -> presenter.getAnswerList().size() > 0);
        assertEquals(moon.answerIds.subList(0, 10), listedAnswerIds());
        assertTrue(presenter.hasMore());

        ExtendRecyclerView list = find(controller.get().getWindow().getDecorView(), ExtendRecyclerView.class);
        // Scrolling to the last adapter item is what should trigger loading the next page by
        // offset.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        TestWait.idleUntil(() -> presenter.getAnswerList().size() > 10);
        assertEquals(moon.answerIds, listedAnswerIds());
        // Once the second page is in, every answer is listed and hasMore turns false.
        assertFalse(presenter.hasMore());
    }

    @Test
    public void followingAQuestionFromTheToolbarIsStoredAndCounted() throws Exception {
        Store.Question bread = question("Why does bread dough need to rest?");
        // Logged in before the page opens, so the follow request is made as this reader and the
        // store can record the reader's id.
        Store.User reader = TestLogin.logIn(server, "Reader");
        open(bread.id);
        View root = controller.get().getWindow().getDecorView();

        TestClicks.tap(followButton());
        // The follower-count label formatted with 1 is the text expected once the store counts
        // this one follower.
        String oneFollower = controller.get().getString(R.string.wd_follow_count, 1);
        TestWait.idleUntil(() -> texts(root).contains(oneFollower));

        assertTrue(bread.followerIds.contains(reader.id));
        assertTrue(texts(root).contains(oneFollower));
        View toolBar = controller.get().findViewById(R.id.bottom_tool_bar);
        // Layout check: the Invite cell's right edge must not pass the Following cell's left edge,
        // so Invite sits left of Following in the toolbar.
        assertTrue(cellWithText(toolBar, "Invite").getRight() <= cellWithText(toolBar, "Following").getLeft());
    }

    @Test
    public void followingAnAnswersAuthorOffersPeopleYouMayLikeWhoseCardsFollow() throws Exception {
        Store.Question balcony = question("Which plants grow well on a shady balcony?");
        // The author of the question's first answer, whom the reader follows through the tap on
        // follow_tv below.
        String carol = server.store.answers.get(balcony.answerIds.get(0)).userId;
        Store.User reader = TestLogin.logIn(server, "Reader");
        open(balcony.id);
        View root = controller.get().getWindow().getDecorView();
        // Waits until the author's Follow control is both attached and shown before tapping it.
        TestWait.idleUntil(() -> root.findViewById(R.id.follow_tv) != null && root.findViewById(R.id.follow_tv).isShown());

        // the Follow beside the answer's author opens the box of people to follow under the answer
        TestClicks.tap(root.findViewById(R.id.follow_tv));
        // Both suggested cards must be bound before either is tapped.
        TestWait.idleUntil(() -> cardOf(root, "Alice") != null && cardOf(root, "Bob") != null);
        // the box opens in a quarter of a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Only this card is followed, so the other must still read Follow and the reader's follows
        // are the answer's author plus this user.
        TestClicks.tap(cardOf(root, "Bob").findViewById(R.id.follow_view));
        TestWait.idleUntil(() -> TestClicks.shows(cardOf(root, "Bob"), "Following"));

        assertTrue(TestClicks.shows(cardOf(root, "Bob"), "Following"));
        assertTrue(TestClicks.shows(cardOf(root, "Alice"), "Follow"));
        // followsOf must be exactly these two ids: the author from the first tap and the user from
        // the card.
        assertEquals(new HashSet<>(Arrays.asList(carol, userNamed("Bob").id)), server.store.followsOf(reader.id));
        // the box's More opens the page to add friends
        View box = cardOf(root, "Bob");
        // Walks up parents from the card until it reaches the RecommendFollowLayout that holds the
        // box's More.
        while (!(box instanceof RecommendFollowLayout)) {
            box = (View) box.getParent();
        }
        TestClicks.tap(TestClicks.withText(box, controller.get().getString(R.string.more)));
        // More starts a routed link rather than a page class; the started intent's data host must
        // be add_friend.
        assertEquals("add_friend", shadowOf(controller.get()).getNextStartedActivity().getData().getHost());
    }

    @Test
    public void theCommentButtonUnderAnAnswerOpensThatAnswersPageAtItsComments() throws Exception {
        Store.Question balcony = question("Which plants grow well on a shady balcony?");
        open(balcony.id);
        View root = controller.get().getWindow().getDecorView();
        // The comment control is tapped only once it is attached and shown.
        TestWait.idleUntil(() -> root.findViewById(R.id.comment_tv) != null && root.findViewById(R.id.comment_tv).isShown());

        TestClicks.tap(root.findViewById(R.id.comment_tv));
        // The comment tap starts a routed link. The AdsAppActivity built from it forwards to
        // NewAnswerDetailActivity, whose extras must carry the first answer id and is_show_comment
        // set to "1".
        Intent link = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(link);
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class, link).create().get();
        Intent page = shadowOf(links).getNextStartedActivity();
        assertEquals(NewAnswerDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(balcony.answerIds.get(0), page.getStringExtra("ansid"));
        assertEquals("1", page.getStringExtra("is_show_comment"));
    }

    @Test
    public void followingAQuestionWithoutNetworkShowsTheNoNetworkToast() throws Exception {
        Store.Question bread = question("Why does bread dough need to rest?");
        open(bread.id);
        View follow = followButton();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at the moment of the tap.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestClicks.tap(follow);
        // Runs the posted work so the toast is shown before it is read.
        idle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_network),
                ShadowToast.getTextOfLatestToast());
        // Nothing may reach the store while offline.
        assertTrue(bread.followerIds.isEmpty());
    }

    @Test
    public void theAskerInvitesSomeoneFromTheInviteCardUnderTheAnswers() throws Exception {
        Store.Question sky = question("What makes the sky blue?");
        // A session for the question's own author makes the viewer the asker, the case in which
        // the invite card is expected.
        TestLogin.session(server, "http://api.example/", server.store.users.get(sky.userId));
        AnswerListFragment fragment = open(sky.id);
        String title = fragment.getString(R.string.invite_card_title);
        ExtendRecyclerView list = find(fragment.getView(), ExtendRecyclerView.class);
        // The test first waits for the list to have a footer and items, then scrolls to the last
        // adapter item to bring the invite card into view.
        TestWait.idleUntil(() -> list.getFooterViewsCount() > 0 && list.getAdapter().getItemCount() > 0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestWait.idleUntil(() -> texts(fragment.getView()).contains(title));

        // Taps the first clickable cell in the list labeled with the can-invite text.
        TestClicks.tap(cellWithText(list, fragment.getString(R.string.wd_can_invite_text)));
        TestWait.idleUntil(() -> !server.store.invitations.isEmpty());

        assertEquals(sky.id, server.store.invitations.get(0).questionId);
        // the button turns once the reply is in
        TestWait.until(() -> texts(fragment.getView()).contains(fragment.getString(R.string.wd_invited_text)));
    }

    @Test
    public void aFoldedAnswerIsListedOnlyBehindTheFoldLink() throws Exception {
        Store.Question bread = question("Why does bread dough need to rest?");
        Store.Answer folded = server.store.answers.get(bread.answerIds.get(1));
        // A fold reason on the second answer must take it off the main list, leaving only the
        // first answer id.
        folded.foldReason = "It repeats the answer above";
        open(bread.id);
        View root = controller.get().getWindow().getDecorView();
        String foldLink = controller.get().getString(R.string.fold_answer_entry_text);
        TestWait.idleUntil(() -> presenter(fragment()).getAnswerList().size() > 0);
        assertEquals(bread.answerIds.subList(0, 1), listedAnswerIds());

        // the link ends the list, after the headers and answers
        ExtendRecyclerView list = find(root, ExtendRecyclerView.class);
        // Position of the very last row, counting header rows, adapter items and footers; for
        // example 2 headers, 1 item and 1 footer give 2 + 1 + 1 - 1 = 3.
        list.scrollToPosition(list.getHeaderViewsCount() + list.getAdapter().getItemCount() + list.getFooterViewsCount() - 1);
        TestWait.idleUntil(() -> texts(root).contains(foldLink));
        // The fold link also goes through AdsAppActivity, which forwards to
        // FoldAnswerListActivity. That page is set up by hand and destroyed at the end of this
        // test, because controller does not hold it.
        TestClicks.tap(cellWithText(root, foldLink));
        Intent link = shadowOf(controller.get()).getNextStartedActivity();
        AdsAppActivity links = Robolectric.buildActivity(AdsAppActivity.class, link).create().get();
        ActivityController<FoldAnswerListActivity> foldPage =
                Robolectric.buildActivity(FoldAnswerListActivity.class, shadowOf(links).getNextStartedActivity()).setup();
        View foldRoot = foldPage.get().getWindow().getDecorView();
        TestWait.idleUntil(() -> texts(foldRoot).contains(folded.content));

        assertTrue(texts(foldRoot).contains(folded.content));
        assertTrue(texts(foldRoot).contains(folded.foldReason));
        // The fold page must show the folded answer and its reason but not the unfolded first
        // answer.
        assertFalse(texts(foldRoot).contains(server.store.answers.get(bread.answerIds.get(0)).content));
        // the question's More is on its page only: here nothing would answer it
        assertNull(TestClicks.withText(foldRoot, foldPage.get().getString(R.string.more)));
        foldPage.pause().stop().destroy();
    }

    @Test
    public void theAskerDeletesTheQuestionFromTheMoreMenuAndThePageCloses() throws Exception {
        Store.Question sky = question("What makes the sky blue?");
        // Here the session cookie is set directly on CookieManager for the question's author
        // instead of through TestLogin.
        CookieManager.getInstance().setCookie("http://api.example/", "sessionid="
                + server.store.newSession(server.store.users.get(sky.userId)) + "; Domain=.api.example; Path=/");
        AnswerListFragment fragment = open(sky.id);
        TestWait.idleUntil(() -> texts(fragment.getView()).contains(sky.title));

        TestClicks.tap(TestClicks.withText(fragment.getView(), fragment.getString(R.string.more)));
        // Lets the share panel dialog show before its cells are searched.
        idle();
        tapSharePanelItem(RuntimeEnvironment.getApplication().getString(R.string.thread_set_delete));
        // The confirmation's positive button commits the delete. The page must then remove the
        // question from the store and finish.
        TestClicks.tap(positiveButtonOf(ShadowDialog.getLatestDialog()));
        TestWait.idleUntil(() -> !server.store.questions.containsKey(sky.id) && controller.get().isFinishing());

        assertFalse(server.store.questions.containsKey(sky.id));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theAskerEditsTheQuestionFromTheMoreMenuAndItKeepsItsImage() throws Exception {
        Store.Question sky = question("What makes the sky blue?");
        // An image uri attached before editing; after publishing, the question must still hold
        // exactly this uri.
        sky.imageUris.add("wenda-image/1-2048");
        TestLogin.session(server, "https://api.example/", server.store.users.get(sky.userId));
        AnswerListFragment fragment = open(sky.id);
        TestWait.idleUntil(() -> texts(fragment.getView()).contains(sky.title));

        TestClicks.tap(TestClicks.withText(fragment.getView(), fragment.getString(R.string.more)));
        idle();
        tapSharePanelItem(RuntimeEnvironment.getApplication().getString(R.string.action_edit));
        ActivityController<TiWenActivity> editor =
                Robolectric.buildActivity(TiWenActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        // The editor hosts TiWenFragment in android.R.id.primary.
        TiWenFragment page = (TiWenFragment) editor.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);
        String text = "Why is it not violet, the shorter wavelength?";
        ((EditText) page.getView().findViewById(R.id.write_content_edittext)).setText(text);
        String publish = editor.get().getString(R.string.ss_release);
        TestClicks.tap(cellWithText(editor.get().getWindow().getDecorView(), publish));
        // The store's question text equaling the new text shows the publish request has landed.
        TestWait.idleUntil(() -> text.equals(sky.text));

        assertEquals(text, sky.text);
        assertEquals(Collections.singletonList("wenda-image/1-2048"), sky.imageUris);
        editor.pause().stop().destroy();
    }

    /**
     * Opens the page with only the qid extra and keeps the controller for tearDown. It returns the
     * fragment in fragment_container, failing the test if there is none.
     */
    private AnswerListFragment open(String qid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerListActivity.class);
        intent.putExtra("qid", qid);
        controller = Robolectric.buildActivity(AnswerListActivity.class, intent).setup();
        AnswerListFragment fragment = (AnswerListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        assertNotNull(fragment);
        return fragment;
    }

    // "Follow" (the stand-in's label) in the page's bottom toolbar, once the page has loaded
    private View followButton() throws Exception {
        // Polls until the toolbar is shown and has a Follow cell, then searches once more to
        // return it.
        View toolBar = controller.get().findViewById(R.id.bottom_tool_bar);
        TestWait.idleUntil(() -> toolBar.isShown() && cellWithText(toolBar, "Follow") != null);
        return cellWithText(toolBar, "Follow");
    }

    // the card of the user of that name in the box of people to follow
    private static View cardOf(View root, String name) {
        // Scans the direct children of recommend_recycler_view, which are only its attached card
        // views; it returns null when the box is not in the tree.
        ViewGroup cards = root.findViewById(R.id.recommend_recycler_view);
        for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
            if (TestClicks.shows(cards.getChildAt(i), name)) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Exact-name linear search; a missing user fails the test with an AssertionError instead of
     * returning null.
     */
    private Store.User userNamed(String name) {
        for (Store.User user : server.store.users.values()) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        throw new AssertionError("no user " + name);
    }

    private static AnswerListPresenter presenter(AnswerListFragment fragment) {
        return (AnswerListPresenter) fragment.getPresenter();
    }

    /**
     * Reads answer ids in the presenter's current list order, fetching the fragment afresh on each
     * call.
     */
    private List<String> listedAnswerIds() {
        List<String> listed = new ArrayList<>();
        for (AnswerListInfo info : presenter(fragment()).getAnswerList()) {
            listed.add(info.answer.ansid);
        }
        return listed;
    }

    private AnswerListFragment fragment() {
        return (AnswerListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Exact-title search over the seeded questions; a missing title fails the test.
     */
    private Store.Question question(String title) {
        for (Store.Question question : server.store.questions.values()) {
            if (question.title.equals(title)) {
                return question;
            }
        }
        throw new AssertionError("no question " + title);
    }

    // a tap on the share panel's cell with that label
    private static void tapSharePanelItem(String label) throws Exception {
        // The share panel is taken to be the latest dialog; the label's cell is found in its decor
        // view, tapped, and the looper idled so the chosen action runs.
        View cell = cellWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("no panel item " + label, cell);
        TestClicks.tap(cell);
        idle();
    }

    private static View cellWithText(View view, String text) {
        // Depth-first search for a TextView whose text equals the label exactly. From the match it
        // climbs to the nearest ancestor with a click listener, or to the topmost View if none has
        // one, so a tap lands where the click is handled.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View cell = view;
            while (cell.getParent() instanceof View && !cell.hasOnClickListeners()) {
                cell = (View) cell.getParent();
            }
            return cell;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cellWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View positiveButtonOf(Dialog dialog) {
        // Handles both the framework and the support AlertDialog; any other dialog type fails the
        // cast.
        if (dialog instanceof android.app.AlertDialog) {
            return ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        }
        return ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only a TextView whose own visibility is VISIBLE is collected; the walk still descends
        // into hidden groups, so a visible TextView inside a gone parent is counted.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void idle() {
        // Runs the tasks currently due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
