/*
 * Drives a ViewPager with fragments through one fragment transaction per update: startUpdate
 * checks that the container has an id, instantiateItem and destroyItem queue attach, add and
 * detach on a transaction opened lazily, and finishUpdate commits it at once and forgets it. A
 * page's fragment is looked up by tag before getItem is asked for a new one, so a fragment already
 * in the manager is reused, not added twice. setPrimaryItem moves the menu visibility and
 * user-visible hint to the current page alone.
 */
package com.ss.android.common.app;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that keeps every page's fragment in the fragment manager (detached when off
 * screen). A page's fragment is found again by its tag, which subclasses may choose through
 * makeFragmentTag.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    protected final FragmentManager mFragmentManager;
    /**
     * Null between updates; opened by the first instantiateItem or destroyItem of an update and
     * committed in finishUpdate.
     */
    protected FragmentTransaction mCurTransaction = null;
    protected Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // The id is where fragments are added and is part of the default tag, so a pager without
        // one cannot host pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // Found by tag, so the fragment is still in the manager and only needs reattaching;
        // getItem is not called for it.
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Pages other than the current one start hidden from the menu and marked not visible;
        // setPrimaryItem turns the current page on.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detached, not removed: the fragment stays in the manager under its tag, so
        // instantiateItem for the same position reattaches it.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Committed synchronously, so the added fragments are in place before the pager goes
            // on, and without throwing if state was already saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved; pages are recovered from the fragment manager by their tags
        // instead.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * The item id defaults to the position, so page 2 of a pager with id 5 gets the tag
     * android:switcher:5:2; override it when pages change position so a tag keeps following its
     * fragment.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The tag of a page's fragment: the subclass's makeFragmentTag, or one made of the pager's id
     * and the page's item id.
     */
    protected String makeFragmentName(int viewId, int position) {
        String tag = makeFragmentTag(position);
        return tag != null ? tag : "android:switcher:" + viewId + ":" + getItemId(position);
    }

    protected String makeFragmentTag(int position) {
        return null;
    }
}
