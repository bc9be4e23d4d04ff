/*
 * Presents the digg message list: MsgListLoader with the "digg" key fetches cursor pages of
 * MsgCell, and createItems wraps each cell in a MsgCellItem that carries the ImpressionHost and a
 * callback redrawing one row. resetData clears the digg data held by MessageLogger, and getTips
 * reads the tips from the last loaded response.
 */
package com.ss.android.wenda.message.list;

import android.content.Context;

import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.PositionCallback;
import com.ss.android.wenda.api.entity.SimpleCursorResponse;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.api.entity.message.MsgCell;
import com.ss.android.wenda.api.entity.message.MsgListResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.message.ImpressionHost;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.message.MsgListLoader;
import com.ss.android.wenda.message.cell.MsgCellItem;

import java.util.ArrayList;
import java.util.List;

public class DiggMessagePresenter extends BaseMessagePresenter<SimpleCursorResponse<MsgListResponse, MsgCell>, MsgCell> {
    /**
     * Redraws just the reported position, and only while a view is attached.
     */
    private PositionCallback listener = new PositionCallback() {
        @Override
        public void onPosition(int position) {
            if (DiggMessagePresenter.this.hasMvpView()) {
                DiggMessagePresenter.this.getMvpView().onDataChanged(position, 1);
            }
        }
    };

    public DiggMessagePresenter(Context context, ImpressionHost source) {
        super(context, source);
    }

    @Override
    public void resetData() {
        super.resetData();
        MessageLogger.setDiggData(null);
    }

    @Override
    protected List<AdapterItem> createItems(boolean refresh, List<MsgCell> list) {
        List<AdapterItem> items = new ArrayList<>();
        // No aggregate or header rows are added here, so item positions match cell positions in
        // the page; an empty page yields an empty list.
        for (MsgCell cell : list) {
            items.add(new MsgCellItem(cell, listener, source));
        }
        return items;
    }

    @Override
    protected PageList<SimpleCursorResponse<MsgListResponse, MsgCell>, MsgCell> createPageModel() {
        return new MsgListLoader("digg");
    }

    @Override
    public Tips getTips() {
        // Null until a response with data has been loaded; the data is cast to MsgListResponse.
        if (pageModel != null) {
            SimpleCursorResponse response = pageModel.getData();
            if (response != null && response.data != null) {
                return ((MsgListResponse) response.data).tips;
            }
        }
        return null;
    }
}
