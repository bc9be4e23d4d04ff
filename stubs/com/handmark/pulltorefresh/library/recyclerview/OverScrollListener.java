// Stand-in for the pull-to-refresh library: told of the scroll distance a list could not take (positive past the end, negative past the start).
package com.handmark.pulltorefresh.library.recyclerview;

public interface OverScrollListener {
    void onOverScroll(int delta);
}
