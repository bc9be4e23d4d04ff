/*
 * Listens to a slide-back layout and hides the soft keyboard when the slide state becomes 1; the
 * panel and settling callbacks do nothing. The activity is held weakly, so the listener does not
 * keep a finished editor alive and does nothing once it is collected.
 */
package com.ss.android.wenda.answer.editor;

import android.view.View;

import com.bytedance.article.baseapp.app.slideback.SlideFrameLayout;
import com.ss.android.account.helper.KeyboardUtils;

import java.lang.ref.WeakReference;

/**
 * Hides the keyboard once the user starts dragging the editor away.
 */
public class SlideCallback implements SlideFrameLayout.SlidingListener {
    private final WeakReference<AnswerEditorActivity> mActivityRef;

    public SlideCallback(AnswerEditorActivity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    @Override
    public void onSlideStateChanged(int state) {
        AnswerEditorActivity activity = mActivityRef.get();
        if (state == 1 && activity != null) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    @Override
    public void onPanelSlide(View view, float slideOffset) {
    }

    @Override
    public void continueSettling(View view, boolean slideFromRight) {
    }
}
