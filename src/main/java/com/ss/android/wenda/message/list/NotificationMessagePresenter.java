/*
 * Presents the notification list loaded by NotificationListLoader. On each refresh createItems
 * decides whether a login prompt row leads the list and records its index in headerIndex, which
 * updateItemDecoration then uses to add or remove a divider under that row. The presenter listens
 * for account refreshes between onCreate and onDestroy and, on success, only asks the view to
 * refresh. Notification cells are shown with no line limit.
 */
package com.ss.android.wenda.message.list;

import android.content.Context;
import android.os.Bundle;

import com.ss.android.account.SpipeData;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.PositionCallback;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleCursorResponse;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.api.entity.message.NotificationCell;
import com.ss.android.wenda.api.entity.message.NotificationListResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.message.ImpressionHost;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.message.MsgItemDecoration;
import com.ss.android.wenda.message.NotificationListLoader;
import com.ss.android.wenda.message.cell.MsgCellItem;
import com.ss.android.wenda.message.cell.NoLoginCellItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationMessagePresenter extends BaseMessagePresenter<SimpleCursorResponse<NotificationListResponse, NotificationCell>, NotificationCell>
        implements AccountRefreshListener {
    private MsgItemDecoration decoration;
    /**
     * 0 while the login prompt row is shown, -1 otherwise; set only when createItems runs with
     * refresh true.
     */
    private int headerIndex = -1;
    private PositionCallback cellListener = new PositionCallback() {
        @Override
        public void onPosition(int position) {
            if (NotificationMessagePresenter.this.hasMvpView()) {
                NotificationMessagePresenter.this.getMvpView().onDataChanged(position, 1);
            }
        }
    };

    public NotificationMessagePresenter(Context context, ImpressionHost source) {
        super(context, source);
    }

    @Override
    public void onCreate(Bundle extras, Bundle savedInstanceState) {
        super.onCreate(extras, savedInstanceState);
        SpipeData.instance().addAccountRefreshListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SpipeData.instance().removeAccountRefreshListener(this);
    }

    @Override
    public void resetData() {
        super.resetData();
        MessageLogger.setNotificationData(null);
    }

    @Override
    protected List<AdapterItem> createItems(boolean refresh, List<NotificationCell> list) {
        List<AdapterItem> items = new ArrayList<>();
        // a login prompt heads the list while logged out
        if (refresh && !SpipeData.instance().isLogin()) {
            items.add(new NoLoginCellItem());
            headerIndex = 0;
        } else if (refresh && SpipeData.instance().isLogin()) {
            headerIndex = -1;
        }
        for (NotificationCell cell : list) {
            MsgCellItem item = new MsgCellItem(cell, cellListener, source);
            // Lifts the line limit so the full notification text is shown.
            item.setMaxLines(Integer.MAX_VALUE);
            items.add(item);
        }
        return items;
    }

    @Override
    protected PageList<SimpleCursorResponse<NotificationListResponse, NotificationCell>, NotificationCell> createPageModel() {
        return new NotificationListLoader();
    }

    public void updateItemDecoration() {
        if (headerIndex >= 0) {
            // Built once; since headerIndex is only ever 0 or -1, the divider always sits at the
            // first row.
            if (decoration == null) {
                decoration = new MsgItemDecoration(getContext(), 1);
                decoration.setDividerHeight(getContext().getResources().getDimensionPixelSize(R.dimen.msg_divide_height));
                decoration.setPosition(headerIndex);
                if (hasMvpView()) {
                    getMvpView().addItemDecoration(decoration, headerIndex);
                }
            }
        } else if (hasMvpView()) {
            // After logging in the divider is removed and cleared, so logging out again builds a
            // new one.
            getMvpView().removeItemDecoration(decoration);
            decoration = null;
        }
    }

    @Override
    public void onAccountRefresh(boolean success, int error) {
        // Only the view is asked to refresh. Unlike the comment list, pageModel is not reset here.
        if (success && hasMvpView()) {
            getMvpView().refresh(2);
        }
    }

    @Override
    public Tips getTips() {
        // Null until a response with data has loaded; the data is cast to
        // NotificationListResponse.
        if (pageModel != null) {
            SimpleCursorResponse response = pageModel.getData();
            if (response != null && response.data != null) {
                return ((NotificationListResponse) response.data).tips;
            }
        }
        return null;
    }
}
