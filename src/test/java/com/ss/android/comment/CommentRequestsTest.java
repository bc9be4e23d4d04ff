/*
 * Calls the comment request helpers against a local test server, whose address is passed through
 * the wenda.server system property, with a session cookie set as a login would leave it. A posted
 * comment must then come back in the fetched comment list. A reply must be stored under its
 * comment with the logged-in viewer as its author. Results arrive through callbacks, so each test
 * polls with waitFor while running the main looper.
 */
package com.ss.android.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.ss.android.action.comment.post.CreateReplyRequest;
import com.ss.android.action.comment.post.PostMessageRequest;
import com.ss.android.action.comment.post.PostMessageResponse;
import com.ss.android.action.comment.post.ReplyPublishListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CommentRequestsTest {
    private StandInServer server;
    private Store.User viewer;
    private Store.Answer answer;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // Cleared in tearDown so the property does not reach tests run later in the same JVM.
        System.setProperty("wenda.server", server.url());
        viewer = server.store.addUser("Dora", "");
        String session = server.store.newSession(viewer);
        // the session a login leaves on the account domain; the comment api's host is on another one
        CookieManager.getInstance().setCookie("https://i.api.example/",
                "sessionid=" + session + "; Domain=.api.example; Path=/");
        // The first answer the store holds; with no answers, next() would throw
        // NoSuchElementException.
        answer = server.store.answers.values().iterator().next();
    }

    @After
    public void tearDown() {
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void postedCommentIsListedWithTheAnswersComments() throws Exception {
        PostMessageRequest request = new PostMessageRequest();
        request.setGroupId(Long.parseLong(answer.id));
        request.setText("Thanks, very clear");
        request.setAction("share");
        // A one-element array lets the callback lambda store the response, since captured locals
        // must be effectively final.
        final PostMessageResponse[] posted = new PostMessageResponse[1];
        CommentRequests.postComment(request, response -> posted[0] = response);
        waitFor(() -> posted[0] != null);

        assertTrue(posted[0].isSuccess());
        assertEquals("Thanks, very clear", posted[0].comment.text);

        final CommentState[] page = new CommentState[1];
        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", answer.id);
        // fetchComments returns whether the page loaded; the updater only keeps the state it is
        // given, and the rank, tags and position calls are ignored.
        boolean loaded = CommentListThread.fetchComments(RuntimeEnvironment.getApplication(), () -> params,
                new CommentUpdater() {
                    @Override
                    public void setState(CommentState state) {
                        page[0] = state;
                    }

                    @Override
                    public void setRank(int rank) {
                    }

                    @Override
                    public void setTags(String[] tags) {
                    }

                    @Override
                    public void setPosition(int position) {
                    }
                });
        assertTrue(loaded);
        assertEquals(1, page[0].entries.size());
        assertEquals("Thanks, very clear", page[0].entries.get(0).comment.text);
        assertEquals(1, page[0].selectedIndex);
    }

    @Test
    public void replyIsAddedToTheComment() throws Exception {
        Store.User writer = server.store.users.values().iterator().next();
        Store.Comment comment = server.store.addComment(writer.id, answer.id, null, "Nice answer", "", "");
        CreateReplyRequest request = new CreateReplyRequest();
        request.setId(Long.parseLong(comment.id));
        request.content = "Agreed";
        final CreateReplyRequest[] published = new CreateReplyRequest[1];
        CommentRequests.postReply(RuntimeEnvironment.getApplication(), request, new ReplyPublishListener() {
            @Override
            public void onReplyPublished(CreateReplyRequest reply) {
                published[0] = reply;
            }
        });
        waitFor(() -> published[0] != null);

        assertTrue(published[0].getResponse().isSuccess());
        assertNotNull(published[0].getResponse().comment);
        assertEquals("Agreed", published[0].getResponse().comment.content);
        assertEquals(1, comment.replyIds.size());
        // The reply is stored under the comment with the viewer as its author, which shows the
        // request carried the session cookie.
        assertEquals(viewer.id, server.store.comments.get(comment.replyIds.get(0)).userId);
    }

    /**
     * Polls for up to 10 seconds, running the main looper and sleeping 20 ms between checks. A
     * timeout returns quietly and leaves the following assertions to fail.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
