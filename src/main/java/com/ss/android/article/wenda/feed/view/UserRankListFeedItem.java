/*
 * Shows a ranking card with a title and a horizontal list of users. Each row shows an avatar, a
 * name, an optional verified icon and a medal for the first three places. bind hides the card when
 * the cell, its rank data or its user list is missing or empty. Otherwise it builds a new adapter
 * over that list and installs it on the RecyclerView, which is set up once in onFinishInflate.
 * Rows register impressions through the listener's helpers and open the user's schema on click, a
 * click on the card opens the rank schema, and unbind detaches the adapter and clears the list's
 * child views.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.impression.CachedImpressionManager;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.widget2.ItemSpacingDecoration;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.feed.FeedCell;

import java.util.ArrayList;

/**
 * 贡献榜单
 */
public class UserRankListFeedItem extends ImpressionLinearLayout implements FeedItemView
{
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * Replaced on every bind by a new anonymous adapter that captures that bind's user list and
     * listener.
     */
    private RecyclerView.Adapter adapter;

    public UserRankListFeedItem(Context context) {
        super(context);
    }

    public UserRankListFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserRankListFeedItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = findViewById(R.id.title_view);
        recyclerView = findViewById(R.id.recycler_view);
        // 设置布局管理器（横向）
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Tells RecyclerView that its own size doesn't change with the adapter's contents, so it
        // can skip a full relayout when items change.
        recyclerView.setHasFixedSize(true);
        // 添加分割线
        recyclerView.addItemDecoration(new ItemSpacingDecoration((int) UIUtils.dip2Px(getContext(), 1), (int) UIUtils.dip2Px(getContext(), 16), 1));
        // 去除刷新动画
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void bind(final FeedVisibilityListener listener, FeedCell feedCell, int position, int answerCount) {
        // CollectionUtils.isEmpty covers both a null and an empty user list, so a card with no
        // users is never shown.
        if (feedCell == null || feedCell.user_rank_cell == null || CollectionUtils.isEmpty(feedCell.user_rank_cell.user_list)){
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }
        UIUtils.setViewVisibility(this, View.VISIBLE);

        // The adapter reads this same list object in every callback, so getItemCount and
        // onBindViewHolder always agree on its size.
        final ArrayList<User> userList = feedCell.user_rank_cell.user_list;
        UIUtils.setTxtAndAdjustVisible(titleView, feedCell.user_rank_cell.rank_title);
        // Because a new adapter is created on each bind, the RecyclerView recreates every row
        // instead of reusing rows from the previous card.
        adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = ViewInflater.inflate(parent, R.layout.user_rank_list_item);
                return new UserRankViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
                // Skips out-of-range positions and holders of other types; onCreateViewHolder only
                // ever creates UserRankViewHolder, so the type check guards against foreign
                // holders.
                if (position < 0 || position >= userList.size() || !(viewHolder instanceof UserRankViewHolder)) {
                    return;
                }
                UserRankViewHolder holder = (UserRankViewHolder) viewHolder;
                holder.itemView.setTag(holder);

                final User user = userList.get(position);
                holder.bindUser(user, position);

                // Without a listener the row is still bound and clickable, but no impression is
                // recorded.
                if (listener == null){
                    return;
                }

                CachedImpressionManager impressionHelper = listener.getItemImpressionHelper();
                // Impressions are bound only if the helper exists, the user is non-null and the
                // row's root view implements ImpressionView, which depends on the inflated row
                // layout.
                if (impressionHelper != null && user != null && holder.itemView instanceof ImpressionView) {
                    impressionHelper.bindImpression(listener.getFeedImpressionHelper(), user, (ImpressionView) holder.itemView);
                }
            }

            @Override
            public int getItemCount() {
                return userList.size();
            }
        };

        recyclerView.setAdapter(adapter);

        // Captured at bind time; a null or empty schema makes a card click do nothing, and any
        // other value goes through tryConvertScheme before it is opened.
        final String schema = feedCell.user_rank_cell.schema;
        setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (!TextUtils.isEmpty(schema)){
                    String newSchema = AppLinkRouterActivity.tryConvertScheme(schema);
                    AppDownloadUtils.openAdsApp(getContext(), newSchema);
                }
            }
        });
    }

    @Override
    public void unbind(View itemView) {
        // Detaching the adapter first stops it from creating or binding rows over the old list,
        // and removeAllViews then drops any child views that remain.
        recyclerView.setAdapter(null);
        recyclerView.removeAllViews();
    }

    /**
     * Holds one row's views; bindUser resets every view it touches, so a recycled holder shows
     * only the new user's state.
     */
    static class UserRankViewHolder extends RecyclerView.ViewHolder {

        public ImageView rankView;
        public AsyncImageView avatarView;
        public TextView nameView;
        public AsyncImageView verifiedView;

        public UserRankViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.rank_view);
            avatarView = itemView.findViewById(R.id.user_avatar);
            nameView = itemView.findViewById(R.id.user_name);
            verifiedView = itemView.findViewById(R.id.verified_view);
        }

        /**
         * A null user returns before any view is touched, so the row keeps its current contents.
         */
        public void bindUser(final User user, final int position){
            if (user == null){
                return;
            }

            // A null URL and an empty URL lead to the same setUrl(null) call, so an old avatar is
            // not left behind on a recycled row.
            if (!TextUtils.isEmpty(user.avatar_url)){
                avatarView.setUrl(user.avatar_url);
            }else {
                avatarView.setUrl(null);
            }

            UIUtils.setTxtAndAdjustVisible(nameView, user.uname);

            // The icon is shown only when is_verify is exactly 1 and auth info is present. Each
            // branch sets both the name's max width and the icon's visibility, so no state from
            // the other branch survives recycling.
            if (user.is_verify == 1 && !TextUtils.isEmpty(user.user_auth_info)){
                nameView.setMaxWidth(nameView.getContext().getResources().getDimensionPixelSize(R.dimen.rank_name_width_verified));
                ImageUrlUtils.setAuthIcon(verifiedView, user.user_auth_info);
                UIUtils.setViewVisibility(verifiedView, View.VISIBLE);
            }else {
                nameView.setMaxWidth(nameView.getContext().getResources().getDimensionPixelSize(R.dimen.rank_name_width));
                UIUtils.setViewVisibility(verifiedView, View.GONE);
            }
            // Unlike the card click, this one resolves the Activity from the clicked view and
            // opens the user's converted schema; an empty user_schema makes the tap do nothing.
            itemView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (!TextUtils.isEmpty(user.user_schema)){
                        String newSchema = AppLinkRouterActivity.tryConvertScheme(user.user_schema);
                        AppDownloadUtils.openAdsApp(ViewUtils.getActivity(v), newSchema);
                    }
                }
            });

            // Medals depend on list position only: positions 0, 1 and 2 get medals one to three,
            // and the fourth user (position 3) or any later one has the rank view hidden.
            if (position == 0){
                rankView.setImageResource(R.drawable.medal_one_icon);
                UIUtils.setViewVisibility(rankView, View.VISIBLE);
            }else if (position == 1){
                rankView.setImageResource(R.drawable.medal_two_icon);
                UIUtils.setViewVisibility(rankView, View.VISIBLE);
            }else if (position == 2){
                rankView.setImageResource(R.drawable.medal_three_icon);
                UIUtils.setViewVisibility(rankView, View.VISIBLE);
            }else {
                UIUtils.setViewVisibility(rankView, View.GONE);
            }
        }
    }
}
