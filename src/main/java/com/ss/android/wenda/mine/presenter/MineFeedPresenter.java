/*
 * Base presenter for the cursor-paged mine feed lists. createPageModel hands the page-model hook
 * over to each subclass's createModel. createItems wraps every FeedCell of a page in a
 * FeedCellItem, and all those items share one visibility listener. getCurrentPage reads a count
 * back from that same loader.
 */
package com.ss.android.wenda.mine.presenter;

import android.content.Context;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.feed.view.FeedCellItem;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.mine.feedlist.CursorListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的列表页
 *
 * @param <P> 数据返回类型
 */
public abstract class MineFeedPresenter<P>
    extends ListPresenter<ListMvpView, SimpleApiResponse<P>, FeedCell> {
  /**
   * Set once in the constructor and passed to every FeedCellItem built in createItems.
   */
  private FeedVisibilityListener feedCellFactory;

  public MineFeedPresenter(Context context, FeedVisibilityListener feedCellFactory) {
    super(context);
    this.feedCellFactory = feedCellFactory;
  }

  @Override
  protected List<AdapterItem> createItems(boolean isFirstPageData, List<FeedCell> data) {
    List<AdapterItem> answerItems = new ArrayList<>();
    // Null or empty data yields a new empty list, never null.
    if (CollectionUtils.isEmpty(data)) {
      return answerItems;
    }
    for (FeedCell answerEntity : data) {
      answerItems.add(new FeedCellItem(answerEntity, feedCellFactory));
    }
    return answerItems;
  }

  @Override protected PageList<SimpleApiResponse<P>, FeedCell> createPageModel() {
    return createModel();
  }

  public abstract CursorListLoader createModel();

  public int getCurrentPage() {
    // Casts pageModel to the CursorListLoader created by createModel and returns its getTotal
    // value.
    return ((CursorListLoader) pageModel).getTotal();
  }
}
