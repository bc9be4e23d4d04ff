// Stand-in for the pull-to-refresh library: told when a smooth scroll starts and ends.
package com.handmark.pulltorefresh.library.recyclerview;

public interface SmoothScrollCallback {
    void onSmoothScrollStart();

    void onSmoothScrollEnd();
}
