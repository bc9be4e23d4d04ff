/*
 * Reports whether a supplied scrollable view is at its top and flings it, for list, scroll,
 * recycler, web and detail scroll views. The view is fetched from the provider on every call, so
 * the provider may hand back a different view over time. isAtTop treats a missing view or an
 * unlisted type as being at the top, while fling does nothing for them.
 */
package com.ss.android.wenda.editor;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.ss.android.article.wenda.widget2.PullToRefreshExtendRecyclerView;
import com.ss.android.wenda.widget.DetailScrollView;

public class ScrollHelper {
    /**
     * Read once at construction; fling uses it to choose between fling and smoothScrollBy for
     * lists.
     */
    private int sdkVersion;
    private ScrollableViewProvider provider;

    public interface ScrollableViewProvider {
        View getScrollableView();
    }

    public ScrollHelper() {
        sdkVersion = Build.VERSION.SDK_INT;
    }

    public void setScrollableViewProvider(ScrollableViewProvider provider) {
        this.provider = provider;
    }

    private View findScrollableView() {
        if (provider == null) {
            return null;
        } else {
            return provider.getScrollableView();
        }
    }

    //在顶部吗
    public boolean isAtTop() {
        View view = findScrollableView();
        if (view == null) {
            return true;
        }
        // The type checks run in this order and the first match wins, so a view that is an
        // instance of several listed types is handled by the earliest one.
        if (view instanceof AdapterView<?>) {
            return isAdapterAtTop((AdapterView<?>) view);
        }
        if (view instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) view);
        }
        if (view instanceof RecyclerView) {
            return isRecyclerAtTop((RecyclerView) view);
        }
        if (view instanceof WebView) {
            return isWebViewAtTop((WebView) view);
        }
        if (view instanceof DetailScrollView) {
            return ((DetailScrollView) view).isAtTop();
        }
        return true;
    }

    private boolean isRecyclerAtTop(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }

        // Only a LinearLayoutManager is inspected; any other layout manager, or none, gives false.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int firstItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            View firstView = recyclerView.getChildAt(0);

            int pos = firstItem;

            // Header views of an ExtendRecyclerView inside a PullToRefreshExtendRecyclerView are
            // not counted as content. Example: first visible position 2 with 2 headers gives pos
            // 0, which counts as top if the first child's top is 0.
            if (recyclerView instanceof ExtendRecyclerView && recyclerView.getParent() instanceof PullToRefreshExtendRecyclerView) {
                ExtendRecyclerView extendRecyclerView = (ExtendRecyclerView) recyclerView;
                pos = firstItem - extendRecyclerView.getHeaderViewsCount();
            }

            // With no children there is nothing to scroll, so an empty view counts as top.
            if (firstView == null || pos <= 0 && firstView.getTop() == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isAdapterAtTop(AdapterView<?> adapterView) {

        if (adapterView == null) {
            return false;
        }
        int firstItem = adapterView.getFirstVisiblePosition();
        View firstView = adapterView.getChildAt(0);
        // Top means adapter position 0 is the first visible item and its child starts exactly at
        // the top edge; an empty view counts as top.
        if (firstView == null || firstItem == 0 && firstView.getTop() == 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isScrollViewAtTop(ScrollView scrollView) {
        if (scrollView == null) {
            return false;
        }
        // Any scroll offset of zero or less counts as top.
        if (scrollView.getScrollY() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isWebViewAtTop(WebView webView) {
        if (webView == null) {
            return false;
        }
        if (webView.getScrollY() <= 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * velocityY is a fling velocity. distance and duration are used only by the pre-Lollipop list
     * fallback.
     */
    @SuppressLint("NewApi")
    public void fling(int velocityY, int distance, int duration){

        View view = findScrollableView();

        //处理AbsListView，LOLLIPOP以下不支持fling，改用smoothScrollBy
        if(view instanceof AbsListView){
            AbsListView absListView = (AbsListView) view;
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                absListView.fling(velocityY);
            }else{
                // Before Lollipop, distance and duration are passed on unchanged and velocityY is
                // ignored.
                absListView.smoothScrollBy(distance, duration);
            }
        } else if(view instanceof ScrollView){
            ((ScrollView) view).fling(velocityY);
        }else if(view instanceof RecyclerView){
            ((RecyclerView)view).fling(0, velocityY);
        }else if(view instanceof WebView){
            ((WebView)view).flingScroll(0,velocityY);
        }else if(view instanceof DetailScrollView){
            ((DetailScrollView)view).fling(velocityY);
        }
    }
}
