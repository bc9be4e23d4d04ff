/*
 * Wraps one AnswerListInfo as a list cell of view type 0 and hands the drawing to
 * AnswerListItemView, while keeping the answer author's follow state in step with follow events.
 * bind registers the binder with FollowManager and clears isRecycled, and recycle unregisters it
 * and sets the flag. A follow callback that arrives after recycle still updates the data but
 * leaves the view alone. The TextLayoutCache and RecommendFollowController2 are created once per
 * binder and passed to the view again on every bind.
 */
package com.ss.android.wenda.list.view;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.article.common.cache.TextLayoutCache;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.article.wenda.recommend.RecommendFollowController2;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.list.ui.IAnswerListController;

import org.jetbrains.annotations.Nullable;

public class AnswerListItemBinder extends AdapterItem<AnswerListInfo> implements FollowManager.UserActionListener {
    private IAnswerListController controller;

    private TextLayoutCache actionHelper;
    private boolean isRecycled;

    private RecommendFollowController2 recommendHelper;

    public AnswerListItemBinder(AnswerListInfo data, IAnswerListController controller) {
        super(data);
        this.controller = controller;
        actionHelper = new TextLayoutCache();
        // The recommend helper exists only when the answer has an author; otherwise bindData
        // receives null for it.
        if (getAnswerUser() != null) {
            recommendHelper = new RecommendFollowController2(this.controller.getQuestionId(), String.valueOf(getAnswerUser().user_id), this.controller.getApiParams());
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(ViewInflater.inflate(parent, R.layout.answer_list_item));
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);
        // Only an AnswerListItemView root is bound; any other view gets no listener and no data.
        if (holder != null && holder.itemView instanceof AnswerListItemView) {
            isRecycled = false;
            FollowManager.getInstance(holder.getContext()).addListener(this);
            // mFollowStyle is filled only while unset (zero or below), e.g. is_following 1 gives 2
            // and 0 gives 1, so later binds keep the first derived style.
            if (getAnswerUser() != null && data.answer.mFollowStyle <= 0) {
                data.answer.mFollowStyle = getAnswerUser().is_following > 0 ? 2 : 1;
            }
            ((AnswerListItemView)holder.itemView).bindData(data, data.answer.mFollowStyle, controller, recommendHelper, actionHelper);
        }
    }

    @Override
    public void onUserLoaded(int action, BaseUserRelation response) {

    }

    @Override
    public void onUserActionDone(int action, int errorCode, BaseUserRelation response) {
        if (response == null) return;
        // 关注/取消关注
        if (action == 1009) {
            if (!controller.isFinishingOrInValid()
                && data != null && data.answer != null && data.answer.user != null) {
                // Only events for this answer's author matter; the numeric response id is turned
                // into a string to compare with user_id.
                if (TextUtils.equals(String.valueOf(response.mUserId), data.answer.user.user_id)) {
                    // The data is updated before the view check, so a later rebind shows the new
                    // follow state even if the view was recycled meanwhile.
                    data.answer.user.is_following = response.isFollowing() ? 1 : 0;
                    // isRecycled stops the update from reaching a view that has since been handed
                    // to another item.
                    if (holder != null && holder.getRootView() instanceof AnswerListItemView && !isRecycled) {
                        ((AnswerListItemView) holder.getRootView()).onFollowChanged(action, errorCode, response);
                    }
                }
            }
        }
    }

    @Override
    public void recycle(BaseViewHolder holder) {
        super.recycle(holder);
        if (holder != null && holder.itemView instanceof AnswerListItemView) {
            ((AnswerListItemView)holder.itemView).initHelper();
            FollowManager.getInstance(holder.getContext()).removeListener(this);
            isRecycled = true;
        }
    }

    @Nullable
    private User getAnswerUser() {
        if (data != null && data.answer != null) {
            return data.answer.user;
        }
        return null;
    }
}
