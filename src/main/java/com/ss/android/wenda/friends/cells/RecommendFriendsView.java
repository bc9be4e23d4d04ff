/*
 * View contract for the recommend page: refresh all rows and accept the fixed title.
 */
package com.ss.android.wenda.friends.cells;

import com.ss.android.article.wenda.list.presenter.ListMvpView;

public interface RecommendFriendsView extends ListMvpView {

    void notifyDataSetChanged();

    void setFixedRecommendTitle(String recommendTitle);
}
