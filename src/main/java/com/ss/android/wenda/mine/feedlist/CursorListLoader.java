/*
 * Base for cursor-paged profile feed lists on top of PageList. createCall puts the current cursor,
 * or "0" when the data is stale, into the params and hands them to the subclass's fetchPage.
 * checkHasNextPage and mergeData then read that same response back. Each non-empty page advances
 * cursor and total from the response and appends its cells. A stale reload clears the list first.
 */
package com.ss.android.wenda.mine.feedlist;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.wenda.api.entity.BaseCursorResponse;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CursorListLoader<P extends BaseCursorResponse> extends PageList {
    protected int total;
    protected long cursor;

    public int getTotal() {
        return total;
    }

    /**
     * The response is cast without a check, so it must be the SimpleApiResponse returned by the
     * call that createCall built.
     */
    @Override
    protected boolean checkHasNextPage(Object response) {
        return hasMore((SimpleApiResponse<P>) response);
    }

    @Override
    protected void mergeData(Object response, List list) {
        loadPage((SimpleApiResponse<P>) response, list);
    }

    @Override
    protected Call<SimpleApiResponse<P>> createCall() {
        if (params == null) {
            params = new ParamsMap();
        }
        // a stale list is reloaded from the first page
        params.put("cursor", isDataStale() ? "0" : String.valueOf(cursor));
        WendaApi api = ApiServiceFactory.createService("", WendaApi.class);
        // If the service cannot be created, null is returned and no request is made.
        if (api != null) {
            return fetchPage(api, params);
        }
        return null;
    }

    protected boolean hasMore(SimpleApiResponse<P> response) {
        // Any hasMore above zero means another page exists; a null response or null data means
        // none.
        return response != null && response.data != null && response.data.hasMore > 0;
    }

    protected void loadPage(SimpleApiResponse<P> response, List<FeedCell> resultList) {
        if (response == null || resultList == null) {
            return;
        }

        if (response.data == null) {
            return;
        }

        // The clear comes before the empty check, so a stale reload that returns no items leaves
        // the list empty.
        if (isDataStale()) {
            resultList.clear();
        }

        ArrayList<FeedCell> list = onDataLoaded(response.data);

        // An empty page returns before cursor and total change, so the next request sends the same
        // cursor again.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        resultList.addAll(FeedCellUtils.buildDisplayListWithDividers(list, false));
        cursor = response.data.cursor;
        total = response.data.total;
    }

    protected abstract Call<SimpleApiResponse<P>> fetchPage(WendaApi api, Map<String, String> params);

    protected abstract ArrayList<FeedCell> onDataLoaded(P data);
}
