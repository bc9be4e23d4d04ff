/*
 * Profile tab listing a user's dynamics through DynamicListPresenter. The base class provides the
 * list behavior; this class supplies the feed key, the empty text and two hooks.
 */
package com.ss.android.wenda.mine.fragment;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ss.android.account.SpipeData;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.presenter.DynamicListPresenter;

/**
 * @Description The dynamic list in user profile
 */
public class UserDynamicListFragment extends UserFeedBaseFragment {

    @NonNull
    @Override
    protected DynamicListPresenter createListPresenter(Context context) {
        return new DynamicListPresenter(context, this);
    }

    @Override
    protected String getNoDataTips() {
        return getString(R.string.dynamic_empty_text);
    }

    @Override
    public String getFeedKey() {
        return "profile_dynamic";
    }

    @Override
    public boolean shouldShowMoreButton() {
        // The more button shows only when the profile's uid equals the logged-in user's id.
        return uid == SpipeData.instance().getUserId();
    }

    @Override
    public void onDynamicHidden(long itemId) {
        // A hidden dynamic is passed to onItemVisible with the same item id.
        onItemVisible(itemId);
    }
}
