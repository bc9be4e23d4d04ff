/*
 * Collects string arguments in one Bundle. On build it creates the fragment class by reflection
 * and attaches that Bundle as the fragment's arguments.
 */
package com.ss.android.account.activity.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Builds one of the mobile screens with its string arguments.
 */
public class MobileFragmentBuilder {
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle arguments = new Bundle();

    private MobileFragmentBuilder(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public static MobileFragmentBuilder of(Class<? extends Fragment> fragmentClass) {
        return new MobileFragmentBuilder(fragmentClass);
    }

    public MobileFragmentBuilder addArgument(String key, String value) {
        arguments.putString(key, value);
        return this;
    }

    public Fragment build() {
        try {
            // Needs a public no-argument constructor. Without one, the reflective failure comes
            // back as an IllegalStateException naming the class.
            Fragment fragment = fragmentClass.newInstance();
            fragment.setArguments(arguments);
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("cannot create " + fragmentClass.getName(), e);
        }
    }
}
