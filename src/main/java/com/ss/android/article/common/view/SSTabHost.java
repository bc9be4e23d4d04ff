package com.ss.android.article.common.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment tab host that can hand out the fragment shown for a tab position.
 */
public class SSTabHost extends FragmentTabHost {
    private final List<String> mTabTags = new ArrayList<>();
    private FragmentManager mFragmentManager;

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
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        mTabTags.add(tabSpec.getTag());
        super.addTab(tabSpec, clss, args);
    }

    public Fragment getFragment(int position) {
        if (mFragmentManager == null || position < 0 || position >= mTabTags.size()) {
            return null;
        }
        return mFragmentManager.findFragmentByTag(mTabTags.get(position));
    }
}
