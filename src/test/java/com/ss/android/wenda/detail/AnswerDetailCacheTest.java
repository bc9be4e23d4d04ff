/*
 * Checks that AnswerDetailCache keeps the details of only the ten answers fetched most recently.
 * The test fills the server's store to eleven answers and fetches each one through the cache in
 * key order. After each fetch it pumps the main looper until that fetch's callback has counted, so
 * fetches finish one at a time in a known order before the cache is inspected.
 */
package com.ss.android.wenda.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.detail.AnswerDetailData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class AnswerDetailCacheTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void theDetailCacheKeepsTheTenAnswersReadLast() throws Exception {
        Store.Question moon = server.store.questions.values().iterator().next();
        // Adds answers to the first question until the store holds eleven, one more than the cache
        // should keep; the current size makes each text distinct.
        while (server.store.answers.size() < 11) {
            server.store.addAnswer(moon.userId, moon.id, "Answer " + server.store.answers.size());
        }
        // The map's key order sets the fetch order, so ids.get(0) is fetched first and is the one
        // expected to drop out.
        List<String> ids = new ArrayList<>(server.store.answers.keySet());
        AnswerDetailCache cache = new AnswerDetailCache();
        // Counts finished fetches, success and failure alike, so the wait loop knows when fetch i
        // is done.
        AtomicInteger done = new AtomicInteger();
        Callback<SimpleApiResponse<AnswerDetailData>> callback = new Callback<SimpleApiResponse<AnswerDetailData>>() {
            @Override
            public void onResponse(Call<SimpleApiResponse<AnswerDetailData>> call,
                                   SsResponse<SimpleApiResponse<AnswerDetailData>> response) {
                done.incrementAndGet();
            }

            @Override
            public void onFailure(Call<SimpleApiResponse<AnswerDetailData>> call, Throwable t) {
                done.incrementAndGet();
            }
        };
        for (int i = 0; i < ids.size(); i++) {
            cache.fetchAnswerDetail(0, "new", ids.get(i), "", callback);
            // Waits until fetch i has called back (done reaches i + 1), idling the main looper and
            // sleeping 25 ms per round; 200 rounds cap it at about five seconds, so a lost
            // callback fails the count check instead of hanging.
            for (int wait = 0; wait < 200 && done.get() <= i; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }

        assertEquals(11, done.get());
        // With eleven fetched, only the first is gone and ids 1 to 10 are all still cached.
        assertNull(cache.getCached(ids.get(0)));
        for (String id : ids.subList(1, 11)) {
            assertNotNull(cache.getCached(id));
        }
    }
}
