/*
 * Pager adapter over a fixed list of title-and-fragment pairs: position i maps straight to
 * pages.get(i) for both the tab title and the page.
 */
package com.ss.android.article.wenda.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class WendaPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference with no copy, so changes to the list show through getCount and getItem.
     */
    private ArrayList<PagerItem> pages;

    public static class PagerItem {
        private String title;
        private Fragment fragment;

        public PagerItem(String title,Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    public WendaPagerAdapter(FragmentManager fm,ArrayList<PagerItem> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the same pre-built fragment each time rather than creating a new one.
        return pages.get(i).fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
