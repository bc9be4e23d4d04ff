/*
 * Backs a ViewPager with fragments that are built lazily from a list of FragmentDelegate entries,
 * each supplying a fragment class, arguments and tab info such as tag and title. During an update
 * the pager calls instantiateItem and destroyItem, and both queue adds or removes on one shared
 * pending FragmentTransaction that finishUpdate commits and executes. A destroyed fragment leaves
 * its saved instance state keyed by position, and a fragment rebuilt at that position starts from
 * it. setPrimaryItem moves menu visibility and the user-visible hint to the current page, and
 * saveState and restoreState carry saved states and live fragments across the host's state save.
 */
package com.ss.android.tablayout;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabFragmentAdapter extends PagerAdapter {

    private static final String KEY_SAVED_STATE = "state";
    private static final String KEY_PREFIX_FRAGMENT = "f";

    /**
     * Optional interface a page fragment can implement to be told when setPrimaryItem makes it the
     * current page or moves away from it.
     */
    public static interface PrimaryItemCallback {
        public void onSelected();

        public void onUnselected();
    }

    private final List<FragmentDelegate> delegates = new ArrayList<FragmentDelegate>();
    private final FragmentManager fragmentManager;
    private final Context context;
    private UpdateListener updateListener;
    /**
     * Shared by instantiateFragment and destroyItem; created lazily on first need and reset to
     * null in finishUpdate, so each update batch starts a fresh transaction.
     */
    private FragmentTransaction transaction = null;
    /**
     * Live fragments keyed by pager position; an entry exists from instantiateFragment until
     * destroyItem removes it.
     */
    private SparseArray<Fragment> fragments = new SparseArray();
    /**
     * Instance state captured when a position's fragment is destroyed, reused as initial state
     * when that position is rebuilt.
     */
    private SparseArray<Fragment.SavedState> savedStates = new SparseArray();
    /**
     * Argument bundles stored per absolute position by addDelegates and read by createFragment.
     */
    private SparseArray<Bundle> fragmentArgs = new SparseArray();
    private Fragment primaryFragment = null;
    private boolean enabled = true;

    /**
     * Invoked at the end of every finishUpdate, whether or not a transaction was pending.
     */
    public interface UpdateListener {
        void onFinish();
    }

    public TabFragmentAdapter(Context context,
                              FragmentManager fm) {
        this.fragmentManager = fm;
        this.context = context;
    }

    public Fragment getFragment(int position) {
        return this.fragments.get(position);
    }

    /**
     * Because the cleared list has size zero, addDelegates then stores arguments from position 0
     * onward.
     */
    public void setDelegates(List<FragmentDelegate> delegates) {
        this.delegates.clear();
        this.addDelegates(delegates);
    }

    /**
     * A null list throws. Arguments are keyed by absolute position: with 3 delegates present and 2
     * added, startPos is 3, len is 5, and the new bundles go to keys 3 and 4.
     */
    public void addDelegates(List<FragmentDelegate> delegates) {
        if (delegates == null) throw new RuntimeException("delegates should not be null for setFragments()");
        int startPos = this.delegates.size();
        int len = startPos + delegates.size();
        for (int i = startPos; i < len; i += 1) {
            FragmentDelegate delegate = delegates.get(i - startPos);
            this.fragmentArgs.put(i, delegate.getArguments());
        }
        this.delegates.addAll(delegates);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.delegates.size();
    }

    /**
     * Instantiates the delegate's fragment class by name with the arguments bundle stored for that
     * position, which may be null.
     */
    private Fragment createFragment(int position) {
        return Fragment.instantiate(this.context,
                this.delegates.get(position).getFragmentClass().getName(),
                this.fragmentArgs.get(position));
    }

    /**
     * Returns the cached fragment for a position when one exists, so repeated calls never add a
     * second instance; otherwise builds one, queues an add into the container's id and caches it.
     * The add takes effect only when finishUpdate commits.
     */
    public Fragment instantiateFragment(ViewGroup container,
                                        int position) {
        Fragment fragment = fragments.get(position);
        if (fragment != null) {
            return fragment;
        }
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }

        fragment = createFragment(position);
        Fragment.SavedState fss = this.savedStates.get(position);
        if (fss != null) {
            fragment.setInitialSavedState(fss);
        }

        // New pages start hidden; only setPrimaryItem turns the menu and hint on for the current
        // page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        this.fragments.put(position, fragment);
        this.transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container,
                                  int position) {
        return instantiateFragment(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container,
                            int position,
                            Object obj) {
        Fragment fragment = (Fragment) obj;
        if (this.transaction == null) {
            this.transaction = this.fragmentManager.beginTransaction();
        }

        // State is saved before the removal is queued, so instantiateFragment can hand it to the
        // next fragment built at this position.
        this.savedStates.put(position, this.fragmentManager.saveFragmentInstanceState(fragment));
        this.fragments.remove(position);

        this.transaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container,
                               int position,
                               Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page changes, so repeated calls for the same page do not fire
        // onSelected again; the old page is unselected before the new one is selected.
        if (fragment != this.primaryFragment) {
            if (this.primaryFragment != null) {
                this.primaryFragment.setMenuVisibility(false);
                this.primaryFragment.setUserVisibleHint(false);
                if (primaryFragment instanceof PrimaryItemCallback) {
                    PrimaryItemCallback primaryItemCallback = (PrimaryItemCallback) primaryFragment;
                    primaryItemCallback.onUnselected();
                }
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                if (fragment instanceof PrimaryItemCallback) {
                    PrimaryItemCallback primaryItemCallback = (PrimaryItemCallback) fragment;
                    primaryItemCallback.onSelected();
                }
            }

            this.primaryFragment = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {

    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Commits allowing state loss, then runs pending transactions synchronously so the queued
        // adds and removes have taken effect when this method returns.
        if (this.transaction != null) {
            try {
                this.transaction.commitAllowingStateLoss();
                // Cleared before executing so the next update begins a new transaction; the catch
                // block clears it too.
                this.transaction = null;
                this.fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
                this.transaction = null;
                // Reset the manager's internal executing flag so later transactions are not blocked
                try {
                    // The field is looked up on the manager's runtime class; if it is absent or
                    // inaccessible, the exception is printed and nothing else changes.
                    Field field = this.fragmentManager.getClass().getDeclaredField("mExecutingActions");
                    field.setAccessible(true);
                    if (field.getBoolean(this.fragmentManager)) {
                        field.setBoolean(this.fragmentManager, false);
                    }
                } catch (NoSuchFieldException noSuchFieldException) {
                    noSuchFieldException.printStackTrace();
                } catch (IllegalAccessException illegalAccessException) {
                    illegalAccessException.printStackTrace();
                }
            }
        }
        if (this.updateListener != null) {
            this.updateListener.onFinish();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A view matches only the fragment whose root view it is, so a fragment with no view yet
        // matches nothing.
        return ((Fragment) o).getView() == view;
    }

    /**
     * Returns null when there are neither saved states nor live fragments. Otherwise one Bundle
     * holds the saved-state array under "state" and each live fragment reference under "f" plus
     * its position, so position 2 is stored as "f2".
     */
    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (this.savedStates.size() > 0) {
            state = new Bundle();
            state.putSparseParcelableArray(KEY_SAVED_STATE, this.savedStates);
        }

        for (int i = 0; i < this.fragments.size(); i += 1) {
            Fragment f = this.fragments.get(this.fragments.keyAt(i));
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }

                String key = KEY_PREFIX_FRAGMENT + this.fragments.keyAt(i);
                this.fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable parcelable,
                             ClassLoader classLoader) {
        if (parcelable != null) {
            Bundle b = (Bundle) parcelable;
            b.setClassLoader(classLoader);


            // Both maps are emptied before refilling, and a present saved-state array replaces the
            // field's array object. Keys starting with "f" are parsed after the one-character
            // prefix, so "f2" restores a fragment to position 2; the "state" key is skipped.
            SparseArray ss = b.getSparseParcelableArray(KEY_SAVED_STATE);
            this.savedStates.clear();
            this.fragments.clear();
            if (ss != null) {
                savedStates = ss;
            }
            Iterator iterator = b.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (key.startsWith(KEY_PREFIX_FRAGMENT)) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = this.fragmentManager.getFragment(b, key);
                    if (f != null) {
                        // Restored fragments start with their menu hidden until setPrimaryItem
                        // selects the current one.
                        f.setMenuVisibility(false);
                        this.fragments.put(index, f);
                    }
                }
            }
        }
    }

    /**
     * Returns null for an empty list or an out-of-range position.
     */
    public FragmentDelegate.FragmentDelegateBuilder getTabInfo(int pos) {
        if (this.delegates == null || this.delegates.isEmpty())
            return null;
        if (pos >= 0 && pos < this.delegates.size()) {
            FragmentDelegate delegate = this.delegates.get(pos);
            return delegate.getTabInfo();
        } else {
            return null;
        }
    }

    /**
     * Linear search for the first position whose tab info tag equals tag; returns -1 for an empty
     * tag or no match.
     */
    public int getPositionByTag(String tag) {
        if (this.delegates == null || TextUtils.isEmpty(tag))
            return -1;
        for (int i = 0; i < this.delegates.size(); i++) {
            FragmentDelegate delegate = this.delegates.get(i);
            if (delegate != null && delegate.getTabInfo() != null &&
                    tag.equals(delegate.getTabInfo().getTag())) {
                return i;
            }
        }
        return -1;
    }

    public String getTabTag(int pos) {
        FragmentDelegate.FragmentDelegateBuilder tabInfo = this.getTabInfo(pos);
        // Falls back to an empty string, never null, when there is no tab info or no tag.
        return tabInfo == null || tabInfo.getTag() == null ? "" : tabInfo.getTag();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The same empty-string fallback applies when the title is missing.
        FragmentDelegate.FragmentDelegateBuilder tabInfo = this.getTabInfo(position);
        if (tabInfo != null && tabInfo.getTitle() != null) {
            return tabInfo.getTitle();
        } else {
            return "";
        }
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }
}
