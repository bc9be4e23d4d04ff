/*
 * Adapter item that wraps one Comment and shows it in a view inflated from dynamic_comment_item.
 * bind and recycle forward to DynamicCommentItemView only when the holder's root view is that
 * type. For a null holder or a holder with any other root, only the base class handling runs.
 */
package com.ss.android.wenda.dynamicdetail.adapter;

import android.view.ViewGroup;

import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.ui.util.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.view.item.DynamicCommentItemView;

public class CommentItemModel extends AdapterItem<Comment> {

    /**
     * Handed to the view on each bind so the comment view can reach page-level state.
     */
    private DynamicDetailListener listener;

    public CommentItemModel(Comment data, DynamicDetailListener listener) {
        super(data);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int position) {
        return new BaseViewHolder(ViewInflater.inflate(parent, R.layout.dynamic_comment_item));
    }

    @Override
    public void bind(BaseViewHolder viewHolder, int position) {
        super.bind(viewHolder, position);
        // The instanceof check also guards against a null holder before the cast.
        if (viewHolder != null && viewHolder.itemView instanceof DynamicCommentItemView) {
            ((DynamicCommentItemView) viewHolder.itemView).bind(data, listener);
        }
    }

    @Override
    public void recycle(BaseViewHolder viewHolder) {
        super.recycle(viewHolder);
        if (viewHolder != null && viewHolder.itemView instanceof DynamicCommentItemView) {
            ((DynamicCommentItemView) viewHolder.itemView).recycle();
        }
    }

    /**
     * Returns 0 regardless of the wrapped comment.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
