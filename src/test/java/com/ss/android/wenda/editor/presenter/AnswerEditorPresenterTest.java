/*
 * Tests the answer editor presenter's answer drafts without its editor UI. A presenter is built on
 * a bare activity with the app's URL config and a view that records only showResult, and onCreate
 * binds it to a question through the qid argument. publishAnswer is then called with the draft.
 * The first test saves and waits for the view to get the draft back for that question. The second
 * repeats the publish for twelve questions and checks the drafts folder on disk, which must keep
 * at most ten of them and drop the oldest. Both tests poll with a 10-second limit, because the
 * results arrive asynchronously.
 */
package com.ss.android.wenda.editor.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.wenda.WendaUtils;
import com.ss.android.wenda.base.CancellableTask;
import com.ss.android.wenda.draft.AnswerDraft;
import com.ss.android.wenda.draft.AnswerDraftHelper;
import com.ss.android.wenda.editor.mode.WDAnswerRawResponse;
import com.ss.android.wenda.editor.view.EditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class AnswerEditorPresenterTest {

    @Test
    public void aSavedDraftIsLoadedBackForItsQuestion() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnswerEditorPresenter presenter = new AnswerEditorPresenter(activity, WendaUtils.createUrlConfig());
        RecordingView view = new RecordingView();
        presenter.attachView(view);
        Bundle arguments = new Bundle();
        arguments.putString("qid", "6001");
        // The qid argument, the draft's qid and the publish parameters all name the same question,
        // "6001".
        presenter.onCreate(arguments, null);

        AnswerDraft draft = new AnswerDraft();
        draft.qid = "6001";
        draft.draft = "Bees remember landmarks around the hive.";
        Map<String, String> params = new HashMap<>();
        params.put("qid", "6001");
        params.put("content", draft.draft);
        // Publishes with no images and the flag false, passing the draft along; as the second test
        // checks on disk, this is what writes the draft file.
        presenter.publishAnswer(params, Collections.<String>emptyList(), false, draft);
        // After the save, the view is expected to receive the question id as showResult's first
        // argument and the draft text as its second.
        presenter.saveDraft(false);

        // Polls until the view has a result or 10 seconds pass, idling the main looper so that
        // posted callbacks reach the view.
        long end = System.currentTimeMillis() + 10000;
        while (view.result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("6001", view.resultQid);
        assertEquals("Bees remember landmarks around the hive.", view.result);
    }

    @Test
    public void atMostTenAnswerDraftsAreKeptAndTheOldestGoesFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // drafts of every question go under <cacheDir>/wenda/<draftTime 0>/<qid>/
        File drafts = new File(new AnswerDraftHelper().getCacheDir(), "0");
        for (int i = 1; i <= 12; i++) {
            // The qids are built by concatenation, so they run "701", "702", and so on to "7012";
            // "701" is written first and "7012" last.
            final String qid = "70" + i;
            // A fresh presenter for each question, as when the editor is opened once per question.
            AnswerEditorPresenter presenter = new AnswerEditorPresenter(activity, WendaUtils.createUrlConfig());
            presenter.attachView(new RecordingView());
            Bundle arguments = new Bundle();
            arguments.putString("qid", qid);
            presenter.onCreate(arguments, null);
            AnswerDraft draft = new AnswerDraft();
            draft.qid = qid;
            draft.draft = "Draft for question " + qid;
            Map<String, String> params = new HashMap<>();
            params.put("qid", qid);
            params.put("content", draft.draft);
            presenter.publishAnswer(params, Collections.<String>emptyList(), false, draft);

            // Each draft lands in <drafts>/<qid>/<qid>; for example, the draft for "703" is
            // drafts/703/703.
            File file = new File(new File(drafts, qid), qid);
            long end = System.currentTimeMillis() + 10000;
            // The loop waits for a non-empty file without idling the looper, so the write must
            // finish without any main-thread work; after 10 seconds the read below fails instead.
            while (file.length() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(draft.draft));
            // Spaces consecutive saves by 20 ms, so each draft is written clearly after the one
            // before it.
            Thread.sleep(20);
        }

        // Twelve drafts were written but at most ten may remain; the first one written must be
        // gone and the last one kept.
        assertTrue(drafts.list().length <= 10);
        assertFalse(new File(drafts, "701").exists());
        assertTrue(new File(drafts, "7012").exists());
    }

    /**
     * Records the two arguments of showResult so the polling loop can read them; every other
     * callback is ignored.
     */
    private static class RecordingView implements EditorView {
        String resultQid;
        String result;

        @Override
        public void showResult(String msg, String result) {
            this.resultQid = msg;
            this.result = result;
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void onError(CancellableTask task, String message, Throwable throwable) {
        }

        @Override
        public void onAnswerResponse(WDAnswerRawResponse response) {
        }

        @Override
        public void showMessage(String msg) {
        }

        @Override
        public void showResultWithCode(String msg, String result, int errorCode) {
        }

        @Override
        public void setItemChecked(String key, boolean value) {
        }

        @Override
        public void showTitle(String title) {
        }

        @Override
        public void setEnabledState(boolean enabled) {
        }

        @Override
        public void showHint(String hint) {
        }
    }
}
