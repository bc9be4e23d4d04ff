// Stand-in for the handmark pull-to-refresh library (the maker's fork): holder of the view-scroll listener of a pull-to-refresh view.
package com.handmark.pulltorefresh.library;

public class e {

    /**
     * Told when the pull-to-refresh view itself scrolls (the pulled header moving), as in
     * View.onScrollChanged.
     */
    public interface a_2 {
        void onViewScrollChanged(int l, int t, int oldl, int oldt);
    }
}
