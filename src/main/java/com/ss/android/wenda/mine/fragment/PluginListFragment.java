/*
 * Hosts a list screen whose ListView is filled by a PluginListPresenter; the fragment only binds
 * views, styles the title bar and handles back. initData casts the presenter to
 * PluginListPresenter and passes it the list view. That cast holds because createPresenter always
 * returns whatever createPluginPresenter returns.
 */
package com.ss.android.wenda.mine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.presenter.PluginListPresenter;

public class PluginListFragment extends AbsFragment2 implements SSTitleBar.TitleBarActionListener{
    private ListView pluginList;
    private SSTitleBar titleBar;

    @Override
    @NonNull
    protected MvpPresenter createPresenter(Context context) {
        return createPluginPresenter(context);
    }

    /**
     * Subclasses can override this to supply a different PluginListPresenter, and that presenter
     * then also receives the list in initData.
     */
    @NonNull
    protected PluginListPresenter createPluginPresenter(Context context) {
        return new PluginListPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.plugin_list_fragment;
    }

    @Override
    protected void bindViews(View rootView) {
        // Null until bindViews runs; initData passes this field to the presenter.
        pluginList = (ListView) rootView.findViewById(R.id.plugin_list);
        titleBar = (SSTitleBar) rootView.findViewById(R.id.title_bar);
    }

    @Override
    protected void initData() {
        ((PluginListPresenter) getPresenter()).bindAdapter(pluginList);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        titleBar.setBackgroundColor(getContext().getResources().getColor(R.color.c6));
        titleBar.setTitle(R.string.setting_plugin_info);
        titleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.standard_text_size_17));
        // The right button is hidden, and onTitleBarRightBtnClick does nothing.
        titleBar.rightBtn.setVisibility(View.GONE);
        titleBar.dividerLine.setBackgroundColor(getResources().getColor(R.color.c4));
        titleBar.setLeftIcon(R.drawable.backicon_all_selector);
        titleBar.setTitleBarActionClickListener(this);
    }

    @Override
    protected void initActions(View rootView) {

    }

    @Override
    public void onTitleBarLeftBtnClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleBarRightBtnClick() {

    }
}
