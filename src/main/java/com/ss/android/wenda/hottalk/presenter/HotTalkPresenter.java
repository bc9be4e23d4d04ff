/*
 * Gives the hot-talk list its page source (HotTalkListApi) and turns each loaded HotTalk into a
 * HotTalkItemAdapter row. The response's HotTalkBrow wrapper is exposed separately so the fragment
 * can fill its header.
 */
package com.ss.android.wenda.hottalk.presenter;

import android.content.Context;

import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.feed.list.FeedContext;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.hottalk.HotTalk;
import com.ss.android.wenda.api.entity.hottalk.HotTalkBrow;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.hottalk.HotTalkListApi;
import com.ss.android.wenda.hottalk.view.HotTalkItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotTalkPresenter extends ListPresenter<ListMvpView, SimpleApiResponse<HotTalkBrow>, HotTalk> {

    /**
     * Passed unchanged to every created item; the items check it for null before use.
     */
    private FeedContext itemListener;

    public HotTalkPresenter(Context context, FeedContext itemListener) {
        super(context);
        this.itemListener = itemListener;
    }

    @Override
    protected List<AdapterItem> createItems(boolean isRefresh, List<HotTalk> dataList) {
        List<AdapterItem> items = new ArrayList<>();
        // isRefresh is not used. Each call maps the given list in order, one row per HotTalk, and
        // an empty list gives an empty result.
        for (HotTalk data: dataList) {
            items.add(new HotTalkItemAdapter(data, itemListener));
        }

        return items;
    }

    @Override
    protected PageList<SimpleApiResponse<HotTalkBrow>, HotTalk> createPageModel() {
        return new HotTalkListApi();
    }

    public HotTalkBrow getHotTalkBrow() {
        // Returns null until the page model holds a response; otherwise it returns the data of the
        // latest response, which may itself be null.
        return pageModel.getData() == null ? null : pageModel.getData().data;
    }
}
