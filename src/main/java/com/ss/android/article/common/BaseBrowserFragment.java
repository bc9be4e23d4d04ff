/*
 * Abstract web fragment that wraps the web view in a pull-to-refresh container and drives a
 * loading animation from page-load callbacks. onActivityCreated registers itself for page events
 * and reads the URL, key and refresh options from mBundle. It then sets the pull mode and calls
 * pullToRefresh once, so subclasses supply content in onPullToRefresh; loadUrl loads mBaseUrl with
 * a day-mode parameter added. A user pull sets mIsPullToRefresh, which onPageStarted uses up to
 * show the refreshing header. onPageFinished and onPageReceivedError close that header.
 */
package com.ss.android.article.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.article.common.utils.BrowserUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.jsbridge.WendaArticleJsObject;
import com.ss.android.article.common.impl.Refreshable;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.newmedia.app.BrowserFragment;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.newmedia.webview.SSWebView;
import com.ss.android.theme.ThemeConfig;

public abstract class BaseBrowserFragment extends BrowserFragment implements Refreshable,
        BrowserFragment.PageLoadListener {

    private static final String TAG = "BaseBrowserFragment";

    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ENABLE_REFRESH = "enable_refresh";
    public static final String EXTRA_SHOW_TITLE = "extra_show_title";
    public static final String EXTRA_SHOW_TITLE_SHARE_ICON = "show_title_share_icon";
    public static final String EXTRA_SHOW_TITLE_DIVIDER = "show_title_divider";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URI_HOST = "uri_host";
    public static final String EXTRA_REFRESH_MIN_INTERVAL = "refresh_min_interval";
    public static final String EXTRA_ENABLE_PULL_REFRESH = "enable_pull_refresh";
    public static final String EXTRA_USE_COVER = "user_cover";
    public static final String EXTRA_SHOW_RIGHT_ICON = "extra_show_right_icon";
    public static final String EXTRA_USE_SHARE_DIALOG = "use_share_dialog";

    /**
     * Passed to the JS bridge object as its source in initTTAndroidObject.
     */
    protected String mKey;
    protected String mBaseUrl;
    protected boolean mEnableRefresh;
    /**
     * Set by pullToRefresh after onPullToRefresh returns, and compared with mRefreshMinInterval in
     * isCanRefresh.
     */
    protected long mLastRefreshTime;
    /**
     * In seconds; isCanRefresh multiplies it by 1000.
     */
    protected int mRefreshMinInterval;
    protected PullToRefreshSSWebView mPullWebView;
    private boolean mEnablePullRefresh = true;
    private boolean mUserCover = false;
    private LoadingView mAnimView;
    /**
     * Starts from isShowLoadAnim() in onCreateView; a bundle value in onActivityCreated can
     * replace it.
     */
    private boolean mShowLoadAnim = true;

    private static void debugWebHistory(WebView webview, String tag) {
        AppDownloadUtils.debugWebHistory(webview, TAG, tag);
    }

    /**
     * Subclasses override this to set the default for mShowLoadAnim.
     */
    protected boolean isShowLoadAnim() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mShowLoadAnim = isShowLoadAnim();
        mAnimView = (LoadingView) view.findViewById(R.id.load_anim_view);

        return view;
    }


    /**
     * 开始播放加载动画
     */
    protected void startLoadAnim() {
        UIUtils.setViewVisibility(mAnimView, View.VISIBLE);
        mAnimView.showLoading();
    }

    /**
     * 停止播放加载动画
     */
    protected void stopLoadAnim() {
        UIUtils.setViewVisibility(mAnimView, View.GONE);
        mAnimView.hideLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set first, so the listener is in place before super.onActivityCreated and the first load
        // run.
        setOnPageLoadListener(this);
        if (mBundle != null) {
            mKey = mBundle.getString(EXTRA_KEY);
            mBaseUrl = mBundle.getString(EXTRA_URL);
            mEnableRefresh = mBundle.getBoolean(EXTRA_ENABLE_REFRESH);
            mRefreshMinInterval = mBundle.getInt(EXTRA_REFRESH_MIN_INTERVAL);
            mEnablePullRefresh = mBundle.getBoolean(EXTRA_ENABLE_PULL_REFRESH, true);
            mUserCover = mBundle.getBoolean(EXTRA_USE_COVER, false);
            // Replaces the subclass default only when the bundle contains this key.
            mShowLoadAnim = mBundle.getBoolean("bundle_show_load_anim", mShowLoadAnim);
        }
        // The steps below use mPullWebView, which is assigned only in getWebView.
        super.onActivityCreated(savedInstanceState);

        // With animation off, the view is hidden here, and the page callbacks also skip start and
        // stop.
        if (!mShowLoadAnim) {
            UIUtils.setViewVisibility(mAnimView, View.GONE);
        }

        if (mEnablePullRefresh) {
            mPullWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mPullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SSWebView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<SSWebView> refreshView) {
                    // A pull while a load is running is ignored. Otherwise the flag tells
                    // onPageStarted to keep the refreshing header shown.
                    if (!mIsLoading) {
                        mIsPullToRefresh = true;
                        onPullToRefreshTriggered();
                        pullToRefresh();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<SSWebView> refreshView) {
                }
            });
        } else {
            mPullWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // The first load runs whether or not pull refresh is enabled, and it records
        // mLastRefreshTime.
        pullToRefresh();
    }

    protected void onPullToRefreshTriggered() {
        // do nothing
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_browser_fragment;
    }

    @Override
    protected SSWebView getWebView(View layoutView) {
        mPullWebView = (PullToRefreshSSWebView)layoutView.findViewById(R.id.webview);
        // Lets the user keep scrolling the page while the header shows refreshing.
        mPullWebView.setScrollingWhileRefreshingEnabled(true);
        SSWebView webView = mPullWebView.getRefreshableView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        return webView;
    }

    @Override
    protected void initTTAndroidObject() {
        // The bridge object is built only once; later calls keep the existing one.
        if (mJsObject == null) {
            WendaArticleJsObject jsObject = new WendaArticleJsObject(AppData.inst(), getActivity());
            jsObject.setLargeImageContext(this);
            jsObject.setWebView(mWebview);
            jsObject.setFragment(this);
            jsObject.setSourceFrom(mKey);
            mJsObject = jsObject;
        }
    }

    @Override
    protected void tryRefreshTheme(){
        super.tryRefreshTheme();
        if(mPullWebView != null){
            boolean isNightMode = ThemeConfig.isNightModeToggled();
            mPullWebView.getLoadingLayoutProxy().setTheme(isNightMode);

            // 0 is sent in night mode and 1 in day mode. The window.TouTiao&& guard makes the call
            // do nothing on pages that lack that object.
            String javascript = isNightMode ? "javascript: window.TouTiao&&TouTiao.setDayMode(0)"
                    : "javascript: window.TouTiao&&TouTiao.setDayMode(1)";
            LoadUrlUtils.loadUrl(mWebview, javascript);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * load url
     */
    protected void loadUrl() {
        // A null or empty base URL loads nothing.
        if (StringUtils.isEmpty(mBaseUrl)) {
            return;
        }

        boolean isNightMode = AppData.inst().isNightModeToggled();
        String url = BrowserUtils.appendDayModeParam(mBaseUrl, isNightMode);

        LoadUrlUtils.loadUrl(mWebview, url);
    }
    @Override
    public void refresh(int type) {
        // The type argument is ignored; this only puts the container into its refreshing state.
        mPullWebView.setRefreshing();
    }


    public abstract void onPullToRefresh();

    protected boolean isCanRefresh() {
        // For example, an interval of 30 means 30000 ms. Refresh is allowed only when
        // mEnableRefresh is true and more than 30 s have passed since the last pullToRefresh.
        return mEnableRefresh && System.currentTimeMillis() - mLastRefreshTime > mRefreshMinInterval * 1000;
    }

    protected void tryRefresh() {
        if (isCanRefresh()) {
            // The 2 is passed to refresh, which does not read it.
            refresh(2);
        }
    }

    private void pullToRefresh() {
        onPullToRefresh();
        // The timestamp is taken after onPullToRefresh returns.
        mLastRefreshTime = System.currentTimeMillis();
    }

    public void setEnablePullRefresh(boolean enablePullRefresh) {
        // Stored even before the view exists. onActivityCreated then reads the bundle value over
        // it whenever mBundle is non-null.
        this.mEnablePullRefresh = enablePullRefresh;

        if (mPullWebView == null) {
            return;
        }

        if (enablePullRefresh) {
            mPullWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullWebView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    protected boolean isUseCover() {
        return mUserCover;
    }

    public boolean getEnablePullRefresh() {
        return mEnablePullRefresh;
    }

    private boolean mIsPullToRefresh;
    /**
     * Set in onPageFinished and never reset here, so it stays true after the first page finishes.
     */
    private boolean mPageLoadFinished = false;

    public boolean isLoadFinished() {
        return mPageLoadFinished;
    }

    @Override
    public void onPageStarted() {
        // Clears the pull flag, so only the load started by that pull shows the refreshing header.
        if (mIsPullToRefresh) {
            mPullWebView.setRefreshing();
            mIsPullToRefresh = false;
        }
        if (mShowLoadAnim) {
            startLoadAnim();
        }
    }

    @Override
    public void onPageFinished() {
        mPullWebView.onRefreshComplete();
        // Sends the current mode to the page after each load, using the same script as
        // tryRefreshTheme.
        String javascript = AppData.inst().isNightModeToggled() ? "javascript: window.TouTiao&&TouTiao.setDayMode(0)"
                : "javascript: window.TouTiao&&TouTiao.setDayMode(1)";
        LoadUrlUtils.loadUrl(mWebview, javascript);
        if (mShowLoadAnim) {
            stopLoadAnim();
        }
        mPageLoadFinished = true;
    }

    @Override
    public void onPageReceivedError(int errorCode) {
        // Only closes the header; the animation and mPageLoadFinished are left as they are.
        mPullWebView.onRefreshComplete();
    }

    @Override
    public void onDomReady() {
        // The animation can stop here, before onPageFinished, which then calls stopLoadAnim again.
        if (mShowLoadAnim) {
            stopLoadAnim();
        }
    }

    protected boolean isFinishing() {
        // A fragment with no activity counts as finishing.
        return getActivity() == null || getActivity().isFinishing();
    }
}
