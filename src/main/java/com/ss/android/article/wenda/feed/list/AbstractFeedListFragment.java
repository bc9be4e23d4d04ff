/*
 * Keeps the items of a feed list in step with digg/bury, comment-count and repost events from the
 * message bus. The fragment registers on the bus in initViews and unregisters in onDestroy, so the
 * three handlers only run between those two calls. Each handler scans the adapter's items in order
 * for the first FeedCellItem whose id matches the event and changes its counts in place. If an
 * item was changed, it rebinds that one row and passes the same cell data to FeedCache.updateCell.
 */
package com.ss.android.article.wenda.feed.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.common.bus.event.CommentChangeEvent;
import com.ss.android.article.common.bus.event.DiggBuryEvent;
import com.ss.android.article.common.bus.event.RepostCommentEvent;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.feed.dynamic.FeedCache;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.view.FeedCellItem;
import com.ss.android.article.wenda.feed.view.FeedItemViewManager;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.feed.DynamicCell;

import java.util.List;

/**
 * Subclasses choose the presenter type P; adapter items that are not FeedCellItem are skipped by
 * every handler below.
 */
public abstract class AbstractFeedListFragment<P extends ListPresenter>
        extends BasePageListFragment<P>
{
    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // Registration comes after the base view setup, so handlers that read mAdapter get no
        // events before initViews has run.
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops events from patching items of a destroyed fragment; setting
        // the adapter to null lets the RecyclerView drop its link to the adapter.
        BusProvider.unregister(this);

        // 回收资源
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
    }

    @Subscriber
    private void onDiggBuryEvent(DiggBuryEvent event) {
        // Events that arrive while the fragment is finishing are dropped instead of being applied
        // to a list that is going away.
        if (isFinishing()) {
            return;
        }
        if (event == null) {
            return;
        }
        final List items = mAdapter.getItems();
        if(CollectionUtils.isEmpty(items)) {
            return;
        }
        // pos stays -1 unless a matching item was actually changed; -1 means no row refresh and no
        // cache write.
        int pos = -1;
        for (int i = 0, size = items.size(); i < size; i++) {
            if (!(items.get(i) instanceof FeedCellItem)) {
                continue;
            }
            FeedCellItem feedItem = (FeedCellItem) items.get(i);
            if (feedItem == null || feedItem.data == null) {
                continue;
            }
            // Cell type 271 keeps its state in dongtai_cell.dongtai and is matched on dongtai_id;
            // other cells are matched by answer id in the branch below.
            if (feedItem.data.cell_type == 271) {
                DynamicCell dynamicCell = feedItem.data.dongtai_cell;
                if (dynamicCell == null || dynamicCell.dongtai == null) {
                    continue;
                }
                if (!TextUtils.equals(event.mDataId, dynamicCell.dongtai.dongtai_id)) {
                    continue;
                }
                // With mSource 0 the match is found but left as it is and pos stays -1, so nothing
                // is redrawn; any other source copies the event's state onto the cell.
                if (event.mSource != 0) {
                    dynamicCell.dongtai.user_digg_count = event.mUserDiggCount;
                    dynamicCell.dongtai.anonymous_digg_count = event.mAnonymousDiggCount;
                    // The booleans are stored as ints: true becomes 1 and false becomes 0.
                    dynamicCell.dongtai.is_digg = event.mIsDigg ? 1 : 0;
                    dynamicCell.dongtai.is_buryed = event.mIsBury ? 1 : 0;

                    // For dongtai_type 1028 the nested answer holds its own copy of the digg
                    // state, so it gets the same flags; its digg_count takes only mUserDiggCount.
                    if(dynamicCell.dongtai.dongtai_type == 1028 && dynamicCell.dongtai.base != null && dynamicCell.dongtai.base.answer != null) {
                        dynamicCell.dongtai.base.answer.is_digg = event.mIsDigg ? 1 : 0;
                        dynamicCell.dongtai.base.answer.is_buryed = event.mIsBury ? 1 : 0;
                        dynamicCell.dongtai.base.answer.digg_count = event.mUserDiggCount;
                    }

                    pos = i;
                }
                // the search ends at the first matching item
                break;
            } else if(feedItem.data.displayType == FeedItemViewManager.FeedViewType.VIEW_TYPE_LIGHT_ANSWER.getValue()) {
                // Light-answer cells keep their state on the answer returned by
                // FeedCellUtils.getAnswer; a null answer skips the item and the scan goes on.
                final Answer answer = FeedCellUtils.getAnswer(feedItem.data);
                if(answer == null) {
                    continue;
                }

                if (!TextUtils.equals(answer.ansid, event.mDataId)) {
                    continue;
                }
                if (event.mSource != 0) {
                    answer.is_digg = event.mIsDigg ? 1 : 0;
                    answer.is_buryed = event.mIsBury ? 1 : 0;
                    answer.digg_count = event.mUserDiggCount;

                    pos = i;
                }
                // As with dynamic cells, the scan stops at the first id match, whether or not that
                // item was updated.
                break;
            }
        }
        if(pos != -1) {
            // Only the one changed row is rebound, and the cell at pos is cast back to
            // FeedCellItem to hand its data to the cache.
            mAdapter.notifyItemChanged(pos);
            FeedCache.updateCell(((FeedCellItem) items.get(pos)).data);
        }
    }

    @Subscriber
    private void onCommentChangeEvent(CommentChangeEvent event) {
        if (isFinishing()) {
            return;
        }
        if (event == null) {
            return;
        }
        final List items = mAdapter.getItems();
        if(CollectionUtils.isEmpty(items)) {
            return;
        }
        int pos = -1;
        for (int i = 0, size = items.size(); i < size; i++) {
            if (!(items.get(i) instanceof FeedCellItem)) {
                continue;
            }
            FeedCellItem feedItem = (FeedCellItem) items.get(i);
            if (feedItem == null || feedItem.data == null) {
                continue;
            }
            // Matching works as in the digg handler but with no source check. mCommentCount is an
            // absolute value: an event with count 12 sets the count to 12 whatever it was before.
            if(feedItem.data.cell_type == 271) {
                DynamicCell dynamicCell = feedItem.data.dongtai_cell;
                if (dynamicCell == null || dynamicCell.dongtai == null) {
                    continue;
                }
                if (!TextUtils.equals(event.mDataId, dynamicCell.dongtai.dongtai_id)) {
                    continue;
                }
                dynamicCell.dongtai.comment_count = event.mCommentCount;
                // For dynamic cells FeedCache.updateCell runs here and again after the loop, so
                // this cell reaches the cache twice.
                FeedCache.updateCell(feedItem.data);
                pos = i;
                break;
            } else if(feedItem.data.displayType == FeedItemViewManager.FeedViewType.VIEW_TYPE_LIGHT_ANSWER.getValue()) {
                final Answer answer = FeedCellUtils.getAnswer(feedItem.data);
                if(answer == null) {
                    continue;
                }

                if (!TextUtils.equals(answer.ansid, event.mDataId)) {
                    continue;
                }

                answer.comment_count = event.mCommentCount;
                pos = i;
                break;
            }
        }
        if(pos != -1) {
            mAdapter.notifyItemChanged(pos);
            FeedCache.updateCell(((FeedCellItem) items.get(pos)).data);
        }
    }

    /**
     * Delivered in ThreadMode.UI. Unlike the other handlers, it also returns when the view is not
     * valid or the event has no comment.
     */
    @Subscriber(mode = ThreadMode.UI)
    private void onRepostComment(RepostCommentEvent event) {
        if (isFinishing() || !isViewValid() || event == null || event.mComment == null) {
            return;
        }
        final List items = mAdapter.getItems();
        if(CollectionUtils.isEmpty(items)) {
            return;
        }
        int pos = -1;
        for (int i = 0, size = items.size(); i < size; i++) {
            if (!(items.get(i) instanceof FeedCellItem)) {
                continue;
            }
            FeedCellItem feedItem = (FeedCellItem) items.get(i);
            if (feedItem == null || feedItem.data == null) {
                continue;
            }
            if(feedItem.data.cell_type == 271) {
                DynamicCell dynamicCell = feedItem.data.dongtai_cell;
                if (dynamicCell == null || dynamicCell.dongtai == null) {
                    continue;
                }
                // Matched on mGroupId, not mDataId. A repost adds exactly one to the stored count,
                // so 7 becomes 8, and a duplicate event counts twice.
                if (!TextUtils.equals(event.mGroupId, dynamicCell.dongtai.dongtai_id)) {
                    continue;
                }
                dynamicCell.dongtai.comment_count += 1;
                pos = i;
                break;
            } else if(feedItem.data.displayType == FeedItemViewManager.FeedViewType.VIEW_TYPE_LIGHT_ANSWER.getValue()) {
                final Answer answer = FeedCellUtils.getAnswer(feedItem.data);
                if(answer == null) {
                    continue;
                }

                if (!TextUtils.equals(answer.ansid, event.mGroupId)) {
                    continue;
                }

                // Same increment for light answers: a second delivery of one event adds another 1.
                answer.comment_count += 1;
                pos = i;
                break;
            }
        }
        if(pos != -1) {
            mAdapter.notifyItemChanged(pos);
            FeedCache.updateCell(((FeedCellItem) items.get(pos)).data);
        }
    }
}
