package com.ss.android.article.base.feature.app.browser;

import com.bytedance.frameworks.core.screen.ScreenRecord.ScreenRecordBuilder;
import com.ss.android.article.common.BaseBrowserFragment;

/**
 * Browser page for in-app web content (web categories, search results). It loads the bundle url,
 * reloads on pull, and tells the page through the JS bridge when it becomes visible or hidden.
 */
public class ArticleBrowserFragment extends BaseBrowserFragment {

    /**
     * Whether the page was last told it is visible.
     */
    protected boolean mPageActive;

    /**
     * The first call comes right after the fragment has started loading its url, so only later
     * pulls reload the page.
     */
    @Override
    public void onPullToRefresh() {
        if (mLastRefreshTime == 0 || mWebview == null) {
            return;
        }
        mWebview.reload();
    }

    /**
     * Whether this page is the one the user is looking at. A standalone browser always is;
     * pages inside a pager override this.
     */
    public boolean isPrimaryPage() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mPageActive && isPrimaryPage()) {
            mPageActive = true;
            sendPageVisibilityEvent(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPageActive) {
            mPageActive = false;
            sendPageVisibilityEvent(false);
        }
    }

    protected void sendPageVisibilityEvent(boolean visible) {
        if (mJsObject != null) {
            mJsObject.sendEventMsg(visible ? "visible" : "invisible", null);
        }
    }

    /**
     * Whether this page is recorded as a screen.
     */
    protected boolean getScreenSwitch() {
        return true;
    }

    @Override
    protected ScreenRecordBuilder createScreenRecordBuilder() {
        if (!getScreenSwitch()) {
            return null;
        }
        return super.createScreenRecordBuilder();
    }
}
