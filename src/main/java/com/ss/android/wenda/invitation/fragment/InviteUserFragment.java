/*
 * Shows the list of users who can be invited to answer a question. initData reads the question id,
 * the API parameters and a JSON extra from the arguments, adds an entry source to the parameters,
 * and passes all of it with a Retrofit callback to the presenter before asking it to load. The
 * presenter sends rows back through setData and refreshes single rows through onDataChanged. The
 * fragment only manages views: a loading view with retry states, a title bar and a vertical
 * RecyclerView.
 */
package com.ss.android.wenda.invitation.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.R;
import com.ss.android.article.wenda.widget.LoadingView;
import com.ss.android.wenda.api.entity.Invitation.InviteUserResponse;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.invitation.presenter.InviteUserPresenter;
import com.ss.android.wenda.invitation.view.InviteUserItem;
import com.ss.android.wenda.invitation.view.InviteUserView;

import java.util.List;

public class InviteUserFragment extends com.bytedance.article.base.mvp.AbsMvpFragment<InviteUserPresenter> implements InviteUserView {
    protected com.ss.android.article.wenda.list.adapter.RecyclerListAdapter<InviteUserItem> mAdapter;
    /**
     * Starts as the api_param argument; initData then replaces it with the value returned by
     * addSourceParam, and that value is what the presenter gets.
     */
    protected String mApiParams;
    protected LoadingView mLoadingView;
    protected String mQid;
    protected RecyclerView mRecyclerView;
    protected SSTitleBar mTitleBar;
    /**
     * Built when the field is initialized, holding a reference to this fragment, and handed to the
     * presenter in initData so network responses reach this view.
     */
    private retrofit2.Callback<SimpleApiResponse<InviteUserResponse>> mInviteUserCallback = new InviteUserResponseCallback(this);
    private String mGdExtJson;

    @Override
    @NonNull
    protected InviteUserPresenter createPresenter(Context context) {
        return new InviteUserPresenter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.invite_user_fragment;
    }

    @Override
    protected void bindViews(View view) {
        this.mLoadingView = (LoadingView) view.findViewById(R.id.loading);
        this.mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);
        this.mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        // With no arguments, the id, parameters and JSON extra stay null, and the presenter is
        // still initialized with those nulls.
        if (getArguments() != null) {
            this.mApiParams = getArguments().getString("api_param");
            this.mQid = getArguments().getString("question_id");
            this.mGdExtJson = getArguments().getString("gd_ext_json");
            // The entry source in the JSON extra takes priority. For example, a gd_ext_json of
            // {"enter_from":"a"} gives "a". If that key is missing or empty, the plain enter_from
            // argument is used instead.
            String enterFrom = com.ss.android.common.util.json.JsonUtil.optString(this.mGdExtJson, "enter_from");
            if (TextUtils.isEmpty(enterFrom)) {
                enterFrom = getArguments().getString("enter_from");
            }
            // The returned string replaces mApiParams, so the source and the literal "question"
            // are carried in every request the presenter makes.
            this.mApiParams = com.ss.android.wenda.JsonParamUtils.addSourceParam(this.mApiParams, enterFrom, "question");
        }
        // The presenter must be initialized here, before doRefresh at the end of this method calls
        // loadData.
        getPresenter().init(this.mQid, this.mApiParams, this.mGdExtJson, this.mInviteUserCallback);
        this.mAdapter = new com.ss.android.article.wenda.list.adapter.RecyclerListAdapter<>();
        // Relies on bindViews having set mRecyclerView already; a null here would throw.
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.mRecyclerView.setAdapter(this.mAdapter);
        doRefresh();
    }

    /**
     * Shows the loading state first, so the wait is visible until the presenter answers. The null
     * check lets a layout without the loading view still load data.
     */
    private void doRefresh() {
        if (this.mLoadingView != null) {
            this.mLoadingView.showLoading();
        }
        getPresenter().loadData();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        this.mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);
        this.mTitleBar.setBackgroundColor(getContext().getResources().getColor(R.color.c6));
        this.mTitleBar.titleView.setTextSize(17.0f);
        // 8 is View.GONE, which hides the right-side view and also frees its space.
        this.mTitleBar.rightView.setVisibility(8);
        this.mTitleBar.setTitle(R.string.wd_invite_answer_text);
        this.mTitleBar.setLeftIcon(R.drawable.backicon_all_selector);
        this.mTitleBar.setActionVisibility(1, 8);
    }

    @Override
    protected void initActions(View view) {
        this.mTitleBar.setTitleBarActionClickListener(new TitleBarActionListener(this));
    }

    /**
     * A null icon or an empty hint falls back to the presenter's no-network defaults, so callers
     * can pass nulls and still get a complete retry view.
     */
    protected void showNoNetView(Drawable iconDrawable, String hintStr) {
        if (iconDrawable == null) {
            iconDrawable = getPresenter().getNoNetDrawable();
        }
        if (TextUtils.isEmpty(hintStr)) {
            hintStr = getPresenter().getNoNetText();
        }
        this.mLoadingView.showRetry(iconDrawable, hintStr, new NoNetRetryListener(this));
    }

    /**
     * Same fallback rule as showNoNetView, but with the presenter's no-data defaults and a
     * separate retry listener.
     */
    protected void showNoDataView(Drawable iconDrawable, String hintStr) {
        if (iconDrawable == null) {
            iconDrawable = getPresenter().getNoDataDrawable();
        }
        if (TextUtils.isEmpty(hintStr)) {
            hintStr = getPresenter().getNoDataText();
        }
        this.mLoadingView.showRetry(iconDrawable, hintStr, new NoDataRetryListener(this));
    }

    @Override
    public void setData(List<InviteUserItem> datas) {
        // Replaces the adapter's whole item list; onDataChanged refreshes one row instead.
        this.mAdapter.setItems(datas);
    }

    @Override
    public void onDataChanged(int position) {
        this.mAdapter.notifyItemChanged(position);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration, int position) {
        this.mRecyclerView.addItemDecoration(itemDecoration);
    }
}
