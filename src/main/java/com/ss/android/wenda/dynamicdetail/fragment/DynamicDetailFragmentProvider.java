/*
 * Gives callers access to a host's DynamicDetailFragment.
 */
package com.ss.android.wenda.dynamicdetail.fragment;

public interface DynamicDetailFragmentProvider {

    DynamicDetailFragment getDynamicDetailFragment();

}
