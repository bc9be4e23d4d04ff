/*
 * Shows a card of recommended users, each row with avatar, name, reason, verified badge and a
 * checkbox, plus a submit button whose label and enabled state follow how many rows are checked.
 * bind stores the listener and user list, then refreshUserList rebuilds the rows from each cell's
 * is_choice flag and snapshots the checked ids into previousUserIds. Checkbox changes update
 * is_choice and selectedUserIds and call initHelper to refresh the summary text and the button.
 * onFollowChanged lets follow changes made elsewhere rewrite those flags and trigger a rebuild.
 * Close, and submit when the network is up, report to the feed listener and send cancelInvite for
 * the cell id.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.FollowUserCell;
import com.ss.android.wenda.api.network.ApiCallback;
import com.ss.android.wenda.api.network.WendaApiCalls;

import java.util.ArrayList;
import java.util.HashSet;

public class RecommendUserFeedItem extends ImpressionLinearLayout implements FeedItemView {
    private TextView titleView;
    private ImageView dislikeView;
    private Button submitButton;
    private TextView recommendTextView;
    private LinearLayout recommendContainer;
    /**
     * Backing list from the bound cell. Rows write is_choice into these objects directly, so
     * checked state survives a rebuild.
     */
    private ArrayList<FollowUserCell> userCells;
    /**
     * Ids of checked users. A new set is created on every refreshUserList; checkbox listeners read
     * the field at click time, so they always update the current set.
     */
    private HashSet<String> selectedUserIds;
    private String recommendText;
    private View maskView;
    /**
     * Copy of selectedUserIds taken at the end of each refresh. On submit it is compared with the
     * current selection.
     */
    private HashSet<String> previousUserIds;
    private FeedVisibilityListener feedListener;

    public RecommendUserFeedItem(Context context) {
        super(context);
    }

    public RecommendUserFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendUserFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView)findViewById(R.id.recommend_title);
        dislikeView = (ImageView)findViewById(R.id.dislike_view);
        submitButton = (Button)findViewById(R.id.submit_btn);
        recommendTextView = (TextView) findViewById(R.id.recommend_text_view);
        recommendContainer = (LinearLayout)findViewById(R.id.recommend_container);
        maskView = findViewById(R.id.mask_view);
    }

    @Override
    public void bind(final FeedVisibilityListener listener, FeedCell cell, final int position, int cellType) {
        // Returns before touching any view when the cell has no user card data. A recycled view
        // then keeps whatever the previous bind showed.
        if (cell == null || cell.follow_reco_user_cell == null) {
            return;
        }
        // Both fields must be set before refreshUserList below, which reads feedListener for
        // impression binding and userCells for rows. A null user_list becomes an empty list, so no
        // rows are shown and submit is disabled.
        feedListener = listener;
        userCells = cell.follow_reco_user_cell.user_list != null ? cell.follow_reco_user_cell.user_list : new ArrayList<FollowUserCell>();

        titleView.setText(TextUtils.isEmpty(cell.follow_reco_user_cell.title_reason)? getResources().getString(R.string.recommend_title_text) : cell.follow_reco_user_cell.title_reason);
        submitButton.setText(cell.follow_reco_user_cell.icon_text);
        refreshUserList();
        recommendText = cell.follow_reco_user_cell.text;

        // Widens the small close icon's touch area.
        ViewUtils.extendTouchArea(dislikeView, 20, true);

        // Copied into a final local so the click listeners below can still send it after bind
        // returns.
        final long cellId = cell.cell_id;

        /**
         * 关闭
         */
        dislikeView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Reports the item to the feed listener if there is one, then sends cancelInvite
                // with type 1 and logs the close event.
                if (listener != null) {
                    listener.onItemImpression(position, v, "");
                }
                WendaApiCalls.cancelInvite(String.valueOf(cellId), "", 1, new ApiCallback());
                FeedCellUtils.sendListEvent("follow_card_close", "follow_feed_end");
            }
        });
        /**
         * 提交所选用户
         */
        submitButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // With no network the click only shows a toast; nothing is reported or sent.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(getContext(), R.string.error_no_network);
                    return;
                }

                if (listener != null) {
                    // Passes the current selection and FeedCellUtils.countNotIn of the refresh
                    // snapshot and the current set, then reports the item position with the close
                    // icon as the view, the same report the close button makes.
                    listener.onImpressionsChanged(selectedUserIds, FeedCellUtils.countNotIn(previousUserIds,selectedUserIds));
                    listener.onItemImpression(position, dislikeView, "");
                }

                // Sends the same cancelInvite request as the close button, with type 1.
                WendaApiCalls.cancelInvite(String.valueOf(cellId), "", 1, new ApiCallback());
            }
        });

        maskView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ToastUtils.showToast(getContext(), R.string.follow_first_text);
            }
        });
    }

    /**
     * Keeps the summary text and submit button in step with selectedUserIds. With a non-empty
     * recommendText each "##" becomes the count, e.g. "Follow ## users" with 3 checked gives
     * "Follow 3 users"; an empty recommendText falls back to the recommend_user_text format
     * string. With nothing checked the empty text is shown and submit is disabled.
     */
    private void initHelper(){
        if (selectedUserIds.size() > 0) {
            recommendTextView.setText(TextUtils.isEmpty(recommendText) ? getContext().getString(R.string.recommend_user_text, selectedUserIds.size()) : recommendText.replace("##", String.valueOf(selectedUserIds.size())));
            submitButton.setClickable(true);
            submitButton.setEnabled(true);
        } else {
            recommendTextView.setText(R.string.follow_button_empty_text);
            submitButton.setClickable(false);
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void unbind(View v) {
    }

    public void onFollowChanged(int type, int followType, BaseUserRelation userInfo){
        // Only event type 1009 is handled. A null relation or an empty user list is ignored.
        if (userInfo == null || type != 1009 || CollectionUtils.isEmpty(userCells)) {
            return;
        }

        boolean isMatch = false;
        for (final FollowUserCell userCell : userCells) {
            // Ids are compared as strings, so the numeric mUserId is turned into text first. Every
            // matching cell is updated, not just the first.
            if (userCell != null && userCell.user != null && TextUtils.equals(userCell.user.user_id ,String.valueOf(userInfo.mUserId))) {
                userCell.user.is_following = userInfo.isFollowing()? 1 : 0;
                userCell.is_choice = userInfo.isFollowing() ? 1 : 0;
                isMatch = true;
            }
        }
        // Rebuilds only when a row matched. The rebuild also resets previousUserIds, so a user
        // followed elsewhere (is_choice now 1) counts as already checked in the snapshot.
        if (isMatch) {
            refreshUserList();
        }
    }

    private void refreshUserList() {
        // Old rows are dropped and a fresh selection set is started. Checked state comes only from
        // is_choice, which the checkbox listener also writes, so earlier toggles carry over.
        recommendContainer.removeAllViews();
        selectedUserIds = new HashSet<>();
        for (final FollowUserCell followCell : userCells) {

            final User user = followCell.user;
            // Cells without a user get no row and never enter the selection.
            if (user == null) {
                continue;
            }

            View userView = LayoutInflater.from(getContext()).inflate(R.layout.follow_user_item, recommendContainer, false);
            // Shared by avatar and name. It opens the user's schema only when one is present.
            ThrottledClickListener onClickListener = new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (!TextUtils.isEmpty(user.user_schema)) {
                        AdsAppActivity.startAdsAppActivity(getContext(), user.user_schema, null);
                    }
                }
            };
            AsyncImageView avatar = (AsyncImageView)userView.findViewById(R.id.avatar);
            avatar.setUrl(user.avatar_url);
            avatar.setOnClickListener(onClickListener);

            TextView userName = (TextView)userView.findViewById(R.id.user_name);
            userName.setText(user.uname);
            userName.setOnClickListener(onClickListener);

            TextView followReason = (TextView)userView.findViewById(R.id.follow_reason);
            followReason.setText(user.recommend_reason);

            AsyncImageView userVerifiedIcon = (AsyncImageView)userView.findViewById(R.id.user_verified_icon);
            if (user.is_verify > 0) {
                UIUtils.setViewVisibility(userVerifiedIcon, VISIBLE);
                ImageUrlUtils.setVerifiedIcon(userVerifiedIcon, user.user_auth_info);
            } else {
                UIUtils.setViewVisibility(userVerifiedIcon, GONE);
            }

            // The id is seeded and setChecked runs before the listener is attached, so building
            // the row does not fire the listener.
            if (followCell.is_choice > 0) {
                selectedUserIds.add(user.user_id);
            }

            final CheckBox checkBox = (CheckBox)userView.findViewById(R.id.user_check_box);
            checkBox.setChecked(followCell.is_choice > 0 ? true : false);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    followCell.is_choice = isChecked ? 1 : 0;
                    if (isChecked) {
                        selectedUserIds.add(user.user_id);
                    } else {
                        selectedUserIds.remove(user.user_id);
                    }
                    initHelper();
                }
            });

            userView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row sets the opposite of is_choice, which changes the
                    // checkbox and so fires the listener above.
                    checkBox.setChecked(followCell.is_choice < 1);
                }
            });

            // Per-user impressions are bound only when the listener supplies an impression
            // manager.
            if (feedListener != null && feedListener.getImpressionManager() != null) {
                feedListener.getImpressionManager().bindImpression(feedListener.getImpressionGroup(), user, (ImpressionView) userView);
            }
            recommendContainer.addView(userView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // The snapshot is taken after all rows are built, so it holds exactly the initially
        // checked ids.
        previousUserIds = (HashSet<String>) selectedUserIds.clone();
        initHelper();
    }
}
