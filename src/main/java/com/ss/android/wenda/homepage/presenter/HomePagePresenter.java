/*
 * Connects the shared CategoryManager to a HomePageView. It listens to the manager between
 * onCreate and onDestroy. loadFeeds asks for a refresh and immediately pushes the subscribed
 * categories, and onRefresh pushes them again, each time with the answer feed key as the category
 * to select.
 */
package com.ss.android.wenda.homepage.presenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bytedance.article.common.cache.CategoryManager;
import com.bytedance.article.common.model.feed.Category;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.wenda.homepage.view.HomePageView;

import java.util.ArrayList;

public class HomePagePresenter extends AbsMvpPresenter<HomePageView> implements CategoryManager.CategoryListener {

    private CategoryManager categoryManager;

    public HomePagePresenter(Context context) {
        super(context);
        categoryManager = CategoryManager.getInstance(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable Bundle arguments) {
        super.onCreate(savedInstanceState, arguments);
        categoryManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        categoryManager.removeListener(this);
    }

    public void loadFeeds() {
        // The list is read straight after the refresh request, so the view first gets the cached
        // categories. onRefresh delivers the refreshed ones.
        categoryManager.refresh(true);
        ArrayList<Category> list = new ArrayList<>();
        // A fresh list is built each time, so the view's equals check compares independent
        // snapshots.
        list.addAll(categoryManager.subscribedCategories.values());
        getMvpView().showFeedList(list, categoryManager.getAnswerFeedKey());
    }

    @Override
    public void onCategoryChanged(Category category) {
        //do noting
    }

    @Override
    public void onRefresh(boolean succ) {
        // succ is ignored, so the list is pushed even after a failed refresh.
        ArrayList<Category> list = new ArrayList<>();
        list.addAll(categoryManager.subscribedCategories.values());
        getMvpView().showFeedList(list, categoryManager.getAnswerFeedKey());
    }
}
