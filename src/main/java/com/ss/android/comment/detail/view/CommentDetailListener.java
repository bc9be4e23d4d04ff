package com.ss.android.comment.detail.view;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.action.comment.model.CommentUser;

/**
 * The comment detail screen as its pages see it: the counts shown in its title and the digger page.
 */
public interface CommentDetailListener extends MvpView {

    void addDigger(CommentUser commentUser, boolean insertTop);

    void setCommentCount(int count);

    void setDiggerCount(int count);

    void showDiggerTab();
}
