/*
 * One page of results: its items, whether more exist, and error details through ErrorInfo.
 */
package com.ss.android.wenda.api.paging2;

import com.ss.android.wenda.api.entity.ErrorInfo;

import java.util.List;

public interface Page<MODEL> extends ErrorInfo {
    List<MODEL> getItems();
    boolean hasMore();
}
