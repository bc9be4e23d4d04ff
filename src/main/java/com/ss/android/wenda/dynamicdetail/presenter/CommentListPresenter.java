/*
 * Comment list presenter that pages through CommentListLoader and reports that loader's total
 * count.
 */
package com.ss.android.wenda.dynamicdetail.presenter;

import android.content.Context;

import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.dynamicdetail.CommentListResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.loader.CommentListLoader;

public class CommentListPresenter extends BaseCommentPresenter<CommentListResponse> {

    public CommentListPresenter(Context context, DynamicDetailListener callback) {
        super(context, callback);
    }
    @Override
    protected PageList<CommentListResponse, Comment> createPageModel() {
        return new CommentListLoader();
    }

    @Override
    public int getCount() {
        // Falls back to 0 when pageModel is not a CommentListLoader, including when it is null.
        return pageModel instanceof CommentListLoader? ((CommentListLoader) pageModel).getTotalCount():0;
    }
}
