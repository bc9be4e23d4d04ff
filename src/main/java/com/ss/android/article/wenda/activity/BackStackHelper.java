package com.ss.android.article.wenda.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Back handling for single-fragment host activities: the shown fragments get the first chance,
 * then the fragment back stack is popped, and only then does the activity itself go back.
 */
public class BackStackHelper {

    /**
     * A fragment that wants to see back presses before its activity does.
     */
    public interface WendaActivityCallback {
        /**
         * @return true when the press was consumed
         */
        boolean onBackPressed();
    }

    /**
     * Offers the press to the shown fragments, topmost first, then pops the back stack.
     *
     * @return true when a fragment consumed the press or an entry was popped
     */
    public static boolean handleBackPressed(FragmentManager fragmentManager) {
        return tryPopFragment(fragmentManager);
    }

    /**
     * Offers the press to the shown fragments, topmost first, then pops the back stack.
     *
     * @return true when a fragment consumed the press or an entry was popped
     */
    public static boolean tryPopFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof WendaActivityCallback && fragment.isAdded() && !fragment.isHidden()
                        && ((WendaActivityCallback) fragment).onBackPressed()) {
                    return true;
                }
            }
        }
        if (fragmentManager.getBackStackEntryCount() <= 0) {
            return false;
        }
        fragmentManager.popBackStack();
        return true;
    }
}
