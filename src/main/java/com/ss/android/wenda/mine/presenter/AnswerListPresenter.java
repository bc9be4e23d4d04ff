/*
 * Feeds the shared mine-list presenter an AnswerListLoader, so paging and turning feed cells into
 * list items come from the base class. The only extra here is reloading from that loader's cache.
 */
package com.ss.android.wenda.mine.presenter;

import android.content.Context;

import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.wenda.api.entity.mine.AnswerListResponse;
import com.ss.android.wenda.mine.feedlist.AnswerListLoader;
import com.ss.android.wenda.mine.feedlist.CursorListLoader;

/**
 * 个人回答列表Presenter
 *
 */
public class AnswerListPresenter extends MineFeedPresenter<AnswerListResponse> {

  public AnswerListPresenter(Context context, FeedVisibilityListener feedCellFactory) {
    super(context, feedCellFactory);
  }

  @Override public CursorListLoader<AnswerListResponse> createModel() {
    return new AnswerListLoader();
  }

  /**
   * Casts pageModel to the AnswerListLoader that createModel returned and asks it for its cached
   * data.
   */
  public void reloadAnswers() {
    ((AnswerListLoader) pageModel).requestCache();
  }
}
