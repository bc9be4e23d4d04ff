/*
 * View contract for a settings screen: cache and release text, logout layout by login state,
 * clear-cache dialog.
 */
package com.ss.android.wenda.mine.view;

import com.bytedance.frameworks.base.mvp.MvpView;

public interface MineSettingsView extends MvpView {

    void setCacheText(String cache);

    void setReleaseText(String release);

    void handleLogoutLayout(boolean login);

    void showClearCacheDialog();
}
