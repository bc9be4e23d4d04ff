/*
 * Shared behaviour for the comment-style tabs of the dynamic detail page. After each load it sends
 * the presenter's total count to the detail fragment, then shows either an empty-state prompt or
 * an end-of-list hint. When the detail fragment asks to jump to comments, it either opens the
 * comment writer or scrolls there and starts a reply to the comment named in the arguments. When a
 * comment is deleted or a new one is prepended, it edits the adapter list and the presenter list
 * at the same index so the two stay aligned.
 */
package com.ss.android.wenda.dynamicdetail.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.dynamicdetail.adapter.CommentItemModel;
import com.ss.android.wenda.dynamicdetail.presenter.BaseCommentPresenter;

import java.util.List;

public abstract class BaseCommentFragment<P extends BaseCommentPresenter> extends BaseDynamicTabFragment<P> {

    /**
     * Id of the comment to reply to once data arrives; it stays null when the arguments lack it,
     * and then no reply is started.
     */
    protected String replyCommentId;
    @Override
    protected void initData() {
        // super.initData must run first so the adapter and the shared argument fields exist before
        // this class and its subclasses use them.
        super.initData();
        Bundle extra = getArguments();
        if (extra != null) {
            replyCommentId = extra.getString("reply_comment_id");
        }
    }

    @Override
    public void onFinishLoading(boolean isRefresh, boolean isFromCache, boolean hasMore, List data) {
        // The base call hides the footer and hands data to the adapter; the rest of this method
        // decorates that result.
        super.onFinishLoading(isRefresh, isFromCache, hasMore, data);
        if(detailFragment != null) {
            detailFragment.updateCommentCount(((BaseCommentPresenter)getPresenter()).getCount());
        }
        // An empty first page shows a tappable hint that opens the comment writer. Otherwise, when
        // no more pages exist, the footer shows the all-comments hint instead.
        if(isRefresh && CollectionUtils.isEmpty(data)){
            showErrorView(R.string.dynamic_tab_comment_no_data, new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (detailFragment != null) {
                        detailFragment.onWriteCommentClick(false);
                    }
                }
            });
        } else if (!hasMore) {
            footerView.showAllCommentsHint();
        }
        // Only a refresh triggers the jump, so loading later pages never re-scrolls. With no
        // comments there is nothing to scroll to, so the writer opens directly.
        if(isRefresh && detailFragment != null && detailFragment.shouldJumpToComment()) {
            if(CollectionUtils.isEmpty(data)) {
                detailFragment.onWriteCommentClick(false);
            }else {
                detailFragment.jumpToComment();
                if (!StringUtils.isEmpty(replyCommentId)) {

                    // If no loaded comment has that id, null is passed on to replyComment.
                    setComment(findCommentById(data, replyCommentId));
                }
            }
        }
    }

    /**
     * Linear scan that returns the first comment whose comment_id equals commentId, or null. It
     * expects every element of data to be a CommentItemModel, as BaseCommentPresenter.createItems
     * builds them.
     */
    private Comment findCommentById(List data, String commentId) {
        for (CommentItemModel itemModel : ((List<CommentItemModel>)data)) {
            Comment curComment = itemModel.data;
            if (!StringUtils.equal(curComment.comment_id, commentId)) {
                continue;
            }
            return curComment;
        }
        return null;
    }

    @Override
    public void setComment(Comment comment) {
        if(detailFragment != null){
            detailFragment.replyComment(comment);
        }
    }

    // Removes the comment with the given id from the list and updates the comment count.
    @Override
    public void setGroupId(String id) {
        // Walks the adapter's items, skipping rows that are not comment models and comment models
        // whose data is null.
        List items = adapter.getItems();
        if(items == null){
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            AdapterItem item = (AdapterItem) items.get(i);
            if(!(item instanceof CommentItemModel)){
                continue;
            }
            Comment comment = ((CommentItemModel)item).data;
            if(comment == null){
                continue;
            }
            if(!TextUtils.equals(comment.comment_id, id)){
                continue;
            }
            // Adapter and presenter lists are trimmed at the same index i, so both must hold the
            // same items in the same order; break stops after the first match.
            adapter.removeItem(i);
            ((BaseCommentPresenter)getPresenter()).removeItem(i);
            break;
        }
        if(detailFragment != null){
            int commentCount = detailFragment.getCommentCount() - 1;
            detailFragment.updateCommentCount(commentCount);
            // When the count reaches zero and the adapter holds no rows, the footer is hidden and
            // the same prompt shown after an empty refresh appears.
            if(detailFragment.getCommentCount() == 0 && adapter.getItemCount() == 0){
                footerView.hide();
                showErrorView(R.string.dynamic_tab_comment_no_data, new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (detailFragment != null) {
                            detailFragment.onWriteCommentClick(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Puts a newly written comment at index 0 of both the presenter's list and the adapter's list,
     * keeping them aligned for later removals by index. A null comment is ignored.
     */
    public void prependComment(Comment comment) {
        if(comment == null){
            return;
        }
        hideErrorView();
        ((BaseCommentPresenter)getPresenter()).addItem(0, comment);
        List items = adapter.getItems();
        if(items != null){
            items.add(0, new CommentItemModel(comment, BaseCommentFragment.this));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls so item 0 sits flush at the top. Only LinearLayoutManager offers this offset call,
     * so other managers are left as they are.
     */
    public void scrollToTop(){
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof LinearLayoutManager){
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0,0);
        }
    }
}
