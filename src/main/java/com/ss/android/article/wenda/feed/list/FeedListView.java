/*
 * View contract for a feed list presenter: it adds calls to change an item's state, replace the
 * cell at a position, and refresh the hot bar entries.
 */
package com.ss.android.article.wenda.feed.list;

import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.oldhottalk.HotBarInfo;

import java.util.ArrayList;

public interface FeedListView extends ListMvpView {
    void updateItemState(int type, int group, boolean show);

    void updateFeedCell(int pos, FeedCell data, boolean bury);

    void updateHotBarList(ArrayList<HotBarInfo> hotBarInfoList);
}
