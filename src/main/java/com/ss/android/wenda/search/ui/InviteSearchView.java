/*
 * View contract for the invite search: it shows either a list of user cells or an empty-state
 * image with a message.
 */
package com.ss.android.wenda.search.ui;

import android.support.annotation.DrawableRes;

import com.bytedance.frameworks.base.mvp.MvpView;

import java.util.ArrayList;

public interface InviteSearchView extends MvpView {
    void showEmptyState(@DrawableRes int res, String target);

    void showUsers(ArrayList<SearchUserCell> result);
}
