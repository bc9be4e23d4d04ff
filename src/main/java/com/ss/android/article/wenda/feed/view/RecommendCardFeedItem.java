/*
 * Shows a feed cell holding a card of recommended users to follow, or hides it when the cell has
 * no users. bind styles the inner RecommendFollowLayout from the feed context, wires follow,
 * "more" and footer callbacks to analytics events, attaches the context's impression helpers, then
 * hands it data converted by RecommendFollowFactory. unbind calls initHelper on the layout.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.list.FeedTrackable;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.recommend.RecommendFollowFactory;
import com.ss.android.article.wenda.recommend.RecommendFollowLayout;
import com.ss.android.wenda.api.entity.feed.FeedCell;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

public class RecommendCardFeedItem extends ImpressionLinearLayout implements FeedItemView {

    private RecommendFollowLayout followLayout;
    /**
     * Context from the latest bind with user data; it is read only inside bind.
     */
    private FeedVisibilityListener feedContext;

    public RecommendCardFeedItem(Context context) {
        super(context);
    }

    public RecommendCardFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendCardFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        followLayout = (RecommendFollowLayout) findViewById(R.id.recommend_follow_layout);
    }

    @Override
    public void bind(final FeedVisibilityListener feedContext, FeedCell data,
            int feedPosition, int type) {
        // A null cell, a null recommend_user_cell or an empty user_list hides the view and returns
        // before any listener or data is replaced.
        if (data == null || data.recommend_user_cell == null
                || CollectionUtils.isEmpty(data.recommend_user_cell.user_list)) {
            UIUtils.setViewVisibility(this, GONE);
            return;
        }

        this.feedContext = feedContext;
        // feedContext is dereferenced here without a check, so callers must pass a non-null
        // context.
        final String feedKey = feedContext.getFeedKey();
        // Contexts with impressions enabled get the flat style; all others get the padded style.
        if (this.feedContext.isImpressionEnabled()) {
            followLayout.applyFlatStyle();
        } else {
            followLayout.applyPaddedStyle();
        }
        UIUtils.setViewVisibility(this, VISIBLE);
        followLayout.setUserCardFollowListener(
                new Function3<Boolean, String, Integer, Unit>() {
                    @Override
                    public Unit invoke(Boolean followed, String userId, Integer order) {
                        // The sub key is taken only from FeedTrackable contexts and sent only when
                        // the feed key is "profile_dynamic"; other feeds send an empty string.
                        String host = "";
                        if (feedContext instanceof FeedTrackable) {
                            host = ((FeedTrackable) feedContext).getSubKey();
                        }
                        // The position sent is order + 1, so order 0 is reported as 1. The event
                        // name follows the followed flag and the card name depends on whether the
                        // feed key is "profile_dynamic".
                        FeedCellUtils.sendFollowEvent(followed ? "rt_follow" : "rt_unfollow",
                                userId, order + 1, feedKey, "profile_dynamic".equals(feedKey)
                                        ? "dynamic_cell_follow_card" : "feed_follow_card",
                                    "profile_dynamic".equals(feedKey) ? host : "");
                        return null;
                    }
                });
        followLayout.setMoreClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                FeedCellUtils.sendAddFriendsEvent("click_more");
                return null;
            }
        });
        followLayout.setFooterClickListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                FeedCellUtils.sendAddFriendsEvent("flip_end");
                return null;
            }
        });
        // Both impression helpers are attached before bindData hands over the converted user list.
        followLayout.setImpressionListeners(this.feedContext.getItemImpressionHelper(),
                this.feedContext.getFeedImpressionHelper());
        followLayout.bindData(RecommendFollowFactory.toFollowData(data.recommend_user_cell));
    }

    @Override
    public void unbind(View view) {
        followLayout.initHelper();
    }
}
