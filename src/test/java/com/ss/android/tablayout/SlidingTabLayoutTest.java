/*
 * Builds a three-page ViewPager with a minimal PagerAdapter, binds a SlidingTabLayout to it and
 * taps tabs to check the listener's events. onTabClick returns false for tab 1, and the test
 * expects that tap to leave both the pager and the event list unchanged. Two taps on tab 2 must
 * give one select and then one reselect.
 */
package com.ss.android.tablayout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.tablayout.listener.OnTabSelectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {
    @Test
    public void showsATabPerPageAndReportsSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "tab" + position;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // whole test here, and destroyItem can cast the key back to a View.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        // The adapter is set before binding, so the layout can read its count of 3 and its titles
        // tab0 to tab2.
        tabs.setViewPager(pager);
        activity.setContentView(tabs);
        final List<String> events = new ArrayList<>();
        tabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public boolean onTabClick(int position) {
                // This false return for position 1 is the case under test: the later tap on tab 1
                // must neither move the pager nor log an event.
                return position != 1;
            }

            @Override
            public void onTabSelect(int position) {
                events.add("select" + position);
            }

            @Override
            public void onTabReselect(int position) {
                events.add("reselect" + position);
            }
        });

        // The tab view is cast straight to TextView, so each tab view must be the title text
        // itself.
        assertEquals("tab2", ((TextView) tabs.getTabView(2)).getText().toString());
        TestClicks.tap(tabs.getTabView(2));
        TestClicks.tap(tabs.getTabView(2));
        TestClicks.tap(tabs.getTabView(1));

        // Trace: the first tap on tab 2 selects it (select2), the second tap on the current tab
        // gives reselect2, and onTabClick refuses tab 1, so the pager stays at 2 and the list
        // holds exactly two entries.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("[select2, reselect2]", events.toString());
    }
}
