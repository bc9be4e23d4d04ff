/*
 * Checks BackStackHelper.handleBackPressed on a support FragmentManager: a fragment implementing
 * WendaActivityCallback is asked about the back press first, the helper pops the back stack only
 * when the fragment declines, and it returns false once nothing is left to handle.
 */
package com.ss.android.article.wenda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackStackHelperTest {

    /**
     * Counts its calls and returns whatever consume holds, so the test chooses whether the
     * fragment takes the back press.
     */
    public static class BackFragment extends Fragment implements BackStackHelper.WendaActivityCallback {
        boolean consume;
        int calls;

        @Override
        public boolean onBackPressed() {
            calls++;
            return consume;
        }
    }

    @Test
    public void fragmentGetsBackFirstThenBackStackIsPopped() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        BackFragment fragment = new BackFragment();
        // Added without a container view and put on the back stack, which gives one entry to pop;
        // executePendingTransactions attaches the fragment before the first back press.
        fm.beginTransaction().add(fragment, "top").addToBackStack(null).commit();
        fm.executePendingTransactions();

        fragment.consume = true;
        assertTrue(BackStackHelper.handleBackPressed(fm));
        assertEquals(1, fm.getBackStackEntryCount());

        fragment.consume = false;
        assertTrue(BackStackHelper.handleBackPressed(fm));
        // The pop is committed asynchronously, so pending transactions must run before the count
        // reads 0; calls equal to 2 shows the fragment was asked before the pop.
        fm.executePendingTransactions();
        assertEquals(0, fm.getBackStackEntryCount());
        assertEquals(2, fragment.calls);

        assertFalse(BackStackHelper.handleBackPressed(fm));
    }
}
