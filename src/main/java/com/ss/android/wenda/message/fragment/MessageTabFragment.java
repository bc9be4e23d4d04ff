/*
 * Shows the message screen as a tab strip over a ViewPager whose pages are child fragments.
 * initViews builds a one-page adapter and attaches it to the pager and the tab strip. initActions
 * then installs the tab listener. Refresh requests from the Refreshable interface or from
 * reselecting a tab, and visibility changes, go to whichever page the pager currently shows.
 */
package com.ss.android.wenda.message.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.article.common.impl.Refreshable;
import com.ss.android.common.app.FragmentPagerAdapter;
import com.ss.android.tablayout.SlidingTabLayout;
import com.ss.android.tablayout.listener.OnTabSelectListener;
import com.ss.android.wenda.R;
import com.ss.android.wenda.message.cell.MsgListView;
import com.ss.android.wenda.message.list.MessagePresenter;

import java.util.ArrayList;
import java.util.Collections;

public class MessageTabFragment extends AbsFragment2 implements Refreshable, MsgListView
{
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] titles;
    private ArrayList<Fragment> fragments;
    private MessagePagerAdapter pagerAdapter;

    @NonNull
    @Override
    protected MvpPresenter createPresenter(Context context)
    {
        return buildPresenter(context);
    }

    /**
     * Kept apart from createPresenter so a subclass can return its own MessagePresenter.
     */
    @NonNull
    protected MessagePresenter buildPresenter(Context context)
    {
        return new MessagePresenter(context);
    }

    @Override
    protected int getContentViewLayoutId()
    {
        return R.layout.tab_message_fragment;
    }

    @Override
    protected void bindViews(View view)
    {
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.message_tab_layout);
        viewPager = (ViewPager)view.findViewById(R.id.message_view_pager);
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState)
    {
        // The adapter and its page list are built only on the first view build. When the view is
        // recreated, the same adapter and MessageFragment are attached to the new pager.
        if(pagerAdapter == null){
            // One title and one page give a single tab. The adapter counts titles but serves
            // fragments, so the two lists must stay the same length.
            titles = new String[]{getString(R.string.message)};
            fragments = new ArrayList<>();
            Collections.addAll(fragments, new MessageFragment());
            pagerAdapter = new MessagePagerAdapter(getChildFragmentManager(),titles,fragments);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void initActions(View view)
    {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public boolean onTabClick(int i) {
                return true;
            }

            @Override
            public void onTabSelect(int i) {
            }

            // Tapping the tab that is already selected refreshes the visible page with type 1,
            // through the same dispatch that refresh(int) uses.
            @Override
            public void onTabReselect(int i) {
                Fragment curFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (curFragment instanceof MessageFragment) {
                    ((MessageFragment) curFragment).refresh(1);
                }else if(curFragment instanceof NotificationFragment){
                    ((NotificationFragment)curFragment).refresh(1);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before initViews runs there is no pager or adapter, so only this fragment records the
        // hint. Afterwards it is also passed to the page at the pager's current position.
        if (isAdded() && viewPager != null && pagerAdapter != null) {
            Fragment curFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (curFragment != null) {
                curFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public void refresh(int type)
    {
        // Only MessageFragment and NotificationFragment pages are refreshed; a null page or any
        // other page is ignored. This reads pagerAdapter and viewPager directly, so it needs
        // initViews to have run.
        Fragment curFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (curFragment instanceof MessageFragment) {
            ((MessageFragment) curFragment).refresh(type);
        }else if(curFragment instanceof NotificationFragment){
            ((NotificationFragment)curFragment).refresh(type);
        }
    }

    /**
     * Serves pages from fixed lists. getCount follows the titles array; past the end of its own
     * array, getItem returns null and getPageTitle returns an empty string.
     */
    private static class MessagePagerAdapter extends FragmentPagerAdapter {

        private String[] titles;
        private ArrayList<Fragment> fragments;

        public MessagePagerAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments != null && fragments.size() > position ? fragments.get(position) : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles != null && titles.length > position ? titles[position] : "";
        }

        @Override
        public int getCount() {
            return titles != null ? titles.length : 0;
        }
    }
}
