/*
 * Checks that an error code in a question-browse reply from the server turns the WendaApi call
 * into a thrown ApiError that carries that code and its tips, while a known question id still
 * comes back as ordinary data. Each test starts its own server with TestServer and stops it
 * afterwards.
 */
package com.ss.android.wenda.api.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ss.android.wenda.TestServer;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.answerlist.QuestionBrowResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WendaApiInterceptorTest {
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
    public void anErrorCodeOfTheApiFailsTheCallWithAnApiErrorOfThatCodeAndTips() throws Exception {
        try {
            // The assertions expect the id "404" to fail with error code 1 and the tips "question
            // not found".
            questionBrow("404");
            fail("no ApiError");
        } catch (ApiError error) {
            assertEquals(1, error.mErrorCode);
            assertEquals("question not found", error.mErrorTips);
        }

        // Any stored question will do; its id must come back in data.question.qid, so a good reply
        // still parses.
        String qid = server.store.questions.keySet().iterator().next();
        assertEquals(qid, questionBrow(qid).data.question.qid);
    }

    /**
     * Sends the browse call synchronously through execute() and returns the parsed body, so an
     * ApiError reaches the caller as a thrown exception.
     */
    private static SimpleApiResponse<QuestionBrowResponse> questionBrow(String qid) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("qid", qid);
        return ApiServiceFactory.createService("http://api.example", WendaApi.class)
                .sendCustomQuestionBrow("GET", "/wendaapp/v2/question/brow/", params, null).execute().body();
    }
}
