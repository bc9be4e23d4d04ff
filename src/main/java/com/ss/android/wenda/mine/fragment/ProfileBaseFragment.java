/*
 * Base for profile pages rendered in a pull-to-refresh WebView, with a WendaJsBridge installed as
 * the page's JavaScript object. Refreshes run the page's window.refresh function with a key naming
 * what to update. Pull-to-refresh drag, answer-change bus events and follow-state bus events all
 * trigger refreshes. Block and unblock results from FollowManager for the shown user, and JS
 * action bus events, are passed to the bridge. The FollowManager listener and message bus
 * registration run from onViewCreated to onDestroy, and subclasses supply isMineTab and the title
 * bar click behaviour.
 */
package com.ss.android.wenda.mine.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bytedance.article.common.utils.StringParseUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.common.BaseBrowserFragment;
import com.ss.android.article.common.bus.event.AnswerChangeEvent;
import com.ss.android.article.common.bus.event.FollowStateChangeEvent;
import com.ss.android.article.common.bus.event.JsActionEvent;
import com.ss.android.article.wenda.utils.ShareInfoContentBuilder;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.mine.WendaJsBridge;
import com.ss.android.wenda.mine.analytics.MineEventLogger;
import com.ss.android.wenda.utils.TitleBarShareHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

public abstract class ProfileBaseFragment extends BaseBrowserFragment implements PullToRefreshBase.OnPullEventListener, FollowManager.UserActionListener, SSTitleBar.TitleBarActionListener {

    /**
     * Id of the profile being shown; it is logged with avatar clicks and share data, and
     * onUserActionDone ignores actions for any other user.
     */
    protected long mUid;
    /**
     * Keys sent to the page by refreshWebview; doRefresh uses UPDATE_BLOCK_ANIMATE and follow
     * changes use UPDATE_TAB_COUNT.
     */
    public static final String UPDATE_BLOCK_ANIMATE = "update_block_animate";
    public static final String UPDATE_TAB_COUNT = "update_tab_count";
    public static final String UPDATE_PROFILE = "update_profile";
    protected LinearLayout mLoginLayoutContainer;
    protected SSTitleBar mTitleBar;

    @Override
    public View onCreateView(LayoutInflater LayoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = super.onCreateView(LayoutInflater, viewGroup, savedInstanceState);
        mLoginLayoutContainer = rootView.findViewById(R.id.login_layout_container);
        mTitleBar = rootView.findViewById(R.id.title_bar);
        ProgressBar progress = rootView.findViewById(R.id.ss_htmlprogessbar);
        // The HTML loading bar from the layout is hidden here, and isShowProgressbar and
        // setHideProgressBar keep it off.
        progress.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getWebView().setVerticalScrollBarEnabled(false);
        setHideProgressBar(true);
        mPullWebView.setBackgroundColor(getResources().getColor(R.color.c6));
        mPullWebView.setOnPullEventListener(this);
        setTitleView();
        // Both registrations must stay paired with the removals in onDestroy, or the singleton
        // FollowManager and the bus would keep calling a destroyed fragment.
        FollowManager.getInstance(NewMediaApplication.getInst()).addListener(this);
        BusProvider.register(this);
    }

    @Override
    protected boolean isShowProgressbar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_profile_fragment;
    }

    protected void setTitleView() {
        mTitleBar.setDividerVisibility(View.GONE);
        mTitleBar.setTitleBarActionClickListener(this);
        setLeftTitleView();
    }

    protected void setLeftTitleView() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read before super so mGdExtJson is already set while the superclass's onActivityCreated
        // runs.
        mGdExtJson = mBundle.getString("gd_ext_json");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initTTAndroidObject() {
        // Builds the bridge only once, so repeated calls keep the existing mJsObject.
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
        // The refresh is only sent to the page, and the pull view is completed at once without
        // waiting for the page to reload.
        doRefresh();
        mPullWebView.onRefreshComplete();
    }

    protected void doRefresh() {
        refreshWebview(UPDATE_BLOCK_ANIMATE);
    }

    protected void refreshWebview(String type) {
        // Builds the argument object, e.g. type "update_tab_count" loads
        // javascript:window.refresh({"key":"update_tab_count"}). If put throws, the page gets an
        // empty object.
        JSONObject jo = new JSONObject();
        try {
            jo.put("key", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String method = "javascript:window.refresh(" + jo.toString() + ")";
        LoadUrlUtils.loadUrl(mWebview, method);
    }

    /**
     * Previous pull state, so onPullEvent can react to transitions and not just to states.
     */
    private PullToRefreshBase.State mLastState = PullToRefreshBase.State.RESET;

    @Override
    public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        // Leaving RESET for PULL_TO_REFRESH after the page has loaded swaps the right title view
        // for the progress bar. Only a direct move from PULL_TO_REFRESH back to RESET swaps them
        // back here; other paths rely on updateContentOver.
        if (state == PullToRefreshBase.State.PULL_TO_REFRESH && mLastState == PullToRefreshBase.State.RESET && isLoadFinished()) {
            mTitleBar.setRightViewVisibility(View.INVISIBLE);
            mTitleBar.setProgressBarVisibility(View.VISIBLE);
        } else if (state == PullToRefreshBase.State.RESET && mLastState == PullToRefreshBase.State.PULL_TO_REFRESH) {
            mTitleBar.setProgressBarVisibility(View.GONE);
            mTitleBar.setRightViewVisibility(View.VISIBLE);
        }
        mLastState = state;
    }

    @Override
    public void showLargeImage(List<ImageInfo> infoList, int position) {
        // After the superclass shows the images, the click is logged against the profile user id.
        super.showLargeImage(infoList, position);
        // 看大图
        MineEventLogger.logProfileAvatarClick(mUid);
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        doTitleBarLeftBtnClick();
    }

    protected void doTitleBarLeftBtnClick() {

    }

    @Override
    public void onTitleBarRightBtnClick() {
        doTitleBarRightBtnClick();
    }

    protected void doTitleBarRightBtnClick() {
        // The status bar style follows isMineTab when the right title button is tapped.
        if (mJsObject instanceof WendaJsBridge) {
            ((WendaJsBridge) mJsObject).setStatusBarDark(isMineTab());
        }
    }

    public abstract boolean isMineTab();

    @Override
    public void onUserLoaded(int platform, BaseUserRelation baseUserRelation) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FollowManager.getInstance(NewMediaApplication.getInst()).removeListener(this);
        BusProvider.unregister(this);
    }

    public void updateShareInfo(final String shareInfo) {
        // The right icon is set on every call, but sharing is wired only when shareInfo is
        // non-empty and the subclass allows the outside share icon.
        mTitleBar.setRightIcon(R.drawable.moreicon_nav);
        if (!TextUtils.isEmpty(shareInfo) && showOutSideShareIcon()) {
            JSONObject gdExtJson = StringParseUtils.parseJsonObject(mGdExtJson);
            // The share event data is the page's gd_ext_json with the profile id added.
            gdExtJson = MineEventLogger.appendProfileId(gdExtJson, mUid);
            TitleBarShareHelper.setupTitleBarShare(mTitleBar, gdExtJson.toString(), "user_profile_share", new TitleBarShareHelper.ShareContentProvider() {

                @Override
                public ShareContent getShareContent(ShareType type) {
                    // The ShareInfo JSON is parsed again each time share content is requested, not
                    // when the icon is set up.
                    return new ShareInfoContentBuilder((ShareType.Share) type,
                            new Gson().fromJson(shareInfo, ShareInfo.class)).build();
                }
            });
        }
    }

    protected boolean showOutSideShareIcon() {
        return true;
    }

    public void updateContentOver() {
        // Restores the title bar after a pull refresh, also covering pull paths that onPullEvent
        // does not restore.
        if (mTitleBar != null) {
            mTitleBar.setProgressBarVisibility(View.GONE);
            mTitleBar.setRightViewVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUserActionDone(int platform, int action, BaseUserRelation baseUserRelation) {
        // Only platform 1009 actions about the user shown here are handled; action 102 sets the
        // bridge's blocked state and 103 clears it.
        if (baseUserRelation == null || platform != 1009) {
            return;
        }
        boolean isCurrent = mUid == baseUserRelation.mUserId;
        if (!isCurrent) {
            return;
        }
        if (action == 102) {
            if (mJsObject instanceof WendaJsBridge) {
                ((WendaJsBridge)mJsObject).setBlockedState(true);
            }
        } else if (action == 103) {
            if (mJsObject instanceof WendaJsBridge) {
                ((WendaJsBridge)mJsObject).setBlockedState(false);
            }

        }
    }

    @Subscriber
    private void onEmptyBusEvent(@NotNullable JsActionEvent event) {
        // Bus events that arrive after the fragment is finishing or its view is gone are dropped,
        // so nothing is sent to a dead WebView.
        if (isFinishing() || !isViewValid())
            return;

        if (mJsObject instanceof WendaJsBridge) {
            ((WendaJsBridge) mJsObject).sendEventStatus(event.mType, event.mId, event.mStatus);
        }
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onAnswerChanged(@NotNullable AnswerChangeEvent event) {
        if (isFinishing() || !isViewValid())
            return;

        // An answer change reloads the page data with the block-animation key.
        doRefresh();
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onFollowStatusChanged(@NotNullable FollowStateChangeEvent event) {
        if (isFinishing() || !isViewValid())
            return;

        // A follow change only asks the page to update its tab counts.
        refreshWebview(UPDATE_TAB_COUNT);
    }
}
