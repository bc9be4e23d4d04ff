/*
 * Cursor-paged API envelope that implements CursorPage by delegating to its data payload, so a
 * paging list can consume the response directly. Every accessor falls back to a default when data
 * is null.
 */
package com.ss.android.wenda.api.entity;

import android.os.Parcel;

import com.ss.android.wenda.api.paging2.CursorPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleCursorResponse<T extends CursorPage<MODEL>, MODEL> implements CursorPage<MODEL>, Serializable {
    public int err_no;
    public String err_tips;
    public T data;

    protected SimpleCursorResponse(Parcel in) {
        err_no = in.readInt();
        err_tips = in.readString();
    }

    public boolean isApiOk() {
        return err_no == 0;
    }

    @Override
    public int getErrorCode() {
        return err_no;
    }

    @Override
    public String getErrorTips() {
        return err_tips;
    }

    /**
     * With no data both cursors read 0, which CursorPagedList ignores because it only stores
     * positive cursors.
     */
    @Override
    public long getMinCursor() {
        return data == null ? 0 : data.getMinCursor();
    }

    @Override
    public long getMaxCursor() {
        return data == null ? 0 : data.getMaxCursor();
    }

    /**
     * Returns a new empty list rather than null when data is absent.
     */
    @Override
    public List<MODEL> getItems() {
        return data == null ? new ArrayList<MODEL>() : data.getItems();
    }

    @Override
    public boolean hasMore() {
        return data != null && data.hasMore();
    }
}
