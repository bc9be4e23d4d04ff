/*
 * Drives the comment message list, loaded by MsgListLoader with the "comment" key. On a refresh,
 * createItems rebuilds the aggregate cells from the loaded response and places them above the
 * message cells, and updateItemDecoration then puts one divider after the last aggregate row.
 * Listeners for account changes and badge counts are added in onCreate and removed in onDestroy;
 * resumed, true between onResume and onStop, is what the badge listener reports as active. A
 * successful account refresh empties the page model and reloads it, and a fresh first page from
 * the network consumes one badge.
 */
package com.ss.android.wenda.message.list;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.article.common.helper.UpdateCounterHelper;
import com.ss.android.account.SpipeData;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.wenda.manager.MsgTabBadgeLoader;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.PositionCallback;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleCursorResponse;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.api.entity.message.AggregateCell;
import com.ss.android.wenda.api.entity.message.MsgCell;
import com.ss.android.wenda.api.entity.message.MsgListResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.message.ImpressionHost;
import com.ss.android.wenda.message.LoginLauncher;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.message.MsgItemDecoration;
import com.ss.android.wenda.message.MsgListLoader;
import com.ss.android.wenda.message.cell.AggregateCellItem;
import com.ss.android.wenda.message.cell.MsgCellItem;

import java.util.ArrayList;
import java.util.List;

public class CommentMessagePresenter extends BaseMessagePresenter<SimpleCursorResponse<MsgListResponse, MsgCell>, MsgCell>
        implements AccountRefreshListener {
    /**
     * Created lazily by updateItemDecoration and set back to null when no aggregate row is left.
     */
    private MsgItemDecoration decoration;
    private boolean resumed;
    /**
     * Index of the last aggregate row, or -1 when a refresh found an empty aggregate list; three
     * non-null aggregate cells give 2.
     */
    private int lastAggregateIndex = -1;
    /**
     * Rebuilt only when createItems runs with refresh true, but prepended to the items of every
     * createItems call.
     */
    private final List<AdapterItem> aggregateItems = new ArrayList<>();
    private UpdateCounterHelper.RefreshListener visibilityListener = new UpdateCounterHelper.RefreshListener() {
        @Override
        public void onRefresh(int count) {
            if (CommentMessagePresenter.this.hasMvpView()) {
                CommentMessagePresenter.this.getMvpView().onDataChanged(0, 4);
            }
        }

        @Override
        public boolean isActive() {
            return CommentMessagePresenter.this.resumed;
        }
    };
    private PositionCallback cellListener = new PositionCallback() {
        @Override
        public void onPosition(int position) {
            if (CommentMessagePresenter.this.hasMvpView()) {
                CommentMessagePresenter.this.getMvpView().onDataChanged(position, 1);
            }
        }
    };
    /**
     * Taken once when the presenter is built; onDataLoaded looks the helper up again from AppData.
     */
    private MsgTabBadgeLoader badgeLoader = AppData.inst().getQuestionHelper();

    public CommentMessagePresenter(Context context, ImpressionHost source) {
        super(context, source);
    }

    @Override
    public void onCreate(Bundle extras, Bundle savedInstanceState) {
        super.onCreate(extras, savedInstanceState);
        SpipeData.instance().addAccountRefreshListener(this);
        badgeLoader.addListener(visibilityListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // resumed is set before the refresh is requested, so visibilityListener already reports
        // itself active.
        badgeLoader.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpipeData.instance().removeAccountRefreshListener(this);
        badgeLoader.removeListener(visibilityListener);
    }

    @Override
    public void resetData() {
        super.resetData();
        MessageLogger.setCommentData(null);
    }

    @Override
    public void onDataLoaded(boolean firstPage, boolean fromCache) {
        super.onDataLoaded(firstPage, fromCache);
        // Only a first page from the network consumes a badge; cached first pages and later pages
        // leave the count alone.
        if (firstPage && !fromCache) {
            AppData.inst().getQuestionHelper().consumeBadge(1);
        }
    }

    @Override
    protected List<AdapterItem> createItems(boolean refresh, List<MsgCell> list) {
        List<AdapterItem> items = new ArrayList<>();
        if (refresh) {
            aggregateItems.clear();
            // The aggregate list comes from the whole response held by pageModel, not from the
            // page of cells passed in.
            SimpleCursorResponse response = pageModel.getData();
            if (response != null && response.data != null
                    && ((MsgListResponse) response.data).getAggregateMsgList() != null) {
                for (AggregateCell cell : ((MsgListResponse) response.data).getAggregateMsgList()) {
                    // Null entries are skipped, so lastAggregateIndex counts only rows that are
                    // actually added.
                    if (cell != null) {
                        aggregateItems.add(new AggregateCellItem(cell, cellListener));
                    }
                }
                lastAggregateIndex = aggregateItems.size() - 1;
            }
        }
        for (MsgCell cell : list) {
            items.add(new MsgCellItem(cell, cellListener, source));
        }
        // aggregate items are shown above the message list
        items.addAll(0, aggregateItems);
        return items;
    }

    public void updateItemDecoration() {
        if (lastAggregateIndex >= 0) {
            // Made once: while it exists, a later lastAggregateIndex does not move it.
            if (decoration == null) {
                decoration = new MsgItemDecoration(getContext(), 1);
                decoration.setDividerHeight(getContext().getResources().getDimensionPixelSize(R.dimen.msg_divide_height));
                decoration.setPosition(lastAggregateIndex);
                if (hasMvpView()) {
                    getMvpView().addItemDecoration(decoration, lastAggregateIndex);
                }
            }
        } else if (hasMvpView()) {
            // With no aggregate rows the divider is taken off and dropped, so a later refresh that
            // has aggregates builds a new one.
            getMvpView().removeItemDecoration(decoration);
            decoration = null;
        }
    }

    @Override
    protected PageList<SimpleCursorResponse<MsgListResponse, MsgCell>, MsgCell> createPageModel() {
        return new MsgListLoader("comment");
    }

    public void openLogin() {
        LoginLauncher.launchLogin(getContext(), "message");
    }

    @Override
    public void onAccountRefresh(boolean success, int error) {
        if (success) {
            if (pageModel != null) {
                // Every item is removed and the model is marked dirty and loaded again, so nothing
                // loaded before the account change is kept.
                pageModel.removeRange(0, pageModel.size());
                pageModel.markDirtyAndLoad(true);
            }
            if (hasMvpView()) {
                getMvpView().refresh(2);
            }
        }
    }

    @Override
    public Tips getTips() {
        // Returns null when there is no model, no response or no data yet; otherwise the tips of
        // the response cast to MsgListResponse.
        if (pageModel != null) {
            SimpleCursorResponse response = pageModel.getData();
            if (response != null && response.data != null) {
                return ((MsgListResponse) response.data).tips;
            }
        }
        return null;
    }

    public MsgListResponse getResponseData() {
        // Same null checks as getTips, returning the whole response body instead of its tips.
        return pageModel != null && pageModel.getData() != null ? pageModel.getData().data : null;
    }
}
