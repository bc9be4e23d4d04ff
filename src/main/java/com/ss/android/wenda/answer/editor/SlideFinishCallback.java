package com.ss.android.wenda.answer.editor;

import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;

import java.lang.ref.WeakReference;

/**
 * A finished slide goes through the editor's exit (draft save or confirm) like a back press.
 */
public class SlideFinishCallback implements SlideBackActivity.SlideFinishInterceptor {
    private final WeakReference<AnswerEditorActivity> mActivityRef;

    public SlideFinishCallback(AnswerEditorActivity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public boolean intercept() {
        AnswerEditorActivity activity = mActivityRef.get();
        if (activity == null) {
            return false;
        }
        activity.onBackPressed();
        return true;
    }
}
