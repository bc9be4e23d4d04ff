/*
 * Renders one recommended user. bind fills the avatar, name, optional recommendation reason and
 * verification icon from the User, styles the follow button by its relation flags, and registers
 * the root view for impression tracking. A follow click is logged with the 1-based position given
 * at construction, and FollowManager is asked to follow or unfollow. The button changes only when
 * the presenter, told by FollowManager, updates is_following and refreshes the row. Tapping the
 * row opens the user's schema.
 */
package com.ss.android.wenda.friends.cells;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.friends.FriendsTracker;

/**
 * 推荐用户单元格
 */
public class FriendUserCell extends AdapterItem<User> {

    /**
     * 1-based rank supplied by the presenter's createItems and sent with follow and unfollow logs;
     * inside bind, the position parameter shadows this field.
     */
    private int position;

    private TTImpressionManager impressionManager;

    private ImpressionCallback impressionCallback;

    public FriendUserCell(User data, int position, TTImpressionManager impressionManager,
                          ImpressionCallback impressionCallback) {
        super(data);
        this.position = position;
        this.impressionManager = impressionManager;
        this.impressionCallback = impressionCallback;
    }

    @Override
    public int getViewType() {
        // View type 2, distinct from the category cell (0) and the title cell (1).
        return 2;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friend_user_cell_layout, viewGroup, false));
    }

    @Override
    public void bind(BaseViewHolder viewHolder, int position) {
        super.bind(viewHolder, position);
        Resources resources = viewHolder.getContext().getResources();
        if (data != null) {
            ((AsyncImageView) viewHolder.findView(R.id.avatar)).setUrl(data.avatar_url);
            viewHolder.getTextView(R.id.user_name).setText(data.uname);

            TextView userDescriptionView = viewHolder.getTextView(R.id.user_desc_view);
            // An empty reason hides the line, so rows without one collapse rather than keep a
            // blank text view.
            if (StringUtils.isEmpty(data.recommend_reason)) {
                UIUtils.setViewVisibility(userDescriptionView, View.GONE);
            } else {
                userDescriptionView.setText(data.recommend_reason);
                UIUtils.setViewVisibility(userDescriptionView, View.VISIBLE);
            }

            AsyncImageView userAuthIcon = (AsyncImageView) viewHolder.findView(R.id.user_verified_icon);
            // The badge icon needs both a positive is_verify and non-empty auth info; if either is
            // missing, the icon is hidden.
            if (data.is_verify > 0 && !StringUtils.isEmpty(data.user_auth_info)) {
                UIUtils.setViewVisibility(userAuthIcon, View.VISIBLE);
                ImageUrlUtils.setAuthIcon(userAuthIcon, data.user_auth_info);
            } else {
                UIUtils.setViewVisibility(userAuthIcon, View.GONE);
            }
        }


        TextView followBtn = viewHolder.getTextView(R.id.follow_btn);
        followBtn.setOnClickListener(followClickListener);
        // Three states: both flags positive shows the mutual-follow label, is_following alone
        // shows the followed label, and anything else shows the add button with its leading icon.
        if (data.is_followed > 0 && data.is_following > 0) {
            followBtn.setText(R.string.fans_follow_each_text);
            followBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            followBtn.setBackgroundResource(R.drawable.msg_follow_btn_bg);
            followBtn.setGravity(Gravity.CENTER);
            followBtn.setTextColor(resources.getColor(R.color.c3));
        } else if (data.is_following > 0) {
            followBtn.setText(R.string.label_entry_followed);
            followBtn.setBackgroundResource(R.drawable.msg_follow_btn_bg);
            followBtn.setGravity(Gravity.CENTER);
            followBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            followBtn.setTextColor(resources.getColor(R.color.c3));
        } else {
            followBtn.setText(R.string.fans_follow_add_text);
            followBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0);
            followBtn.setBackgroundResource(R.drawable.button_all);
            followBtn.setTextColor(resources.getColor(R.color.c8));
        }

        viewHolder.getRootView().setOnClickListener(itemClickListener);

        // The cast requires the inflated root view to be an ImpressionView; the manager and
        // callback come from the presenter's initImpressions.
        impressionManager.bindImpression(impressionCallback, data, (ImpressionView) viewHolder.getRootView());
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppDownloadUtils.openAdsApp(v.getContext(), data.user_schema);
        }
    };

    public View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Follows when is_following is zero or negative and unfollows otherwise; for example,
            // is_following 1 sends follow=false.
            boolean follow = data.is_following <= 0;
            if (follow) {
                FriendsTracker.logFollow(data.user_id, position);
            } else {
                FriendsTracker.logUnfollow(data.user_id, position);
            }
            // No callback is passed; the result reaches the presenter through its FollowManager
            // listener, which updates the flag and refreshes this row.
            FollowManager.getInstance(v.getContext()).followUser(
                    WendaUtils.buildAccount(data, "215"), follow, null);
        }
    };

}
