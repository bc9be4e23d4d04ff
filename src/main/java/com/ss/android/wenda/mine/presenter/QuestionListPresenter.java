package com.ss.android.wenda.mine.presenter;

import android.content.Context;

import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.wenda.api.entity.mine.QuestionListResponse;
import com.ss.android.wenda.mine.feedlist.CursorListLoader;
import com.ss.android.wenda.mine.feedlist.QuestionListLoader;

/**
 * 个人提问列表Presenter
 *
 */
public class QuestionListPresenter extends MineFeedPresenter<QuestionListResponse> {

  public QuestionListPresenter(Context context, FeedVisibilityListener feedCellFactory) {
    super(context, feedCellFactory);
  }

  /**
   * The loader returned here becomes pageModel, which the base class casts to CursorListLoader to
   * drive paging.
   */
  @Override public CursorListLoader<QuestionListResponse> createModel() {
    return new QuestionListLoader();
  }
}
