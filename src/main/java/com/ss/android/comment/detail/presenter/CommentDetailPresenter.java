/*
 * A minimal MVP presenter for CommentDetailListener views that only hands the context to
 * AbsMvpPresenter and adds no behavior of its own.
 */
package com.ss.android.comment.detail.presenter;

import android.content.Context;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.comment.detail.view.CommentDetailListener;

public class CommentDetailPresenter extends AbsMvpPresenter<CommentDetailListener> {

    public CommentDetailPresenter(Context context) {
        super(context);
    }
}
