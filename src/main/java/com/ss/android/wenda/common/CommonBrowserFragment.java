/*
 * Wraps the base browser's view in a vertical layout under an SSTitleBar when the arguments ask
 * for a title, then sets the bar up once the view exists. Share data from the page arrives through
 * updateShareData and may reveal the right button, which opens a share dialog with that data and
 * the gd_ext_json extras. The JS bridge is a WendaJsBridge built with the same extras.
 */
package com.ss.android.wenda.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.article.common.utils.StringParseUtils;
import com.google.gson.Gson;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.common.BaseBrowserFragment;
import com.ss.android.article.wenda.utils.CommonShareUtil;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.mine.WendaJsBridge;

import org.json.JSONObject;

/**
 * A web page with an optional title bar (back on the left, share on the right once the page has
 * sent its share data), used for the wendawap lists, agreements and statements.
 */
public class CommonBrowserFragment extends BaseBrowserFragment implements SSTitleBar.TitleBarActionListener {
    /**
     * Null whenever the title bar was not added; the methods using it check for null, and
     * getTitleBar then returns null.
     */
    private SSTitleBar mTitleBar;
    private ShareInfo mShareInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View browserView = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments no title bar is shown; with arguments it is shown unless
        // EXTRA_SHOW_TITLE is false, since it defaults to true.
        if (args == null || !args.getBoolean(EXTRA_SHOW_TITLE, true)) {
            return browserView;
        }
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = (SSTitleBar) inflater.inflate(R.layout.common_browser_title_bar, root, false);
        root.addView(mTitleBar);
        // Height 0 with weight 1 makes the browser take all the height left below the title bar.
        root.addView(browserView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Past this check args is non-null, since mTitleBar is only set when onCreateView found
        // arguments.
        if (mTitleBar == null) {
            return;
        }
        Bundle args = getArguments();
        mTitleBar.setTitleBarActionClickListener(this);
        mTitleBar.setLeftIcon(R.drawable.backicon_all_selector);
        mTitleBar.setTitle(args.getString(EXTRA_TITLE, ""));
        mTitleBar.setDividerVisibility(args.getBoolean(EXTRA_SHOW_TITLE_DIVIDER, true) ? View.VISIBLE : View.GONE);
        mTitleBar.setRightViewVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read before super, so mGdExtJson already holds the bundle value during the base class's
        // onActivityCreated.
        if (mBundle != null) {
            mGdExtJson = mBundle.getString("gd_ext_json");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initTTAndroidObject() {
        if (mJsObject == null) {
            WendaJsBridge jsBridge = new WendaJsBridge(AppData.getInstance(), getContext(), mGdExtJson);
            jsBridge.setLargeImageContext(this);
            jsBridge.setWebView(mWebview);
            jsBridge.setFragment(this);
            mJsObject = jsBridge;
        }
    }

    @Override
    public void onPullToRefresh() {
        loadUrl();
    }

    public SSTitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * The page's share data makes the right button share it, when the caller allowed a right icon.
     */
    public void updateShareData(JSONObject params) {
        // Each call replaces the stored info, so a right-button click shares the latest data the
        // page sent.
        mShareInfo = new Gson().fromJson(params.toString(), ShareInfo.class);
        Bundle args = getArguments();
        // The right button appears only when the title bar exists, parsing gave an object and the
        // caller set EXTRA_SHOW_RIGHT_ICON.
        if (mTitleBar != null && mShareInfo != null && args != null && args.getBoolean(EXTRA_SHOW_RIGHT_ICON, false)) {
            mTitleBar.setRightIcon(R.drawable.moreicon_nav);
            mTitleBar.setRightViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onTitleBarRightBtnClick() {
        if (mShareInfo != null && getActivity() != null) {
            CommonShareUtil.showDialog(getActivity(), mShareInfo, StringParseUtils.parseJsonObject(mGdExtJson));
        }
    }
}
