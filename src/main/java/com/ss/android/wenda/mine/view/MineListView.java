/*
 * View contract for a list screen: look up a MineItem by type string, toggle empty state, show
 * errors, refresh.
 */
package com.ss.android.wenda.mine.view;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.wenda.mine.item.MineItem;

public interface MineListView extends MvpView{

    MineItem findItem(String type);

    void showEmpty();

    void hideEmpty();

    void showError(String msg);

    void refresh();

}
