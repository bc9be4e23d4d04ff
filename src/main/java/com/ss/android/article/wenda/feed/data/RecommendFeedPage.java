/*
 * Pages the recommend and follow feeds by behot_time, using two cursors, minBehotTime and
 * maxBehotTime. mergeData sets both cursors, and createCall and loadFromCache read them. When
 * isDataStale is true (pull-down refresh), the request asks for items newer than minBehotTime;
 * otherwise it asks for items older than maxBehotTime. Cells are also kept in a content-provider
 * table: loadFromCache reads up to CACHE_SIZE rows, onDataLoaded saves each response through
 * FeedCache, and a split refresh deletes older rows in the background. category is read from
 * params only in createCall, so every other method works with the category of the most recent
 * call.
 */
package com.ss.android.article.wenda.feed.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.google.gson.Gson;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.article.wenda.feed.db.FeedContract;
import com.ss.android.article.wenda.feed.dynamic.FeedCache;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.feed.view.FeedItemViewManager;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.FeedDataResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.PriorityTask;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐/关注 Feed 的分页数据,按 behot_time 分页,并将数据缓存到本地数据库
 */
public class RecommendFeedPage extends PageList<SimpleApiResponse<FeedDataResponse>, FeedCell> {

    private static final String TAG = "";
    private String category;
    private long minBehotTime;
    private long maxBehotTime;
    /**
     * Starts true. A split refresh sets it to false, and loadFromCache sets it from the size of
     * the cache page it read. Only shouldLoadCache reads it, so it decides whether the cache is
     * consulted, not whether the network has more.
     */
    private boolean hasMore = true;
    private FeedVisibilityListener listener;
    private static final Gson gson = new Gson();
    /**
     * Maximum number of rows one cache query returns. A cache page is also treated as full, and
     * more cache is assumed to exist, only when it reaches this count.
     */
    private static final int CACHE_SIZE = 12;


    public RecommendFeedPage(FeedVisibilityListener listener) {
        this.listener = listener;
    }

    public long getMinBehotTime() {
        return minBehotTime;
    }

    @Override
    protected Call<SimpleApiResponse<FeedDataResponse>> createCall() {
        WendaApi api = ApiServiceFactory.createService("", WendaApi.class);
        // A fresh map lets the puts below work when the caller has not set any params.
        if (params == null) {
            params = new ParamsMap();
        }
        category = params.get("category");
        // Only one bound is sent at a time. The opposite key is removed so a value left over from
        // the other direction is not sent along. After onPrepare both cursors are 0, so the first
        // request sends 0.
        if (isDataStale()) {
            params.put("min_behot_time", String.valueOf(minBehotTime));
            params.remove("max_behot_time");
        } else {
            params.put("max_behot_time", String.valueOf(maxBehotTime));
            params.remove("min_behot_time");
        }
        WendaMonitorHelper.markFeedRefreshStart();
        return api.sendCustomFeed("POST", "/wendaapp/v1/recommend/feed/",
                null, WendaApiCalls.toRequestBody(params));
    }

    /**
     * For load-more, the answer comes from the server's has_more; a response without data gives
     * false.
     */
    @Override
    protected boolean checkHasNextPage(SimpleApiResponse<FeedDataResponse> response) {
        // 下拉刷新一直返回true
        return isDataStale() || (response.data != null && response.data.has_more > 0);
    }

    @Override
    protected void mergeData(SimpleApiResponse<FeedDataResponse> response, List<FeedCell> cellList) {
        if (response == null || cellList == null || response.data == null
                || CollectionUtils.isEmpty(response.data.data)) {
            return;
        }

        // 返回的数据中包含了cellList中已存在的数据,删掉该数据
        if (TextUtils.equals("answer_follow", category)) {
            // Uses the response list's own iterator so cells can be removed while looping. Each
            // new cell is compared by cell_id against every cell already shown, and matches are
            // dropped before the display list is built.
            Iterator iterator = response.data.data.iterator();
            while (iterator.hasNext()) {
                FeedCell next = (FeedCell) iterator.next();
                for (FeedCell cell : cellList) {
                    if (cell.cell_id == next.cell_id) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        // 构建展示用的数据
        ArrayList<FeedCell> buildList = FeedCellUtils.buildDisplayList(response.data.data);
        // If nothing is left to show, the method returns here, so the cursors also keep their
        // previous values.
        if (CollectionUtils.isEmpty(buildList)) {
            return;
        }

        if (isDataStale()) { //下拉刷新
            if (response.data.has_more > 0 || (!TextUtils.equals("answer_follow", category)
                    && FeedCellUtils.isLoadMoreEnabled())) {  //分割刷新
                // Split refresh replaces the whole list. Cached rows older than the last new cell
                // are deleted off the UI path, so later cache reads cannot join old items onto the
                // new page. hasMore is then set to false, so shouldLoadCache stops reading the
                // cache.
                cellList.clear();
                cellList.addAll(buildList);
                final long fromBehotTime = buildList.get(buildList.size() - 1).behot_time;
                executeTask(new PriorityTask() {
                    @Override
                    public void runTask() {
                        //根据返回的最后一条behot_time删除本地更早的缓存
                        clearCache(fromBehotTime);
                    }

                });
                hasMore = false;
            } else { //首页下拉刷新,不能直接进行分割刷新
                // Emptiness is checked before the insert, because afterwards the list always has
                // items.
                boolean isEmpty = CollectionUtils.isEmpty(cellList);
                boolean success = cellList.addAll(0, buildList);
                //原列表为空时,数据全是新的,不用分割
                if (!isEmpty && success) {
                    FeedCell cell = new FeedCell();
                    // position is the number of new cells, which is also the index just after
                    // them. For 12 new cells added ahead of 20 old ones, position is 12 and total
                    // is 32.
                    int position = buildList.size();
                    int total = cellList.size();
                    //新数据超过9条,需要显示上次阅读
                    if (position > 9) {
                        // With more than 9 new cells, a last-read marker goes at position. The
                        // scan then turns the first older last-read marker into a divider, so only
                        // one marker remains. total was taken before the marker was added, so the
                        // scan and its next-neighbour check use the earlier size.
                        cell.displayType = FeedItemViewManager.FeedViewType.VIEW_TYPE_LAST_READ.getValue();
                        //首先在新数据后加入阅读至这里
                        cellList.add(position, cell);
                        //然后将之后第一个VIEW_TYPE_LAST_READ替换为分隔线
                        for (int i = position + 1; i < total; i++) {
                            if (cellList.get(i).displayType == FeedItemViewManager.FeedViewType.VIEW_TYPE_LAST_READ.getValue()) {
                                boolean prevNeedsCard = i > 0 && FeedCellUtils.needsCardDivider(cellList.get(i - 1));
                                boolean nextNeedsCard = (i < total - 1) && FeedCellUtils.needsCardDivider(cellList.get(i + 1));
                                // A card divider is chosen if either neighbour needs one;
                                // otherwise a plain divider is used.
                                if (prevNeedsCard || nextNeedsCard) {
                                    cellList.get(i).displayType = FeedItemViewManager.FeedViewType.VIEW_TYPE_DIVIDER_CARD.getValue();
                                } else {
                                    cellList.get(i).displayType = FeedItemViewManager.FeedViewType.VIEW_TYPE_DIVIDER.getValue();
                                }
                                break;
                            }
                        }
                        // 新增数据不超过9条，直接显示分隔线
                    } else if (cellList.size() > position && !FeedCellUtils.isDividerViewType(cellList.get(position).displayType)) {
                        boolean needsCard = FeedCellUtils.needsCardDivider(cellList.get(position - 1)) || FeedCellUtils.needsCardDivider(cellList.get(position));
                        if (needsCard) {
                            cell.displayType = FeedItemViewManager.FeedViewType.VIEW_TYPE_DIVIDER_CARD.getValue();
                        } else {
                            cell.displayType = FeedItemViewManager.FeedViewType.VIEW_TYPE_DIVIDER.getValue();
                        }
                        cellList.add(position, cell);
                    }
                }
            }
        } else { //上拉加载更多
            FeedCell divider = new FeedCell();
            int size = cellList.size();
            // needsDivider is true when the last item already is a divider, and then no divider is
            // added. On an empty list both checks are false, so a divider is still placed before
            // the first page.
            boolean lastCard = size > 0 && FeedCellUtils.needsCardDivider(cellList.get(size - 1));
            // 列表最后一项已是分隔线时不再添加分隔线
            boolean needsDivider = size > 0 && FeedCellUtils.isDividerViewType(cellList.get(size - 1).displayType);
            if (!needsDivider) {
                boolean firstCard = FeedCellUtils.needsCardDivider(buildList.get(0));
                if (lastCard || firstCard) {
                    divider.displayType = FeedItemViewManager.FeedViewType.VIEW_TYPE_DIVIDER_CARD.getValue();
                } else {
                    divider.displayType = FeedItemViewManager.FeedViewType.VIEW_TYPE_DIVIDER.getValue();
                }
                cellList.add(divider);
            }
            cellList.addAll(buildList);
        }
        // minBehotTime comes from the first shown cell and maxBehotTime from the last, so the next
        // refresh or load-more continues from the edges of the list. An empty list resets both
        // cursors to 0.
        if (!cellList.isEmpty()) {
            minBehotTime = cellList.get(0).behot_time;
            FeedCell lastElement = cellList.get(cellList.size() - 1);
            if (StringUtils.equal(category, "answer_follow") && lastElement.dongtai_cell != null && lastElement.dongtai_cell.together_cell != null && !CollectionUtils.isEmpty(lastElement.dongtai_cell.together_cell.cell_list)) {
                // 关注Tab取聚合卡片中最后一条的behot_time
                maxBehotTime = lastElement.dongtai_cell.together_cell.cell_list.get(lastElement.dongtai_cell.together_cell.cell_list.size() - 1).behot_time;
            } else {
                maxBehotTime = lastElement.behot_time;
            }
        } else {
            minBehotTime = 0;
            maxBehotTime = 0;
        }
    }

    @Override
    public void onPrepare() {
        //获取第一页数据,minBehotTime为0
        minBehotTime = 0;
        maxBehotTime = 0;
    }

    @Override
    protected boolean shouldLoadCache() {
        // The question_and_answer category never reads the cache. When load-more is enabled on
        // tabs other than follow, load-more goes straight to the network; otherwise the cache is
        // read while hasMore holds.
        if (TextUtils.equals("question_and_answer", category)) {
            return false;
        }
        if (!isDataStale() && !TextUtils.equals("answer_follow", category)
                && FeedCellUtils.isLoadMoreEnabled()) {
            return false;
        }
        return hasMore;
    }

    @Override
    protected boolean shouldRefreshAfterCache() {
        return FeedCellUtils.isRefreshDue(category);
    }

    @Override
    protected SimpleApiResponse<FeedDataResponse> loadFromCache(Call<SimpleApiResponse<FeedDataResponse>> call) throws Exception {
        // A refresh reads the category's newest rows, and load-more reads only rows strictly older
        // than maxBehotTime. Rows come back newest first, at most CACHE_SIZE of them, and the call
        // argument is not used.
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("category=?");
        String[] selection = new String[]{category};
        if (!isDataStale()) {
            whereClause.append(" AND ").append("behot_time  <?");
            selection = new String[]{category, String.valueOf(maxBehotTime)};
        }
        Cursor cursor = NewMediaApplication.getInst().getContentResolver().
                query(FeedContract.FeedColumns.CONTENT_URI, new String[]{"content", "read_time"},
                        whereClause.toString(), selection, "behot_time DESC LIMIT " + CACHE_SIZE);

        if ((cursor != null) && cursor.moveToFirst()) {

            ArrayList<FeedCell> cellList = new ArrayList<>(cursor.getCount());
            try {
                do {
                    String content = cursor.getString(0);
                    // Each row holds a FeedCell as JSON in column 0 and its read time in column 1.
                    // If any row fails to parse, the whole page is dropped and null is returned.
                    FeedCell cell = gson.fromJson(content, FeedCell.class);
                    cell.readTimeStamp = cursor.getLong(1);
                    cellList.add(cell);
                } while (cursor.moveToNext());
            } catch (Exception e) {
                Logger.e(TAG, "loadFromCache: failed");
                if (Logger.debug()) {
                    e.printStackTrace();
                }
                return null;
            } finally {
                cursor.close();
            }
            if (!CollectionUtils.isEmpty(cellList)) {
                SimpleApiResponse<FeedDataResponse> response = new SimpleApiResponse<>();
                FeedDataResponse feedDataResponse = new FeedDataResponse();
                feedDataResponse.data = cellList;
                // 7 rows gives hasMore false, so the next load-more skips the cache. has_more is
                // forced to 1 so a cached page still counts as having a next page.
                hasMore = cellList.size() >= CACHE_SIZE;
                feedDataResponse.has_more = 1;
                response.data = feedDataResponse;
                Logger.i(TAG, "loadFromCache:" + cellList.size());
                return response;
            }
        }
        // Closes a cursor that was returned but had no rows; the do loop's finally block already
        // closed cursors that had rows.
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    @Override
    protected boolean shouldPrefetch() {
        // Prefetch is off only for load-more on a non-follow tab with load-more enabled, which is
        // the same case where shouldLoadCache skips the cache.
        return isDataStale() || TextUtils.equals("answer_follow", category)
                || !FeedCellUtils.isLoadMoreEnabled();
    }

    @Override
    protected void onDataLoaded(SimpleApiResponse<FeedDataResponse> response) {
        if (response == null || response.data == null || CollectionUtils.isEmpty(response.data.data)) {
            return;
        }
        // Saves the raw response cells, not the display list, so inserted divider and marker cells
        // never reach the cache.
        FeedCache.saveFeeds(response.data.data, category);
    }

    /**
     * 删除该分类中behot_time早于fromBehotTime的缓存
     */
    private void clearCache(long fromBehotTime) {

        // Removes this category's rows with behot_time strictly below the bound. Any failure is
        // swallowed, and the log line is written either way.
        try {
            NewMediaApplication.getInst().getContentResolver().
                    delete(FeedContract.FeedColumns.CONTENT_URI, "category=? AND behot_time<?", new String[]{category, String.valueOf(fromBehotTime)});
        } catch (Throwable e) {
            if (Logger.debug()) e.printStackTrace();
        }
        Logger.i(TAG, "clearCache：" + category);
    }

}
