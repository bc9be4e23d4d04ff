/*
 * Loads a paged list of comment users for one comment and turns each into a row. onCreate sends
 * the comment_id argument with source 5 as the request params, ReplyListPage supplies the pages,
 * and createItems wraps each non-null CommentUser in a CommentDiggAdapter that shares this
 * presenter's single view pool. When loading ends with no further pages, the view's footer is
 * updated.
 */
package com.ss.android.comment.detail.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ss.android.action.comment.model.CommentUser;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.comment.CardViewPool;
import com.ss.android.comment.ReplyListPage;
import com.ss.android.comment.model.CommentListResponse2;
import com.ss.android.comment.detail.view.CommentListView;
import com.ss.android.comment.digg.CommentDiggAdapter;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论点赞列表
 */
public class CommentListPresenter extends ListPresenter<CommentListView, CommentListResponse2, CommentUser> {
    private String commentId;

    /**
     * A single pool shared by every CommentDiggAdapter created here and exposed to the view
     * through getViewPool.
     */
    private CardViewPool<View> viewPool = new CardViewPool<>();

    public CardViewPool<View> getViewPool() {
        return viewPool;
    }

    public CommentListPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedState) {
        super.onCreate(arguments, savedState);
        if (arguments != null) {
            commentId = arguments.getString("comment_id");
        }
        ParamsMap map = new ParamsMap();
        map.put("comment_id", commentId);
        map.put("source", String.valueOf(5));
        setParams(map);
    }

    @Override
    public void onLoadFinished(boolean loadMore, boolean fromCache) {
        super.onLoadFinished(loadMore, fromCache);
        // Runs only once the last page is reached and the page model is a ReplyListPage, passing
        // hasMore (false at this point) and that page's requestNetwork flag to the footer.
        if (!getPageModel().hasMore() && getPageModel() instanceof ReplyListPage) {
            getMvpView().updateFooter(getPageModel().hasMore(), ((ReplyListPage) getPageModel()).requestNetwork());
        }
    }

    @Override
    protected List<AdapterItem> createItems(boolean isRefresh, List<CommentUser> datas) {
        List<AdapterItem> items = new ArrayList<>();
        for (CommentUser data : datas) {
            // Null users are skipped, so a page can yield fewer rows than it has entries.
            if (data == null) {
                continue;
            }
            AdapterItem item = new CommentDiggAdapter(data, viewPool);
            items.add(item);
        }
        return items;
    }

    @Override
    protected PageList<CommentListResponse2, CommentUser> createPageModel() {
        return new ReplyListPage();
    }
}
