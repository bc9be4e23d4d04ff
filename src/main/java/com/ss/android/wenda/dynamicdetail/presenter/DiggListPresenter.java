/*
 * Presenter for a list of users loaded by DiggListLoader. Each User becomes a DiggItemModel bound
 * to the listener, request params are forwarded to the loader, and two counts are read back from
 * it.
 */
package com.ss.android.wenda.dynamicdetail.presenter;

import android.content.Context;

import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.dynamicdetail.DiggData;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.adapter.DiggItemModel;
import com.ss.android.wenda.dynamicdetail.loader.DiggListLoader;

import java.util.ArrayList;
import java.util.List;

public class DiggListPresenter extends ListPresenter<ListMvpView, SimpleListResponse<DiggData, User>, User>{
    private DynamicDetailListener callback;

    public DiggListPresenter(Context context, DynamicDetailListener callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Has an effect only when the page model is a DiggListLoader; otherwise the params are not
     * stored anywhere.
     */
    public void setParams(String groupType, String apiParam){
        if(pageModel instanceof DiggListLoader){
            ((DiggListLoader)pageModel).setParams(groupType, apiParam);
        }
    }

    @Override
    protected List<AdapterItem> createItems(boolean isRefresh, List<User> data) {
        List<AdapterItem> items = new ArrayList<>();
        // One DiggItemModel per user, in order; a null data list would throw here.
        for (User re : data) {
            items.add(new DiggItemModel(re, callback));
        }
        return items;
    }


    @Override
    protected PageList<SimpleListResponse<DiggData, User>, User> createPageModel() {
        return new DiggListLoader();
    }

    /**
     * This count and the one below both fall back to 0 when the page model is not a
     * DiggListLoader.
     */
    public int getUserDiggCount(){
        return pageModel instanceof DiggListLoader? ((DiggListLoader)pageModel).getUserDiggCount():0;
    }

    /**
     * Returns the loader's anonymous digg count.
     */
    public int getTotalCount(){
        return pageModel instanceof DiggListLoader? ((DiggListLoader)pageModel).getAnonymousDiggCount():0;
    }
}
