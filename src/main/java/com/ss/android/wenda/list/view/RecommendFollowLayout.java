/*
 * Shows a horizontally scrolling row of recommended users to follow, with a title, a "more" link
 * and a footer card after the users, and hides itself when there is no user to show. bindData
 * stores the data, builds an adapter over its user list and registers this view with
 * FollowManager. unbind clears the adapter and that registration, so the two calls should be
 * paired. A card's follow button sends a toggle request through FollowManager. The card's followed
 * state changes only when onUserActionDone gets the result, updates the matching User in the
 * shared list and refreshes that one card.
 */
package com.ss.android.wenda.list.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.listener.OnViewClickListener;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.article.wenda.widget2.ItemSpacingDecoration;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.app.SchemaHelper;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.answerlist.RecommendFollowData;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.ui.SlideRecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UserActionListener so that follow results for listed users can update the cards while
 * data is bound.
 */
public class RecommendFollowLayout extends ImpressionLinearLayout implements FollowManager.UserActionListener {
    private SlideRecyclerView recyclerView;
    private TextView titleView;
    private TextView moreView;
    private LayoutInflater inflater;

    /**
     * Built anew on each bindData that has users, and null before the first one, which
     * onUserActionDone checks before notifying.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Set by bindData when there are users and cleared by unbind; onUserActionDone ignores results
     * while it is null.
     */
    private RecommendFollowData followData;

    public RecommendFollowLayout(Context context) {
        super(context);
    }

    public RecommendFollowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendFollowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.recommend_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(
                (int) UIUtils.dip2Px(getContext(), 6.0f),
                (int) UIUtils.dip2Px(getContext(), 12.0f),
                1));
        // Turning off change animations makes the notifyItemChanged calls from follow results
        // rebind a card in place instead of cross-fading old and new views.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        inflater = LayoutInflater.from(getContext());
        titleView = findViewById(R.id.recommend_title_tv);
        moreView = findViewById(R.id.recommend_more_tv);
        ViewUtils.extendTouchArea(moreView, 6, true);
    }

    public void bindData(RecommendFollowData data) {
        // Null data or an empty user list hides the whole layout and returns before any adapter,
        // listener or stored data is touched.
        if (data == null || CollectionUtils.isEmpty(data.reco_follow_users)) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        followData = data;
        UIUtils.setViewVisibility(this, View.VISIBLE);
        final ArrayList<User> users = data.reco_follow_users;
        String title = data.recommend_title;
        // An empty title leaves whatever text the title view already had, from the layout or from
        // a previous bind.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // Captured once per bind; the more link and the footer both open this schema and do
        // nothing when it is empty.
        final String schema = data.add_friend_schema;
        moreView.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (!TextUtils.isEmpty(schema)) {
                    String schemaUri = SchemaHelper.processSchema(schema);
                    AppDownloadUtils.openAdsApp(getContext(), schemaUri);
                }
            }
        });

        // The adapter reads the same list that followData holds, so follow state written in
        // onUserActionDone shows up on rebind. Positions 0 to size-1 are cards and position size
        // is the footer; with 3 users there are 4 items and position 3 is the footer.
        adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder result;
                if (viewType == 1) {
                    View footerView = inflater.inflate(R.layout.recommend_footer_item, parent, false);
                    result = new FooterViewHolder(footerView);
                } else {
                    View itemView = inflater.inflate(R.layout.recommend_card_item, parent, false);
                    result = new CardViewHolder(itemView);
                }
                return result;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Positions from 0 to users.size() pass, the last one being the footer; anything
                // else is ignored.
                if (position < 0 || position > users.size()) return;
                if (!(holder instanceof CardViewHolder) && !(holder instanceof FooterViewHolder)) return;
                if (holder instanceof CardViewHolder) {
                    CardViewHolder cardViewHolder = (CardViewHolder) holder;
                    cardViewHolder.itemView.setTag(holder);
                    cardViewHolder.bindUser(users.get(position));
                } else {
                    ((FooterViewHolder) holder).bindSchema(schema);
                }
            }

            @Override
            public int getItemCount() {
                // the last position is the footer
                return users.size() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // View type 1 marks the footer slot and 0 a user card, matching the choice in
                // onCreateViewHolder.
                return position == users.size() ? 1 : 0;
            }
        };
        recyclerView.setAdapter(adapter);
        // Registers for follow results; unbind is the only place here that removes this listener.
        FollowManager.getInstance(NewMediaApplication.getInst()).addListener(this);
    }

    public void unbind() {
        // The adapter is detached and the child views are removed before the listener is dropped
        // and the data cleared.
        recyclerView.setAdapter(null);
        recyclerView.removeAllViews();
        FollowManager.getInstance(NewMediaApplication.getInst()).removeListener(this);
        followData = null;
    }

    @Override
    public void onUserActionDone(int action, int success, BaseUserRelation extra) {
        // Results are used only for action 1009, with a non-null relation, while data is bound.
        if (extra == null) return;
        if (followData == null) return;
        if (action != 1009) return;
        ArrayList<User> users = followData.reco_follow_users;
        if (CollectionUtils.isEmpty(users)) return;
        User followingUser = null;
        // Matches the result's numeric user id against each User's string id by comparing their
        // text; the first match wins.
        for (User user : users) {
            if (TextUtils.equals(user.user_id, String.valueOf(extra.mUserId))) {
                followingUser = user;
                break;
            }
        }
        if (followingUser == null) return;
        // Success code 100 marks the user followed and 101 unfollowed; other codes leave the flag
        // as it was but still refresh the card.
        if (success == 100) {
            followingUser.is_following = 1;
        } else if (success == 101) {
            followingUser.is_following = 0;
        }
        if (adapter != null) {
            adapter.notifyItemChanged(users.indexOf(followingUser));
        }
        // Scrolls only after a success code of 100 whose source is "217", the same source the
        // cards here pass to WendaUtils.buildAccount; follows from other sources do not move the
        // list.
        if (success == 100 && StringUtils.equal(extra.mNewSource, "217")) {
            scrollItemIntoView(users.indexOf(followingUser));
        }
    }

    @Override
    public void onUserLoaded(int i, BaseUserRelation userModel) {

    }

    /**
     * Scrolls by the distance from the card's left edge to its right edge plus right margin.
     * Example: left 100, right 220, margin 6, list width 360 gives 226, not over 360, so it
     * scrolls by 126. With left 300, right 420 and margin 6, 426 exceeds 360 and becomes 426 + 66
     * = 492, so it scrolls by 192.
     */
    private void scrollItemIntoView(int position) {
        // Rejects negative positions and the footer position.
        if (position < 0 || position >= adapter.getItemCount() - 1) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int firstVisiblePosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // Child views are indexed from the first visible item, so a card that is off screen gives
        // null and nothing scrolls.
        View targetChild = recyclerView.getChildAt(position - firstVisiblePosition);
        if (targetChild != null) {
            int childLeft = targetChild.getLeft();
            // A card partly scrolled past the left edge is treated as starting at 0.
            if (childLeft < 0) childLeft = 0;
            int left = targetChild.getRight() + ((RecyclerView.LayoutParams) targetChild.getLayoutParams()).rightMargin;
            int rvWidth = recyclerView.getWidth();
            if (left > rvWidth) left += left - rvWidth;
            recyclerView.smoothScrollBy(left - childLeft, 0);
        }
    }

    /**
     * Holds the views of one user card; bindUser sets every one of them and their click listeners
     * on each rebind.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public AsyncImageView avatarView;
        public TextView nameView;
        public AsyncImageView verifiedView;
        public TextView infoView;
        public TextView followButton;
        public View followContainer;

        public CardViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_avatar);
            nameView = itemView.findViewById(R.id.user_name);
            verifiedView = itemView.findViewById(R.id.verified_view);
            infoView = itemView.findViewById(R.id.user_info);
            followButton = itemView.findViewById(R.id.follow_btn);
            followContainer = itemView.findViewById(R.id.follow_view);
        }

        public void bindUser(final User user) {
            if (user == null) return;
            // Both branches set the URL, so an empty URL still replaces the recycled card's URL
            // with null.
            if (!TextUtils.isEmpty(user.avatar_url)) {
                avatarView.setUrl(user.avatar_url);
            } else {
                avatarView.setUrl(null);
            }
            nameView.setText(user.uname);
            // Only is_verify equal to 1 shows the auth icon; each branch sets visibility so a
            // recycled card is reset.
            if (user.is_verify == 1) {
                verifiedView.setVisibility(View.VISIBLE);
                ImageUrlUtils.bindAuthIcon(verifiedView, user.user_auth_info);
            } else {
                verifiedView.setVisibility(View.GONE);
            }
            infoView.setText(user.recommend_reason);
            // Any positive is_following shows the followed style with no icon. Zero or negative
            // shows the follow style with a left icon and 4dp padding.
            if (user.is_following > 0) {
                followButton.setText(R.string.label_entry_followed);
                followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.c3));
                followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                followButton.setCompoundDrawablePadding(0);
                followContainer.setBackgroundResource(R.drawable.msg_follow_btn_bg);
            } else {
                followButton.setText(R.string.label_entry_follow);
                followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.c8));
                followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0);
                followButton.setCompoundDrawablePadding((int) UIUtils.dip2Px(followButton.getContext(), 4.0f));
                followContainer.setBackgroundResource(R.drawable.button_2);
            }
            followContainer.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    // The request direction is read from the flag at click time, so each click
                    // asks for the opposite state; the flag itself is not changed here.
                    boolean follow = user.is_following <= 0;
                    FollowManager.getInstance(view.getContext())
                            .followUser(WendaUtils.buildAccount(user, "217"), follow, null);
                    logFollowClick(follow, user);
                }
            });

            // Tapping the card body opens the user's schema from the hosting activity, and does
            // nothing when it is empty.
            this.itemView.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    if (!TextUtils.isEmpty(user.user_schema)) {
                        String schemaUri = SchemaHelper.processSchema(user.user_schema);
                        AppDownloadUtils.openAdsApp(ViewUtils.getActivity(view), schemaUri);
                    }
                }
            });
        }

        /**
         * Logs follow_card_click or follow_card_click_cancel with the user id, verify flag and a
         * fixed feed position. A JSONException is ignored and the event is still sent with the
         * fields put so far.
         */
        private void logFollowClick(boolean followed, User user) {
            if (user == null) return;
            JSONObject extra = new JSONObject();
            try {
                extra.put("followed_id", user.user_id);
                extra.put("is_verify", user.is_verify);
                extra.put("card_position", "feed");
            } catch (JSONException exception) {
            }
            AppLogNewUtils.onEventV3(followed ? "follow_card_click" : "follow_card_click_cancel", extra);
        }
    }

    /**
     * The footer card at the end of the list, which only carries a click action.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Each bind replaces the click listener, so a recycled footer opens the latest schema;
         * clicks do nothing when the schema is empty.
         */
        public void bindSchema(final String schema) {
            this.itemView.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    if (!TextUtils.isEmpty(schema)) {
                        String schemaUri = SchemaHelper.processSchema(schema);
                        AppDownloadUtils.openAdsApp(ViewUtils.getActivity(view), schemaUri);
                    }
                }
            });
        }
    }
}
