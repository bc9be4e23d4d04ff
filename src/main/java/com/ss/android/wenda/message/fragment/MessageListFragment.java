/*
 * Standalone version of the comment message list with its own layout and a title bar whose back
 * button finishes the activity. The title bar is looked up in bindViews and then used in initViews
 * and initActions, so both depend on bindViews having run first. Everything else, including login
 * gating and timed refresh, comes from MessageFragment.
 */
package com.ss.android.wenda.message.fragment;

import android.os.Bundle;
import android.view.View;

import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.wenda.R;

public class MessageListFragment extends MessageFragment {

    private SSTitleBar mTitleBar;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.msg_list_fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);

    }


    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        mTitleBar.setTitle(R.string.message);
    }

    @Override
    protected void initActions(View view) {
        super.initActions(view);
        mTitleBar.setTitleBarActionClickListener(new SSTitleBar.TitleBarActionListener() {
            @Override
            public void onTitleBarLeftBtnClick() {
                getActivity().finish();
            }

            @Override
            public void onTitleBarRightBtnClick() {

            }
        });

    }

}
