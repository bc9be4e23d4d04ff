/*
 * Binds one recommended user row in the follow recommendation list. bind fills the avatar, name,
 * reason and verified badge from the cell's User, wires profile opening, and keeps the check box,
 * the cell's is_choice field and a posted UserCheckEvent in step. recycle undoes the listeners and
 * the avatar image so a reused holder does not fire for, or show, the previous user. Impressions
 * are reported through the manager and callback passed in at construction.
 */
package com.ss.android.article.wenda.feed.binder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.model.user.ImageUrlUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.common.bus.event.UserCheckEvent;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.image.AsyncImageView;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.feed.FollowUserCell;

/**
 * Description: 关注推荐列表
 */
public class FollowUserBinder extends AdapterItem<FollowUserCell> {

    /**
     * Supplied by the caller and used on every bind to register the row's root view for impression
     * tracking.
     */
    private TTImpressionManager impressionManager;
    private ImpressionCallback impressionCallback;

    public FollowUserBinder(FollowUserCell data, TTImpressionManager impressionManager, ImpressionCallback impressionCallback) {
        super(data);
        this.impressionManager = impressionManager;
        this.impressionCallback = impressionCallback;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(ViewInflater.inflate(parent, R.layout.follow_user_item));
    }

    @Override
    public void bind(final BaseViewHolder holder, int position) {
        super.bind(holder, position);
        bindCell(holder, data);
    }

    /**
     * Returns before touching any view when the cell or its user is null, so such a row keeps
     * whatever the views already hold.
     */
    private void bindCell(final BaseViewHolder holder, final FollowUserCell followUserCell) {

        if (null == followUserCell) {
            return;
        }

        final User user = followUserCell.user;
        if (user == null) {
            return;
        }
        // One throttled listener is shared by the avatar and the name; it opens the user's schema
        // only when one is present, so a user without a schema gets no reaction to the click.
        ThrottledClickListener clickListener = new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View v) {
                if (!TextUtils.isEmpty(user.user_schema)) {
                    AdsAppActivity.startAdsAppActivity(holder.getContext(), user.user_schema, null);
                }
            }
        };

        AsyncImageView imageView = (AsyncImageView) holder.findView(R.id.avatar);
        imageView.setUrl(user.avatar_url);
        imageView.setOnClickListener(clickListener);

        TextView userName = holder.getTextView(R.id.user_name);
        userName.setText(user.uname);
        userName.setOnClickListener(clickListener);

        TextView recommendReason = holder.getTextView(R.id.follow_reason);
        recommendReason.setText(user.recommend_reason);

        AsyncImageView userVerifiedImg = (AsyncImageView) holder.findView(R.id.user_verified_icon);
        // The badge is shown only for a positive is_verify, and its image then comes from
        // user_auth_info; otherwise it is removed from layout with GONE.
        if (user.is_verify > 0) {
            UIUtils.setViewVisibility(userVerifiedImg, View.VISIBLE);
            ImageUrlUtils.bindAuthIcon(userVerifiedImg, user.user_auth_info);
        } else {
            UIUtils.setViewVisibility(userVerifiedImg, View.GONE);
        }

        CheckBox checkBox = (CheckBox) holder.findView(R.id.user_check_box);
        // The old listener is cleared before setChecked, because a reused holder would otherwise
        // run the previous row's listener and write the new state into the wrong cell and post a
        // wrong event.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(followUserCell.is_choice > 0);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking and checking both go through here, so is_choice stays at 0 or 1 and
                // every change posts the user's id with the new state.
                data.is_choice = isChecked ? 1 : 0;
                BusProvider.post(new UserCheckEvent(data.user.user_id, isChecked));
            }
        });

        //clicking the whole item toggles the check box
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkBox1 = (CheckBox) holder.findView(R.id.user_check_box);
                // Setting the box fires the change listener above, which updates is_choice and
                // posts the event. For example, is_choice 0 gives setChecked(true) and is_choice
                // becomes 1; a second click then sets it back to 0.
                checkBox1.setChecked(data.is_choice < 1);
            }
        });

        // The cast needs the item layout's root view to implement ImpressionView; the user object
        // is what the impression records.
        impressionManager.bindImpression(impressionCallback, data.user, (ImpressionView) holder.getRootView());
    }

    /**
     * Clears both listeners so that no later state change on a recycled view writes into this
     * binder's cell, and resets the avatar so the old image does not show while the next one
     * loads.
     */
    @Override
    public void recycle(BaseViewHolder holder) {
        super.recycle(holder);
        resetAvatar(holder.getAsyncImageView(R.id.avatar));
        CheckBox checkBox = (CheckBox) holder.findView(R.id.user_check_box);
        checkBox.setOnCheckedChangeListener(null);
        holder.getRootView().setOnClickListener(null);
    }

    protected void resetAvatar(AsyncImageView avatarView) {
        if (avatarView != null) {
            avatarView.getHierarchy().reset();
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
