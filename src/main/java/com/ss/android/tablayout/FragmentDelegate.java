/*
 * Both classes are set once in their constructors and only read afterwards. The Bundle is stored
 * as given, so later changes the caller makes to it show through.
 */
package com.ss.android.tablayout;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One tab of a TabFragmentAdapter: its tab info, the fragment class to create and the arguments
 * handed to it.
 */
public class FragmentDelegate {

    private final FragmentDelegateBuilder tabInfo;
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle arguments;

    public FragmentDelegate(FragmentDelegateBuilder tabInfo, Class<? extends Fragment> fragmentClass, Bundle arguments) {
        this.tabInfo = tabInfo;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }

    public FragmentDelegateBuilder getTabInfo() {
        return tabInfo;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Holds only a tag and a title and builds nothing. FragmentDelegate keeps one as its tab info.
     */
    public static class FragmentDelegateBuilder {
        private final String tag;
        private final CharSequence title;

        public FragmentDelegateBuilder(String tag, CharSequence title) {
            this.tag = tag;
            this.title = title;
        }

        public String getTag() {
            return tag;
        }

        public CharSequence getTitle() {
            return title;
        }
    }
}
