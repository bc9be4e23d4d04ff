/*
 * Presenter for the reposts of a dynamic. RepostListLoader pages PostDetailForwardResponse data
 * into Repost entries, each of which is wrapped in a DynamicForwardAdapter item bound to the
 * listener. getCount reads the loader's total.
 */
package com.ss.android.wenda.dynamicdetail.presenter;

import android.content.Context;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.dynamicdetail.PostDetailForwardResponse;
import com.ss.android.wenda.api.entity.repost.Repost;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.loader.RepostListLoader;
import com.ss.android.wenda.dynamicdetail.view.item.DynamicForwardAdapter;

import java.util.ArrayList;
import java.util.List;

public class RepostListPresenter extends ListPresenter<ListMvpView, PostDetailForwardResponse, Repost> {
    private DynamicDetailListener callback;

    public RepostListPresenter(Context context, DynamicDetailListener callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected List<AdapterItem> createItems(boolean isRefresh, List<Repost> data) {
        List<AdapterItem> items = new ArrayList<>();
        // A null or empty page yields an empty item list.
        if (CollectionUtils.isEmpty(data)){
            return items;
        }
        // Items keep the loader's order, one per repost.
        for (Repost re : data) {
            items.add(new DynamicForwardAdapter(re, callback));
        }
        return items;
    }


    @Override
    protected PageList<PostDetailForwardResponse, Repost> createPageModel() {
        return new RepostListLoader();
    }

    public int getCount() {
        // Casts pageModel directly, so it must be the RepostListLoader from createPageModel.
        return ((RepostListLoader)pageModel).getTotalNumber();
    }
}
