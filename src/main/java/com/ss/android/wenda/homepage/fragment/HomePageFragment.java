/*
 * Shows a strip of category tabs above a pager with one child fragment per category. The presenter
 * pushes category lists into showFeedList, which copies them into feedList, attaches a
 * CategoryPagerAdapter the first time, and on later calls only notifies it, then moves to the
 * requested category. Tab clicks, horizontal swipes on the tab strip and page changes are logged.
 * Reselecting a tab, the back button and refresh all go to the current child fragment when it is
 * Refreshable. initActions and showFeedList use the views that bindViews stores, and initActions
 * registers on the message bus, which onDestroyView undoes.
 */
package com.ss.android.wenda.homepage.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;

import com.bytedance.article.common.model.feed.Category;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.common.impl.Refreshable;
import com.ss.android.article.wenda.share.CounterSource;
import com.ss.android.article.wenda.widget.viewpager.ScrollableViewPager;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.tablayout.SlidingTabLayout;
import com.ss.android.tablayout.listener.OnTabSelectListener;
import com.ss.android.wenda.R;
import com.ss.android.wenda.homepage.HomepageLogger;
import com.ss.android.wenda.homepage.adapter.CategoryPagerAdapter;
import com.ss.android.wenda.homepage.presenter.HomePagePresenter;
import com.ss.android.wenda.homepage.view.HomePageHeaderViewV3;
import com.ss.android.wenda.homepage.view.HomePageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends AbsFragment2<HomePagePresenter> implements Refreshable, CounterSource, HomePageView {

    /**
     * The same list object is handed to the adapter, and showFeedList later clears and refills it
     * in place before calling notifyDataSetChanged.
     */
    private final ArrayList<Category> feedList = new ArrayList<Category>();
    private CategoryPagerAdapter adapter;
    private ScrollableViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * -1 means no touch-down position is recorded. It is reset after every up or cancel.
     */
    private int touchDownX = -1;
    private HomePageHeaderViewV3 headerView;
    /**
     * Set by a tab click and cleared by the next onPageSelected, so only the page change that
     * follows a click sees it as true.
     */
    private boolean tabClicked;
    /**
     * Filled in initData. It is the least horizontal travel, in pixels, that counts as a flip.
     */
    private int touchSlop;

    /**
     * Always reports enter type 0 and ignores page selection.
     */
    private CategoryPagerAdapter.EnterTypeListener defaultListener =
            new CategoryPagerAdapter.EnterTypeListener() {
                @Override
                public int getEnterType() {
                    return 0;
                }

                @Override
                public void onPageSelected(int position) {

                }
            };

    @NonNull
    @Override
    protected HomePagePresenter createPresenter(Context context) {
        return buildPresenter(context);
    }

    /**
     * Protected and separate from createPresenter, so a subclass can override it to supply another
     * presenter.
     */
    @NonNull
    protected HomePagePresenter buildPresenter(Context context) {
        return new HomePagePresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.tab_home_page_fragment;
    }

    @Override
    protected void bindViews(View rootView) {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.header_view_v3_viewstub);
        // tabLayout comes from the inflated header, so it can only be read after this inflate.
        this.headerView = (HomePageHeaderViewV3) viewStub.inflate();
        this.tabLayout = this.headerView.getTabLayout();
        viewPager = (ScrollableViewPager) rootView.findViewById(R.id.view_pager);
        // The pager keeps one page on each side of the current page.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    protected void initData() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        headerView.bindClickListeners();
        // loadFeeds calls showFeedList at once with the categories the manager already holds. It
        // calls it again when the manager's refresh finishes.
        getPresenter().loadFeeds();
    }

    @Override
    protected void initActions(View rootView) {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public boolean onTabClick(int position) {
                tabClicked = true;
                return true;
            }

            @Override
            public void onTabSelect(int position) {
                // do nothing
            }

            @Override
            public void onTabReselect(int position) {
                // Tapping the tab that is already selected refreshes the current page with type 1.
                refreshCurrentFragment(1);
            }
        });
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen X is used, so scrolling the tab strip does not shift the
                        // coordinates.
                        touchDownX = (int) event.getRawX();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Cancel is handled like up. For example, with touchSlop 24, a down at 100
                        // and an up at 130 move 30 pixels, which is more than 24, so a right flip
                        // is logged. An up at 110 moves only 10 and logs nothing.
                        if (Math.abs(event.getRawX() - touchDownX) > touchSlop) {
                            if (event.getRawX() > touchDownX) {
                                //向右滑动，前一个tab
                                HomepageLogger.logCategoryFlipRight();
                            } else if (event.getRawX() < touchDownX) {
                                //向左滑动，后一个tab
                                HomepageLogger.logCategoryFlipLeft();
                            }
                        }
                        touchDownX = -1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchDownX == -1) {
                            // If no down was recorded, for instance after a reset, the first move
                            // becomes the start point.
                            touchDownX = (int) event.getRawX();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the events to the tab layout's own handling.
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                String method = "";
                if (tabClicked) {
                    // Clearing the flag here means a later swipe is not taken as a tab click.
                    tabClicked = false;
                    method = "";
                }
                // Assumes pager position i is feedList index i, which holds because the adapter
                // was built on feedList.
                HomepageLogger.logEnterCategory(method, feedList.get(position).categoryName, null);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                IVideoController iVideoController = findVideoController();
                if (null != iVideoController) {
                    // Keeps the video player's position in step while the pages scroll. The
                    // activity may not provide a controller.
                    iVideoController.syncPosition(false);
                }
            }
        });
        BusProvider.register(this);
    }

    @Override
    public void showFeedList(ArrayList<Category> categoryList, String currentPositionCategory) {
        // equals compares the elements in order, so an identical list, as well as an empty or null
        // one, returns early without rebuilding the tabs or jumping to another page.
        if (CollectionUtils.isEmpty(categoryList) || this.feedList.equals(categoryList)) {
            return;
        }

        this.feedList.clear();
        this.feedList.addAll(categoryList);
        if (adapter == null) {
            adapter = new CategoryPagerAdapter(getChildFragmentManager(), feedList, viewPager, defaultListener, false);
            try {
                // The pager's restored current item is set to the target index before the adapter
                // is attached. If the field is not found or cannot be accessed, the stack trace is
                // printed and setup goes on.
                Field mRestoredCurItem = viewPager.getClass().getField("mRestoredCurItem");
                mRestoredCurItem.setAccessible(true);
                mRestoredCurItem.setInt(viewPager, findFeedPosition(feedList, currentPositionCategory));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The strip is bound again on every update so that it rebuilds from the current page set.
        tabLayout.setViewPager(viewPager);
        // Falls back to index 0 when the requested category is not in the list.
        viewPager.setCurrentItem(findFeedPosition(feedList, currentPositionCategory));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the views or the adapter exist. In that case only the super
        // call runs.
        if (!isAdded() || viewPager == null || adapter == null) {
            return;
        }

        int curItemPos = viewPager.getCurrentItem();
        // Only the page currently shown receives the visibility hint.
        Fragment fragment = adapter.findFragment(curItemPos);
        if (fragment != null) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    //对于手机返回按钮
    public boolean onTabBackPressed() {
        // A setting decides whether back refreshes the current page, with type 8. The method
        // returns false either way.
        if (AppData.getInstance().getAppSettings().getWdSettingHelper().isHomeTabBackRefresh()) {
            refreshCurrentFragment(8);
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.unregister(this);
    }

    @Override
    public void refresh(int type) {
        refreshCurrentFragment(type);
    }

    private void refreshCurrentFragment(int type) {
        if (adapter == null || viewPager == null) {
            return;
        }

        // Does nothing unless the current child fragment implements Refreshable.
        Fragment fragment = adapter.findFragment(viewPager.getCurrentItem());
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh(type);
        }
    }

    protected IVideoController findVideoController() {
        Activity activity = getActivity();
        // Returns null when the hosting activity does not implement IVideoControllerContext.
        if (activity instanceof IVideoControllerContext) {
            return ((IVideoControllerContext) activity).getVideoController();
        }
        return null;
    }

    @Override
    public int getCount() {
        // The count reported is the header height in pixels.
        return headerView.getHeaderHeight();
    }

    /**
     * Linear search by categoryName that skips null entries and returns 0 when the list is empty
     * or nothing matches. For a, b, c and the name b, it returns 1. With a non-empty list,
     * currentPositionCategory must be non-null, because equals is called on it.
     */
    private int findFeedPosition(List<Category> categoryList, String currentPositionCategory) {
        if (CollectionUtils.isEmpty(categoryList)) {
            return 0;
        }

        int categoryCount = categoryList.size();
        for (int i = 0; i < categoryCount; i++) {
            Category category = categoryList.get(i);
            if (category != null && currentPositionCategory.equals(category.categoryName)) {
                return i;
            }
        }
        return 0;
    }
}
