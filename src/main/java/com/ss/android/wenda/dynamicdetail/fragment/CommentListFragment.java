/*
 * Comment tab of the dynamic detail page. It builds a CommentListPresenter with this fragment as
 * its listener. After the shared argument parsing, it gives the presenter request params that fix
 * group_type at 2, tab_index at 0 and fold at 0 around the dynamic's id.
 */
package com.ss.android.wenda.dynamicdetail.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.presenter.CommentListPresenter;

public class CommentListFragment extends BaseCommentFragment {
    @NonNull
    @Override
    protected ListPresenter newPresenter(Context context, DynamicDetailListener callback) {
        return newCommentPresenter(context, callback);
    }

    @Override
    protected void initData() {
        super.initData();
        // Built after super.initData, so dongtaiId and apiParam are already read; api_param is
        // sent only when non-empty.
        ParamsMap params = new ParamsMap();
        params.put("group_id", dongtaiId);
        params.put("group_type", String.valueOf(2));
        params.put("tab_index", String.valueOf(0));
        params.put("fold", String.valueOf(0));
        if(!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        ((CommentListPresenter)getPresenter()).setParams(params);
    }

    @NonNull
    protected CommentListPresenter newCommentPresenter(Context context, DynamicDetailListener callback) {
        return new CommentListPresenter(context, callback);
    }
}
