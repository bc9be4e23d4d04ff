// Stand-in for the pull-to-refresh library: turns a refreshable view's overscroll into a header or footer pull.
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {

    private OverscrollHelper() {
    }

    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                                    int scrollRange, int fuzzyThreshold, float scaleFactor, boolean isTouchEvent) {
        int delta;
        int scroll;
        if (view.getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL) {
            delta = deltaX;
            scroll = scrollX;
        } else {
            delta = deltaY;
            scroll = scrollY;
        }
        if (!view.isPullToRefreshOverScrollEnabled() || view.isRefreshing()) {
            return;
        }
        PullToRefreshBase.Mode mode = view.getMode();
        if (mode.permitsPullToRefresh() && !isTouchEvent && delta != 0) {
            int newScroll = delta + scroll;
            if (newScroll < -fuzzyThreshold) {
                if (mode.showHeaderLoadingLayout()) {
                    // At both ends this stub checks scroll for zero and scales newScroll alone;
                    // the library checks the pull view's own getScrollX/getScrollY instead and
                    // adds it before scaling.
                    if (scroll == 0) {
                        view.setState(PullToRefreshBase.State.OVERSCROLLING);
                    }
                    view.setHeaderScroll((int) (scaleFactor * newScroll));
                }
            } else if (newScroll > scrollRange + fuzzyThreshold) {
                if (mode.showFooterLoadingLayout()) {
                    if (scroll == 0) {
                        view.setState(PullToRefreshBase.State.OVERSCROLLING);
                    }
                    view.setHeaderScroll((int) (scaleFactor * (newScroll - scrollRange)));
                }
            } else if (Math.abs(newScroll) <= fuzzyThreshold || Math.abs(newScroll - scrollRange) <= fuzzyThreshold) {
                view.setState(PullToRefreshBase.State.RESET);
            }
        } else if (isTouchEvent && view.getState() == PullToRefreshBase.State.OVERSCROLLING) {
            view.setState(PullToRefreshBase.State.RESET);
        }
    }
}
