/*
 * Keeps its own parallel lists of tab tags, fragment classes and arguments, filled in addTab
 * order, so a position maps to a tag that the fragment manager can look up. setup must run first,
 * to store the manager and container id that onTabChanged and getFragment use. On each tab change,
 * once the host is attached, a single transaction hides every other tab's fragment and shows or
 * creates the selected one. The outside listener is told afterwards.
 */
package com.ss.android.article.common.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment tab host that can hand out the fragment shown for a tab position. A tab left is hidden, not detached,
 * so its fragment keeps its view and what it shows.
 */
public class SSTabHost extends FragmentTabHost {
    private final List<String> mTabTags = new ArrayList<>();
    private final List<Class<?>> mTabClasses = new ArrayList<>();
    private final List<Bundle> mTabArgs = new ArrayList<>();
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;

    public SSTabHost(Context context) {
        super(context);
    }

    public SSTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        mFragmentManager = manager;
        // These copies serve the overridden tab switching; the parent keeps its own.
        mContainerId = containerId;
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        mTabTags.add(tabSpec.getTag());
        mTabClasses.add(clss);
        mTabArgs.add(args);
        // The lists are filled before super.addTab, because the parent may switch to the first tab
        // while adding it, and onTabChanged then needs this tab's entry.
        super.addTab(tabSpec, clss, args);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        // Keeps the outside listener here instead of passing it up, so tab changes still reach
        // this onTabChanged, which forwards them at the end.
        mOnTabChangeListener = l;
    }

    // FragmentTabHost adds the current tab's fragment once it is attached to the window
    @Override
    public void onTabChanged(String tabId) {
        // Before attachment no transaction is made, but the listener below is still told.
        if (isAttachedToWindow()) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (int i = 0; i < mTabTags.size(); i++) {
                Fragment fragment = getFragment(i);
                if (!mTabTags.get(i).equals(tabId)) {
                    if (fragment != null) {
                        transaction.hide(fragment);
                    }
                } else if (fragment == null) {
                    // On the first visit, the fragment is instantiated with the stored args and
                    // added under the tab tag, so getFragment can find it later by that tag.
                    transaction.add(mContainerId,
                            Fragment.instantiate(getContext(), mTabClasses.get(i).getName(), mTabArgs.get(i)), tabId);
                } else {
                    transaction.show(fragment);
                }
            }
            // commit runs later, so getFragment can return null for a just-added tab until the
            // transaction has been executed.
            transaction.commit();
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    public Fragment getFragment(int position) {
        // Returns null before setup, for out-of-range positions, and when the tab's fragment was
        // never added.
        if (mFragmentManager == null || position < 0 || position >= mTabTags.size()) {
            return null;
        }
        return mFragmentManager.findFragmentByTag(mTabTags.get(position));
    }
}
