package com.ss.android.comment.detail.view;

import com.ss.android.article.wenda.list.presenter.ListMvpView;

/**
 * The list of those who dugg a comment, ending with the count of anonymous diggs.
 */
public interface CommentListView extends ListMvpView {

    void updateFooter(boolean hasMore, int anonymousCount);
}
