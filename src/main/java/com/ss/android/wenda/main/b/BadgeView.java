/*
 * Contract a view implements to show a badge count, toggle its visibility and bind badge info to a
 * numbered title.
 */
package com.ss.android.wenda.main.b;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.wenda.api.entity.badges.BadgeInfo;

public interface BadgeView extends MvpView {
    void setBadgeCount(int newCount);
    int getBadgeCount();
    void setBadgeVisible(boolean visible);

    void setBadgeInfo(int titleNo, BadgeInfo badgeInfo);
}
