/*
 * Maps feed view-type numbers to the layout resources used to inflate each kind of feed row. A
 * single instance builds the table once in its constructor, and getLayoutId looks types up in it,
 * returning -1 for types that have no layout. The nested enum gives each row kind its number and
 * converts numbers back into kinds.
 */
package com.ss.android.article.wenda.feed.view;

import android.support.v4.util.SparseArrayCompat;

import com.ss.android.article.wenda.feed.R;

public class FeedItemViewManager {

    /**
     * Holder-class singleton. The instance is built when InstanceHolder is first loaded, and the
     * JVM runs class initialization once, so concurrent first calls share one instance.
     */
    public static FeedItemViewManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Keyed by FeedViewType value. VIEW_TYPE_UNKNOWN and VIEW_TYPE_DYNAMIC are the two types with
     * no entry.
     */
    private final SparseArrayCompat<Integer> layoutIds;

    private FeedItemViewManager() {
        layoutIds = new SparseArrayCompat<>();
        layoutIds.put(FeedViewType.VIEW_TYPE_VIDEO.getValue(), R.layout.feed_item_video);
        layoutIds.put(FeedViewType.VIEW_TYPE_LARGE_IMAGE.getValue(), R.layout.feed_item_large_image);
        layoutIds.put(FeedViewType.VIEW_TYPE_RIGHT_IMAGE.getValue(), R.layout.feed_item_right_image);
        layoutIds.put(FeedViewType.VIEW_TYPE_MULTI_IMAGE.getValue(), R.layout.feed_item_multi_image);
        layoutIds.put(FeedViewType.VIEW_TYPE_NO_IMAGE.getValue(), R.layout.feed_item_no_image);
        layoutIds.put(FeedViewType.VIEW_TYPE_DIVIDER.getValue(), R.layout.feed_item_divider);
        layoutIds.put(FeedViewType.VIEW_TYPE_LAST_READ.getValue(), R.layout.feed_item_last_read);
        layoutIds.put(FeedViewType.VIEW_TYPE_RECOMMEND_CARD.getValue(), R.layout.feed_item_recommend_card);
        layoutIds.put(FeedViewType.VIEW_TYPE_SYNC_FRIEND.getValue(), R.layout.feed_item_sync_friend);
        layoutIds.put(FeedViewType.VIEW_TYPE_RECOMMEND_USER_LIST.getValue(), R.layout.feed_item_recommend_user);
        layoutIds.put(FeedViewType.VIEW_TYPE_FOLLOW_SYNC_CONTRACT.getValue(), R.layout.sync_contacts_item);
        layoutIds.put(FeedViewType.VIEW_TYPE_DIVIDER_CARD.getValue(), R.layout.feed_item_divider_card);
        layoutIds.put(FeedViewType.VIEW_TYPE_RANK.getValue(), R.layout.feed_item_user_rank_list);
        layoutIds.put(FeedViewType.VIEW_TYPE_SUBJECT.getValue(), R.layout.feed_item_subject);
        layoutIds.put(FeedViewType.VIEW_TYPE_LIGHT_ANSWER.getValue(), R.layout.feed_item_light_answer);
        layoutIds.put(FeedViewType.VIEW_TYPE_INVITE_QUESTION.getValue(), R.layout.feed_item_invite_question);
        layoutIds.put(FeedViewType.VIEW_TYPE_DYNAMIC_ASK.getValue(), R.layout.feed_item_dynamic_ask);
        layoutIds.put(FeedViewType.VIEW_TYPE_DYNAMIC_ANSWER.getValue(), R.layout.feed_item_dynamic_answer);
        layoutIds.put(FeedViewType.VIEW_TYPE_DYNAMIC_FORWARD_COMMENT.getValue(), R.layout.feed_item_dynamic_forward_comment);
    }

    /**
     * Returns -1 for any type not in the table, e.g. 0 (unknown) or 12 (dynamic), so callers can
     * tell an unmapped type from a real layout id.
     */
    public int getLayoutId(int viewType) {
        return layoutIds.get(viewType, -1);
    }

    public enum FeedViewType {
        VIEW_TYPE_UNKNOWN(0),//未知
        VIEW_TYPE_DIVIDER(1),//分割条
        VIEW_TYPE_VIDEO(2),//视频
        VIEW_TYPE_LARGE_IMAGE(3),//大图
        VIEW_TYPE_RIGHT_IMAGE(4),//右图
        VIEW_TYPE_MULTI_IMAGE(5),//多图
        VIEW_TYPE_NO_IMAGE(6),//无头图
        VIEW_TYPE_LAST_READ(7),//上次读到
        VIEW_TYPE_RECOMMEND_CARD(8),//recommend card
        VIEW_TYPE_SYNC_FRIEND(9),
        VIEW_TYPE_RECOMMEND_USER_LIST(10),
        VIEW_TYPE_FOLLOW_SYNC_CONTRACT(11),
        VIEW_TYPE_DYNAMIC(12),//动态
        VIEW_TYPE_DIVIDER_CARD(13),// 分割卡片
        VIEW_TYPE_RANK(14),// 排行榜
        VIEW_TYPE_SUBJECT(15),// 专题
        VIEW_TYPE_LIGHT_ANSWER(16),// 轻回答
        VIEW_TYPE_INVITE_QUESTION(17),// 定向问答
        VIEW_TYPE_DYNAMIC_ASK(18), // 动态问题卡片
        VIEW_TYPE_DYNAMIC_ANSWER(19), // 动态回答卡片
        VIEW_TYPE_DYNAMIC_FORWARD_COMMENT(20), // 动态评论转发卡片
        ;

        private int viewType;

        FeedViewType(int viewType) {
            this.viewType = viewType;
        }

        public int getValue() {
            return viewType;
        }

        /**
         * Linear scan over all constants. Any number without a constant, such as 21 or -1, yields
         * VIEW_TYPE_UNKNOWN rather than null.
         */
        public static FeedViewType findValueByType(int type) {
            for (FeedViewType feedViewType : FeedViewType.values()) {
                if (feedViewType.getValue() == type) {
                    return feedViewType;
                }
            }
            return VIEW_TYPE_UNKNOWN;
        }

        /**
         * Counts every constant including VIEW_TYPE_UNKNOWN, which gives 21. The values run from 0
         * to 20, so each value is smaller than this count.
         */
        public static int getFeedViewTypeCount() {
            return FeedViewType.values().length;
        }
    }

    private static class InstanceHolder {
        private final static FeedItemViewManager INSTANCE = new FeedItemViewManager();
    }
}
