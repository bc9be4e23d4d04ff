/*
 * Lets a screen be refreshed with a cause code taken from the TYPE_ constants. TYPE_UNKNOWN is -1,
 * and the other codes run from 0 to 8.
 */
package com.ss.android.article.common.impl;

public interface Refreshable {
    int TYPE_UNKNOWN = -1;
    int TYPE_PULL_REFRESH = 0;//手动下拉
    int TYPE_CLICK_TOP_TAB_REFRESH = 1;//点击顶部tab刷新
    int TYPE_AUTO_REFRESH = 2;//自动定时刷新
    int TYPE_CLICK_BOTTOM_TAB_REFRESH = 3;//点击底部tab刷新
    int TYPE_CLICK_LAST_READ_REFRESH = 4;//点击上次看到
    int TYPE_RED_BADGE_REFRESH = 5;
    int TYPE_CHANNEL_RED_BADGE_REFRESH = 6;
    int TYPE_RELOAD = 7;
    int TYPE_CLICK_RETURN = 8;

    void refresh(int refreshType);
}
