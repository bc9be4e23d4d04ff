/*
 * Non-cursor counterpart of SimpleCursorResponse: it implements Page by delegating items and the
 * more flag to data.
 */
package com.ss.android.wenda.api.entity;

import android.os.Parcel;

import com.ss.android.wenda.api.paging2.Page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleListResponse<T extends Page<MODEL>, MODEL> implements Page<MODEL>, Serializable {
    public int err_no;
    public String err_tips;
    public T data;

    protected SimpleListResponse(Parcel in) {
        err_no = in.readInt();
        err_tips = in.readString();
    }

    /**
     * err_no 0 is the only success value.
     */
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
     * A missing payload yields a new empty list and hasMore false, so callers never receive null.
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
