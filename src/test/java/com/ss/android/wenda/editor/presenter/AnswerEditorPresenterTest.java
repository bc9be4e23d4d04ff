package com.ss.android.wenda.editor.presenter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.wenda.WendaUtils;
import com.ss.android.wenda.base.CancellableTask;
import com.ss.android.wenda.draft.AnswerDraft;
import com.ss.android.wenda.editor.mode.WDAnswerRawResponse;
import com.ss.android.wenda.editor.view.EditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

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
        presenter.onCreate(arguments, null);

        AnswerDraft draft = new AnswerDraft();
        draft.qid = "6001";
        draft.draft = "Bees remember landmarks around the hive.";
        Map<String, String> params = new HashMap<>();
        params.put("qid", "6001");
        params.put("content", draft.draft);
        presenter.publishAnswer(params, Collections.<String>emptyList(), false, draft);
        presenter.saveDraft(false);

        long end = System.currentTimeMillis() + 10000;
        while (view.result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("6001", view.resultQid);
        assertEquals("Bees remember landmarks around the hive.", view.result);
    }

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
