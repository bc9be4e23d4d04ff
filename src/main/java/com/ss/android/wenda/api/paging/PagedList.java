/*
 * Routes PageList's checkHasNextPage and mergeData hooks to hasMorePage and appendItems, which
 * subclasses can override. By default these trust the response's more flag and append its items.
 */
package com.ss.android.wenda.api.paging;

import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.paging2.Page;

import java.util.List;

public abstract class PagedList<PAGE extends Page<MODEL>, MODEL> extends PageList<PAGE, MODEL> {

    @Override
    protected boolean checkHasNextPage(PAGE response) {
        return hasMorePage(response);
    }

    @Override
    protected void mergeData(PAGE response, List<MODEL> items) {
        appendItems(response, items);
    }

    protected boolean hasMorePage(PAGE response) {
        return response.hasMore();
    }

    /**
     * A stale state clears the list first, so the page replaces the list instead of extending it.
     */
    protected void appendItems(PAGE response, List<MODEL> items) {
        if (isDataStale()) {
            items.clear();
        }
        items.addAll(response.getItems());
    }
}
