/*
 * Pages through a cursor-based list. createCall sends min_cursor when isDataStale() is true and
 * max_cursor otherwise, and appendItems merges each response and advances the stored cursors that
 * the next call uses; onPrepare resets both cursors to 0.
 */
package com.ss.android.wenda.api.paging;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.paging2.CursorPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CursorPagedList<PAGE extends CursorPage<MODEL>, MODEL> extends PagedList<PAGE, MODEL> {
    private long minCursor;
    private long maxCursor;

    protected abstract Call<PAGE> buildRequest(Map<String, String> params);


    @Override
    protected final Call<PAGE> createCall() {
        Map<String, String> params = new HashMap<>();
        // Page size is fixed at 10.
        params.put("count", String.valueOf(10));
        if (isDataStale()) {
            params.put("min_cursor", String.valueOf(minCursor));
        } else {
            params.put("max_cursor", String.valueOf(maxCursor));
        }
        return buildRequest(params);
    }

    @Override
    public void onPrepare() {
        minCursor = 0;
        maxCursor = 0;
    }

    @Override
    protected boolean hasMorePage(PAGE response) {
        // && binds before ||, so a stale load of a non-empty list reports more pages whatever the
        // response says.
        return isDataStale() && !isListEmpty() || response.hasMore();
    }

    @Override
    protected void appendItems(PAGE response, List<MODEL> items) {
        if (response == null || items == null) {
            return;
        }
        // When more items remain after a stale load, the page replaces the list. Otherwise items
        // equal to incoming ones are removed and the page is inserted at the front.
        if (isDataStale()) {
            if (response.hasMore()) {
                items.clear();
                items.addAll(response.getItems());
            } else {
                for (MODEL item: response.getItems()) {
                    if (items.contains(item)) {
                        items.remove(item);
                    }
                }
                items.addAll(0, response.getItems());
            }
        } else {
            for (MODEL item: response.getItems()) {
                if (!items.contains(item)) {
                    items.add(item);
                }
            }
        }

        // Only positive cursors are stored, so a response that reports 0 keeps the earlier
        // position.
        if (isDataStale()) {
            if (response.getMinCursor() > 0) {
                minCursor = response.getMinCursor();
            }
            if (isListEmpty() || response.hasMore()) {
                if (response.getMaxCursor() > 0) {
                    maxCursor = response.getMaxCursor();
                }
            }
        } else {
            if (response.getMaxCursor() > 0) {
                maxCursor = response.getMaxCursor();
            }
        }
    }
}
