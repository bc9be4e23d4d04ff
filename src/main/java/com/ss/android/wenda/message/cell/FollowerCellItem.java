/*
 * Renders one new-follower row in the message list and handles its two kinds of tap. bind stores
 * the adapter position, then bindView paints the row from the FollowerCell: a read or unread
 * background, the user block, an optional common-friend line and a follow button. The button's
 * label and style come from follow_status and from how sourceTag compares with the logged-in
 * user's id. Tapping the button logs the action and asks FollowManager to follow or unfollow.
 * Tapping the row opens the user's schema and marks the item read, reporting the position saved by
 * the last bind to the PositionCallback.
 */
package com.ss.android.wenda.message.cell;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.model.user.ImageUrlUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.article.wenda.cell.PositionCallback;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.message.FollowerCell;
import com.ss.android.wenda.message.MessageLogger;

public class FollowerCellItem extends AdapterItem<FollowerCell> {
    /**
     * Holds the position from the most recent bind; markRead reports this value, not the view's
     * current place.
     */
    private int position;
    /**
     * An empty value, or one equal to the logged-in user id as a string, picks the "follow each"
     * label for users already followed.
     */
    private String sourceTag;

    /**
     * May be null; markRead checks before calling it.
     */
    private PositionCallback listener;

    public FollowerCellItem(FollowerCell data, PositionCallback listener, String sourceTag) {
        super(data);
        this.listener = listener;
        this.sourceTag = sourceTag;
    }

    @Override
    public int getViewType() {
        return MsgViewTypes.TYPE_FOLLOWER;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .msg_follower_cell_layout, parent, false));
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);
        this.position = position;
        bindView(holder);
    }

    private void bindView(final BaseViewHolder holder) {
        // User Info
        Resources res = holder.getContext().getResources();
        // Both branches set the background, so a reused view never keeps the previous item's read
        // state; has_read of 0 or below counts as unread.
        if (data.has_read > 0) {
            holder.getRootView().setBackgroundDrawable(res.getDrawable(R.drawable.cell_item_bg));
        } else {
            holder.getRootView().setBackgroundDrawable(res.getDrawable(R.drawable.msg_cell_unread_bg));
        }
        if (data.user != null) {
            ((AsyncImageView) holder.findView(R.id.avatar)).setUrl(data.user.avatar_url);
            holder.getTextView(R.id.user_name).setText(data.user.uname);

            TextView descView = holder.getTextView(R.id.user_desc_view);
            // The intro line is hidden when empty, so rows without an intro collapse.
            if (StringUtils.isEmpty(data.user.user_intro)) {
                UIUtils.setViewVisibility(descView, View.GONE);
            } else {
                UIUtils.setViewVisibility(descView, View.VISIBLE);
                descView.setText(data.user.user_intro);
            }

            AsyncImageView authIcon = (AsyncImageView) holder.findView(R.id.user_verified_icon);
            // The badge needs both a positive is_verify and non-empty auth info; for example
            // is_verify 1 with empty user_auth_info hides it.
            if (data.user.is_verify > 0 && !StringUtils.isEmpty(data.user.user_auth_info)) {
                UIUtils.setViewVisibility(authIcon, View.VISIBLE);
                ImageUrlUtils.setAuthIcon(authIcon, data.user.user_auth_info);
            } else {
                UIUtils.setViewVisibility(authIcon, View.GONE);
            }
        }

        TextView commonFriend = holder.getTextView(R.id.common_friend);
        if (data.common_friend != null) {
            UIUtils.setViewVisibility(commonFriend, View.VISIBLE);
            // The common friend's name is formatted into the string resource.
            commonFriend.setText(res.getString(R.string.common_friend_text, data.common_friend.uname));
        } else {
            UIUtils.setViewVisibility(commonFriend, View.GONE);
        }
        TextView followAction = holder.getTextView(R.id.follow_btn);
        // The listener reads data when the tap happens, so attaching it on every bind is enough.
        followAction.setOnClickListener(followClickListener);
        if (data.follow_status > 0) {
            // Example: sourceTag "123" with user id 123 gives the follow-each label, while
            // sourceTag "456" gives the followed label.
            boolean showFollowEach = TextUtils.isEmpty(sourceTag)
                    || TextUtils.equals(sourceTag, String.valueOf(SpipeData.getInstance().getUserId()));
            followAction.setText(showFollowEach ? R.string.fans_follow_each_text : R.string
                    .label_entry_followed);
            followAction.setBackgroundResource(R.drawable.msg_follow_btn_bg);
            followAction.setGravity(Gravity.CENTER);
            // Clears the left icon that the not-followed branch adds, because the view may be
            // reused.
            followAction.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            followAction.setTextColor(res.getColor(R.color.c3));
        } else {
            followAction.setText(R.string.fans_follow_add_text);
            followAction.setBackgroundResource(R.drawable.button_all);
            followAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0);
            followAction.setTextColor(res.getColor(R.color.c8));
        }
        holder.getRootView().setOnClickListener(userClickListener);
    }

    /**
     * Follows when follow_status is 0 or below and unfollows otherwise; it does not change
     * data.follow_status or restyle the button itself.
     */
    public View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (data == null || data.user == null) {
                return;
            }
            boolean followAction = data.follow_status <= 0;
            // 上报数据
            MessageLogger.logFollowAction(followAction, data.user.user_id, null);
            // The log is sent before the follow request is made.
            FollowManager.getInstance(v.getContext()).followUser(WendaUtils.buildAccount(data.user, "209"), followAction, null);
        }
    };

    /**
     * Opens the user's schema, then marks the row read so the adapter can redraw it with the read
     * background.
     */
    public View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (data == null || data.user == null) {
                return;
            }
            AppDownloadUtils.openAdsApp(v.getContext(), data.user.user_schema);
            markRead();
        }
    };

    /**
     * Only the first change from unread to read sets has_read and notifies the listener; later
     * calls return early.
     */
    private void markRead() {
        if (data.has_read > 0) {
            return;
        }
        data.has_read = 1;
        if (listener != null) {
            listener.onPosition(position);
        }
    }

}
