/*
 * Supplies a DynamicListLoader as the page model for the shared mine-list presenter. That base
 * class does the loading, paging and conversion of feed cells into list items, and nothing else is
 * overridden.
 */
package com.ss.android.wenda.mine.presenter;

import android.content.Context;

import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.wenda.api.entity.mine.DynamicListResponse;
import com.ss.android.wenda.mine.feedlist.CursorListLoader;
import com.ss.android.wenda.mine.feedlist.DynamicListLoader;

/**
 * 个人动态列表页面
 */
public class DynamicListPresenter extends MineFeedPresenter<DynamicListResponse> {

  public DynamicListPresenter(Context context, FeedVisibilityListener feedCellFactory) {
    super(context, feedCellFactory);
  }

  @Override public CursorListLoader<DynamicListResponse> createModel() {
    return new DynamicListLoader();
  }
}
