/*
 * Contract the presenter uses to push a category list and the name of the category to select.
 */
package com.ss.android.wenda.homepage.view;

import com.bytedance.article.common.model.feed.Category;
import com.bytedance.frameworks.base.mvp.MvpView;

import java.util.ArrayList;

public interface HomePageView extends MvpView {
    void showFeedList(ArrayList<Category> feedList, String category);
}
