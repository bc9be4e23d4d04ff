/*
 * Connects a RepostView to the repost manager. repost forwards the content, the mention data and
 * one shared listener, and that listener relays success and completion back to the view. The
 * presenter's context is cast to Activity when reposting, so it must be constructed with an
 * Activity.
 */
package com.ss.android.wenda.repost.presenter;

import android.app.Activity;
import android.content.Context;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.module.depend.RepostDepend;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.wenda.repost.view.RepostView;

public class RepostPresenter extends AbsMvpPresenter<RepostView> {

    public RepostPresenter(Context context) {
        super(context);
    }

    /**
     * Both callbacks check hasMvpView first, so results that arrive after the view has detached
     * are dropped.
     */
    private RepostDepend.RepostResultCallback listener = new RepostDepend.RepostResultCallback() {
        @Override
        public void onSuccess() {
            if (hasMvpView()) {
                getMvpView().onRepostSuccess();
            }
        }

        @Override
        public void onFinished(boolean isSuccess, Throwable exception) {
            if (hasMvpView()) {
                getMvpView().onRepostResult(isSuccess, exception);
            }
        }
    };

    private com.ss.android.wenda.repost.RepostPresenter repostManager = new com.ss.android.wenda.repost.RepostPresenter();

    public void repost(String content, RepostModel model, String richSpan, String mentionUser, String mentionConcern, int repostToComment) {
        // If getContext() is not an Activity this cast throws ClassCastException.
        repostManager.repostWithMention(
                (Activity) getContext(), content, model, richSpan, mentionUser, mentionConcern, repostToComment, listener);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (repostManager != null) {
            repostManager.onStarted();
        }
    }
}
