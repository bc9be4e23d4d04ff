/*
 * Presents the invited message list, paged by InvitedListLoader as SimpleListResponse pages of
 * MsgInvitedCell rather than the cursor pages the other message lists use. Each cell becomes a
 * MsgCellItem with the ImpressionHost and a callback that redraws one row while a view is
 * attached; resetData clears the invited data in MessageLogger, and getTips reads the tips from
 * the loaded response.
 */
package com.ss.android.wenda.message.list;

import android.content.Context;

import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.PositionCallback;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.api.entity.message.MsgInvitedCell;
import com.ss.android.wenda.api.entity.message.MsgInvitedListResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.message.ImpressionHost;
import com.ss.android.wenda.message.InvitedListLoader;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.message.cell.MsgCellItem;

import java.util.ArrayList;
import java.util.List;

public class InvitedMessagePresenter extends BaseMessagePresenter<SimpleListResponse<MsgInvitedListResponse, MsgInvitedCell>, MsgInvitedCell> {
    private PositionCallback listener = new PositionCallback() {
        @Override
        public void onPosition(int position) {
            if (InvitedMessagePresenter.this.hasMvpView()) {
                InvitedMessagePresenter.this.getMvpView().onDataChanged(position, 1);
            }
        }
    };

    public InvitedMessagePresenter(Context context, ImpressionHost source) {
        super(context, source);
    }

    @Override
    public void onDataLoaded(boolean firstPage, boolean fromCache) {
        super.onDataLoaded(firstPage, fromCache);
    }

    @Override
    public void resetData() {
        super.resetData();
        MessageLogger.setInvitedData(null);
    }

    @Override
    protected List<AdapterItem> createItems(boolean refresh, List<MsgInvitedCell> list) {
        List<AdapterItem> items = new ArrayList<>();
        // One item per cell with no header row, so an empty page gives an empty list.
        for (MsgInvitedCell cell : list) {
            items.add(new MsgCellItem(cell, listener, source));
        }
        return items;
    }

    @Override
    protected PageList<SimpleListResponse<MsgInvitedListResponse, MsgInvitedCell>, MsgInvitedCell> createPageModel() {
        return new InvitedListLoader();
    }

    @Override
    public Tips getTips() {
        // Null until a response with data exists; the data is cast to MsgInvitedListResponse.
        if (pageModel != null) {
            SimpleListResponse response = pageModel.getData();
            if (response != null && response.data != null) {
                return ((MsgInvitedListResponse) response.data).tips;
            }
        }
        return null;
    }
}
