/*
 * Common presenter for comment lists: a ListPresenter over Comment entries that wraps each comment
 * in a CommentItemModel bound to the listener given at construction. Subclasses supply the page
 * loader and the total count.
 */
package com.ss.android.wenda.dynamicdetail.presenter;

import android.content.Context;

import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.adapter.CommentItemModel;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommentPresenter<P> extends ListPresenter<ListMvpView, P, Comment>{

    /**
     * Handed to every CommentItemModel built by createItems.
     */
    private DynamicDetailListener callback;

    public BaseCommentPresenter(Context context, DynamicDetailListener callback){
        super(context);
        this.callback = callback;
    }

    @Override
    protected List<AdapterItem> createItems(boolean isRefresh, List<Comment> data) {
        List<AdapterItem> items = new ArrayList<>();
        // Builds one item per comment, in order, for both refreshes and page loads; a null data
        // list would throw here.
        for (Comment comment : data) {
            items.add(new CommentItemModel(comment, callback));
        }
        return items;
    }

    /**
     * Total comment count, which BaseCommentFragment sends to the detail page after each load.
     */
    public abstract int getCount();
}
