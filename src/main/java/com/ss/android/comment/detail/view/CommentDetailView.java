package com.ss.android.comment.detail.view;

import com.ss.android.action.comment.model.CommentImpression;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.comment.digg.ReplyItemHolder;
import com.ss.android.comment.model.CommentItem;
import com.ss.android.comment.model.CommentItemWrapper;

/**
 * The comment page: the comment itself, the list of its replies and what is done to a reply.
 */
public interface CommentDetailView extends ListMvpView {

    void showComment(CommentItemWrapper wrapper);

    void onCommentInfoChanged(int type, CommentItem item);

    void onReplyClick(CommentImpression item);

    void onReplyDelete(ReplyItemHolder holder);

    void onReplyDigg(ReplyItemHolder holder);

    void onReplyCopy(ReplyItemHolder holder);

    void close();
}
