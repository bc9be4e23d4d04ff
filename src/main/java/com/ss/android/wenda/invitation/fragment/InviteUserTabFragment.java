/*
 * Hosts two pages in a ViewPager driven by a sliding tab bar, with recommended users first and
 * friends second, plus back and search buttons in the header. Both page fragments receive this
 * fragment's argument bundle. Tab switches are tracked as click or flip: onTabPreSelect raises a
 * flag that the next onPageSelected reads and clears. In a SlideBackActivity, the slide-back
 * gesture is only enabled on the first page.
 */
package com.ss.android.wenda.invitation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;
import com.bytedance.frameworks.app.fragment.AbsMvpFragment;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.activity.WDRootActivity;
import com.ss.android.tablayout.SlidingTabLayout;
import com.ss.android.tablayout.listener.OnTabSelectListener;
import com.ss.android.wenda.R;
import com.ss.android.wenda.invitation.InviteTracker;
import com.ss.android.wenda.invitation.presenter.InviteUserTabPresenter;
import com.ss.android.wenda.invitation.view.InviteUserTabView;
import com.ss.android.wenda.search.fragment.UserSearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InviteUserTabFragment extends AbsMvpFragment<InviteUserTabPresenter> implements
        InviteUserTabView {
    private SlidingTabLayout mTabLayout;
    /**
     * Set when a tab is tapped and cleared by the next onPageSelected, which lets that call tell a
     * tap from a swipe.
     */
    private boolean mTabClicked;
    private ViewPager mViewPager;
    private ImageView ivBack;
    private ImageView mIvSearch;
    /**
     * Built once in initData; a non-null value means the pages already exist.
     */
    private TabPagerAdapter mPagerAdapter;
    private String[] mTitles;
    private List<Fragment> mFragments;

    @NonNull
    @Override
    protected InviteUserTabPresenter createPresenter(final Context context) {
        return new InviteUserTabPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.invite_user_tab_fragment;
    }

    @Override
    protected void bindViews(View view) {
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.invite_user_tab_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.invite_user_view_pager);
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        mIvSearch = (ImageView) view.findViewById(R.id.iv_search);
    }

    @Override
    protected void initData() {
        // A repeated initData call on the same instance keeps the existing pages instead of
        // creating new fragments.
        if (mPagerAdapter == null) {
            // Titles and fragments share one order, and onPageSelected relies on index 0 being the
            // recommend page.
            mTitles = new String[]{getString(R.string.invite_recommend_tab), getString(R.string.invite_friend_tab)};
            mFragments = new ArrayList<>();
            InviteRecommendFragment recommendFragment = new InviteRecommendFragment();
            // Both pages receive this fragment's argument bundle, so they read the qid and other
            // keys passed to it.
            recommendFragment.setArguments(getArguments());
            InviteFriendFragment friendFragment = new InviteFriendFragment();
            friendFragment.setArguments(getArguments());
            Collections.addAll(
                    mFragments,
                    recommendFragment,
                    friendFragment
            );
            // The child fragment manager makes the pages belong to this fragment rather than to
            // the activity.
            mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mTitles, mFragments);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void initActions(View view) {
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                Fragment fragment = mPagerAdapter
                        .getItem(mViewPager.getCurrentItem());
                if (fragment instanceof InviteRecommendFragment) {

                } else if (fragment instanceof InviteFriendFragment) {

                }
            }

            @Override
            public boolean onTabPreSelect(int position) {
                // Returning true lets the tab change go ahead, and the flag marks the coming page
                // change as a tap.
                mTabClicked = true;
                return true;
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                String tag;
                String methodLabel;

                // For example, tapping the friends tab sets the flag, so onPageSelected(1) logs
                // friends with click and clears it; a later swipe back logs recommend with flip.
                if (mTabClicked) {
                    methodLabel = "click";
                    mTabClicked = false;
                } else {
                    methodLabel = "flip";
                }

                if (position == 0) {
                    tag = "recommend";
                } else {
                    tag = "friends";
                }

                InviteTracker.trackTabSwitch(tag, methodLabel);
                // Only page 0 allows the activity's slide-back gesture; on the friends page it is
                // turned off.
                if (getActivity() instanceof SlideBackActivity) {
                    ((SlideBackActivity) getActivity()).setSlideable(position == 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ivBack.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                getActivity().finish();
            }
        });

        mIvSearch.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // uri_host is removed from the arguments bundle before the rest is handed to the
                // user search page.
                Bundle bundle = getArguments();
                if (bundle != null) {
                    bundle.remove("uri_host");
                }
                WDRootActivity.start(getContext(), UserSearchFragment.class, bundle);
                InviteTracker.trackInviteSearch("invite");
            }
        });
    }

    /**
     * Serves the fixed page list; the count comes from the titles, so titles and fragments must
     * have the same length.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the list returns null instead of throwing.
            if (fragments != null && fragments.size() > position) {
                return fragments.get(position);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the titles gets an empty title.
            if (titles != null && titles.length > position) {
                return titles[position];
            }
            return "";
        }

        @Override
        public int getCount() {
            if (titles != null) {
                return titles.length;
            }
            return 0;
        }

    }
}
