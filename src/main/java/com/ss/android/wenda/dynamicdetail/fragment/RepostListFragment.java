/*
 * Repost tab of the dynamic detail page, built on the comment fragment. It uses a
 * ReplyCommentPresenter and requests the dynamic's id with repost set to 1.
 */
package com.ss.android.wenda.dynamicdetail.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.presenter.ReplyCommentPresenter;

public class RepostListFragment extends BaseCommentFragment {
    @NonNull
    @Override
    protected ListPresenter newPresenter(Context context, DynamicDetailListener callback) {
        return newRepostPresenter(context, callback);
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after super.initData so that dongtaiId and apiParam are filled; api_param is left
        // out when empty.
        ParamsMap params = new ParamsMap();
        params.put("id", dongtaiId);
        params.put("repost", String.valueOf(1));
        if(!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        ((ReplyCommentPresenter)getPresenter()).setParams(params);
    }

    @NonNull
    protected ReplyCommentPresenter newRepostPresenter(Context context, DynamicDetailListener callback) {
        return new ReplyCommentPresenter(context, callback);
    }
}
