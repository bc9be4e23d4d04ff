/*
 * Comment presenter that pages through CommentReplyListLoader, used by RepostListFragment; its
 * count is that loader's total.
 */
package com.ss.android.wenda.dynamicdetail.presenter;

import android.content.Context;

import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.dynamicdetail.CommentReplyListResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.loader.CommentReplyListLoader;

public class ReplyCommentPresenter extends BaseCommentPresenter<CommentReplyListResponse> {
    public ReplyCommentPresenter(Context context, DynamicDetailListener callback) {
        super(context, callback);
    }


    @Override
    public int getCount() {
        // Casts pageModel directly, so it relies on createPageModel having produced a
        // CommentReplyListLoader.
        return ((CommentReplyListLoader)pageModel).getTotalCount();
    }

    @Override
    protected PageList<CommentReplyListResponse, Comment> createPageModel() {
        return new CommentReplyListLoader();
    }
}
