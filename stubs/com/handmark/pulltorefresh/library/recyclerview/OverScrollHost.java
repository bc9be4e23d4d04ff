// Stand-in for the pull-to-refresh library: a layout manager that reports over-scroll to listeners.
package com.handmark.pulltorefresh.library.recyclerview;

public interface OverScrollHost {
    void addOverScrollListener(OverScrollListener listener);
}
