/*
 * Runs the app's main screen: a tab host whose positions are stream (0), follow (1), a hidden
 * "tab_fantasy" placeholder (2), message (3) and mine (4), with each visible tab's indicator kept
 * in tabIndicators at that same index. Indicator clicks go to switchTab, which either handles a
 * reselect or switches the tab, notifies the presenter and reports the click. The tab change
 * listener then resets tip tags and restyles the status bar. Feed-type callbacks (accept,
 * acceptWithFlag, logEvent) store feedType and drive the stream icon's loading spinner and count
 * bubble through setStreamLoading and updateIndicatorBadge. A video controller is created lazily
 * inside videoFrame, and its listeners hide the tab bar while the video is fullscreen.
 */
package com.ss.android.wenda.main.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsActivity2;
import com.bytedance.article.common.helper.ArticleActivityHelper;
import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.ss.android.account.SpipeData;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.UIConfig.TabConfig;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.common.bus.event.SyncVideoPositionEvent;
import com.ss.android.article.common.impl.Refreshable;
import com.ss.android.article.common.module.DislikeDialogManager;
import com.ss.android.article.common.view.SSTabHost;
import com.ss.android.article.wenda.StringCallback;
import com.ss.android.article.wenda.StringFlagCallback;
import com.ss.android.article.wenda.share.CounterSource;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.module.depend.IVideoDepend;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.redbadge.RedBadgeManager;
import com.ss.android.pushmanager.client.PushClient;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.badges.BadgeInfo;
import com.ss.android.wenda.feed.tab.TabFollowFragment;
import com.ss.android.wenda.homepage.fragment.HomePageFragment;
import com.ss.android.wenda.main.MainTabEvents;
import com.ss.android.wenda.main.b.BadgeView;
import com.ss.android.wenda.main.presenter.MainPresenter;
import com.ss.android.wenda.message.fragment.MessageTabFragment;
import com.ss.android.wenda.mine.fragment.MineTabFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends AbsActivity2 implements
        PlaybackReporter, IVideoControllerContext,StringCallback, StringFlagCallback , BadgeView{
    /**
     * Equals the follow tab's index, so clearFollowBadge and the check in showRedBadgeIfNeeded
     * both act on position 1.
     */
    private static final int BADGE_INDEX = 1;

    /**
     * Five slots, one per tab host position; slot 2 stays null because the placeholder tab gets no
     * MainTabIndicator, so every loop and lookup over this array skips nulls.
     */
    private MainTabIndicator[] tabIndicators = new MainTabIndicator[5];

    /**
     * These values match the order in which initTabs adds tabs; index 2 is taken by the hidden
     * placeholder tab, which is why message is 3 and mine is 4.
     */
    private static final int INDICATOR_STREAM = 0;
    private static final int INDICATOR_FOLLOW = 1;
    private static final int INDICATOR_MESSAGE = 3;
    private static final int INDICATOR_MINE = 4;
    /**
     * Container the video controller is created into; its top margin follows the current
     * fragment's CounterSource count.
     */
    private ViewGroup videoFrame;
    /**
     * Remote tab configuration read in initData; when it is null, or an item is missing or not
     * visible, each indicator builder falls back to built-in strings and drawables.
     */
    private TabConfig tabConfig;

    private ArticleActivityHelper mainHelper;
    private SSTabHost tabHost;
    private TabWidget tabWidget;
    /**
     * Set only by accept; while empty, red-badge handling and pending tip fetches are skipped, and
     * acceptWithFlag and updateTabCount ignore callbacks for any other type.
     */
    private String feedType;
    /**
     * Recomputed in onStop and read by showRedBadgeIfNeeded to decide whether a pending red badge
     * may trigger a refresh.
     */
    private boolean canShowBadge = true;
    private String lastTabTag;
    /**
     * Set from RedBadgeManager in onResume and cleared again once showRedBadgeIfNeeded has run
     * with a non-empty feedType.
     */
    private boolean hasRedBadge;
    /**
     * Filled by addFantasyIndicator and hidden together with the tab widget while a video is
     * fullscreen.
     */
    private View fantasyIndicatorView;
    /**
     * Created lazily by getVideoController; it stays null until something asks for it.
     */
    protected IVideoController videoController;
    private IVideoFullscreen fullscreenListener;
    private IVideoController.ICloseListener closeListener;

    @Override
    @NonNull
    protected MvpPresenter createPresenter(Context context) {
        // Delegates to newPresenter; the casts of getPresenter() to MainPresenter elsewhere in
        // this class rely on that method returning a MainPresenter.
        return newPresenter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed on the intent before super.onCreate, so the flag is already present when the base
        // class's creation code runs.
        getIntent().putExtra("delay_override_activity_trans", true);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because initTabs looks up the tab host and tab widget by id in
        // the content view.
        initTabs(savedInstanceState);
    }

    @NonNull
    protected MainPresenter newPresenter(Context context) {
        return new MainPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.wd_main_activity;
    }

    @Override
    protected void bindViews() {
        // Only the video frame is bound here; if it is not found, getVideoController never creates
        // a controller and returns null.
        videoFrame = (ViewGroup) findViewById(R.id.video_frame);
    }

    @Override
    protected void initViews() {

    }

    public void initVideoView() {

    }

    @Override
    protected void initActions() {

    }

    @Override
    protected void initData() {
        // The helper created here is used again in onBackPressed and released in onDestroy.
        mainHelper = new ArticleActivityHelper(this);
        mainHelper.init();

        //在MainActivity中设置playback event reporter
        AppData.getInstance().setPlaybackReporter(this);

        // Read once per creation; later changes to the settings do not reach indicators that were
        // already built.
        tabConfig = AppData.getInstance().getAppSettings().getTabConfig();

        // Paired with PushClient.release in onDestroy.
        PushClient.init(getApplicationContext());
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig().setFitsSystemWindows(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: updateRedBadge must set hasRedBadge before showRedBadgeIfNeeded reads it.
        updateStatusBar();

        updateRedBadge();

        showRedBadgeIfNeeded();

        handlePendingFeedType();
    }

    /**
     * 更新红点
     */
    private void updateRedBadge() {
        // The stored count is read and then reset to 0, so each external red badge is consumed by
        // a single resume.
        hasRedBadge = RedBadgeManager.getInstance(getApplicationContext()).getCount() > 0;

        // 清除标记
        RedBadgeManager.getInstance(getApplicationContext()).setCount(0);
    }

    private void showRedBadgeIfNeeded() {

        // Returning here leaves hasRedBadge set, so a badge that arrives before feedType is known
        // is still acted on when accept later calls this method.
        if(StringUtils.isEmpty(feedType)) {
            return;
        }

        // Example: with the follow tab current (index 1), canShowBadge true and a pending badge,
        // setBadgeCount(5) asks the follow fragment to refresh with type 5, provided it is
        // Refreshable; on tabs 3 or 4 nothing happens.
        if(canShowBadge && hasRedBadge) {
            if(getBadgeCount() == INDICATOR_STREAM || getBadgeCount() == BADGE_INDEX) {
                setBadgeCount(5);
            }
        }

        // reset flag
        hasRedBadge = false;
    }

    private void handlePendingFeedType() {
        if(StringUtils.isEmpty(feedType)) {
            return;
        }

        // The "answer_hottalk" feed type never triggers a tip fetch on resume.
        if(TextUtils.equals(feedType, "answer_hottalk")) {
            return;
        }
        // Unlike accept, the returned tip count is not shown here.
        AppData.getInstance().getAnswerHelper().fetchCategoryTip(feedType, true, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBadgeInfo(int tabPos, BadgeInfo badgeInfo) {
        // A null badge info clears both the number bubble and the dot, because tag 0 hides both.
        if(badgeInfo == null) {
            updateIndicatorBadge(tabPos, 0, 0);
        } else {
            updateIndicatorBadge(tabPos, badgeInfo.count, badgeInfo.show_type);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getBadgeCount() {
        // Returns the current tab index, not a count; showRedBadgeIfNeeded compares it against tab
        // positions.
        return tabHost.getCurrentTab();
    }

    @Override
    public void setBadgeVisible(boolean show) {
        // The flag is passed as the logged-in state, selecting the mine tab's title and icon.
        updateMineIndicator(show);

        updateStatusBar();
    }

    @Override
    public void setBadgeCount(int refreshType) {
        // Forwards refreshType to the current tab's fragment; fragments that are not Refreshable
        // ignore it.
        Fragment fragment = tabHost.getFragment(tabHost.getCurrentTab());
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).refresh(refreshType);
        }
    }

    private void addFantasyTab(LayoutInflater inflater) {
        // This tab exists to occupy index 2; its indicator is gone and not clickable, and its
        // content is a plain Fragment.
        TabHost.TabSpec fantasySpec = tabHost.newTabSpec("tab_fantasy");
        View indicator = inflater.inflate(R.layout.tab_ask_fake_indicator, tabWidget, false);
        indicator.setEnabled(false);
        indicator.setClickable(false);
        indicator.setVisibility(View.GONE);
        fantasySpec.setIndicator(indicator);
        tabHost.addTab(fantasySpec, Fragment.class, null);
    }

    private void addFantasyIndicator(LayoutInflater inflater) {
        // Builds a separate floating indicator tagged "tab_fantasy", added straight onto the tab
        // host at the bottom centre rather than into the tab widget; its clicks go to
        // fantasyTabClickListener, not switchTab.
        View indicator = inflater.inflate(R.layout.tab_fantasy_indicator, tabWidget, false);
        fantasyIndicatorView = indicator;
        ImageView iconView = (ImageView) indicator.findViewById(R.id.indicator_icon);

        // A visible config item supplies the icon; otherwise the built-in fantasy drawable is
        // used.
        TabConfig.TabItemConfig itemConfig = tabConfig == null ? null : tabConfig.getItem("tab_fantasy");
        if (itemConfig != null && itemConfig.visible) {
            iconView.setImageDrawable(itemConfig.icon);
        } else {
            iconView.setImageResource(R.drawable.ic_fantasy);
        }
        iconView.setDuplicateParentStateEnabled(true);

        indicator.setTag("tab_fantasy");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        tabHost.addView(indicator, params);
        indicator.setOnClickListener(fantasyTabClickListener);

        // An entrance event is reported each time this indicator is built.
        JSONObject eventParams = new JSONObject();
        try {
            eventParams.put("enter_from", "click_wenda_tab");
        } catch (JSONException ignored) {

        }
        MainTabEvents.reportMillionPoundEntrance(eventParams);
    }

    private View.OnClickListener fantasyTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the settings report the tab activity as disabled, the configured close tip is
            // shown as a toast.
            if (!AppData.getInstance().getAppSettings().getWdSettingHelper().isTabActivityEnable()) {
                ToastUtils.showToast(MainActivity2.this, AppData.getInstance().getAppSettings().getWdSettingHelper().getTabActivityCloseTip());
                return;
            }
        }
    };

    /**
     * Each indicator passes itself, and switchTab reads the string tag that createIndicator set on
     * it.
     */
    View.OnClickListener indicatorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchTab(v);
        }
    };

    /**
     * Switch between each tab
     *
     * @param tag This tab tag
     */
    private void switchTab(Object tag) {
        // Accepts either a view carrying a string tag or a tag string itself; any other argument
        // type returns without switching.
        if(tabHost == null || tag == null) {
            return;
        }
        String tabTag = null;
        if(tag instanceof View) {
            View v = (View) tag;
            Object viewTag = v.getTag();
            if(viewTag instanceof String) {
                tabTag = (String) viewTag;
            }
        } else if(tag instanceof String) {
            tabTag = (String) tag;
        } else {
            return;
        }

        // The old tag and index are captured before setCurrentTabByTag changes them, because the
        // reselect check and the click report both need the previous tab.
        final String oldTabTag = tabHost.getCurrentTabTag();
        final int oldTabIdx = tabHost.getCurrentTab();
        if(tabTag.equals(oldTabTag)) {
            onTabReselected(oldTabIdx);
        } else {
            tabHost.setCurrentTabByTag(tabTag);

            // Maps the new tag back to its array index; tags without a mapping give -1.
            final int index = tabIndexForTag(tabTag);
            onTabSwitched(index, oldTabIdx);
        }
    }

    /**
     * Gets current valid fragment.
     *
     * @return Valid fragment.
     */
    private Fragment getCurrentFragment() {
        int position = tabHost.getCurrentTab();
        return tabHost.getFragment(position);
    }

    private void onTabSwitched(int tabIdx, int lastIndex) {
        MainPresenter presenter = (MainPresenter) getPresenter();

        // The presenter is told about the new index first, then the video margin and click report
        // follow.
        presenter.onTabClicked(tabIdx);

        //当前tab切换了，video_frame需要添加或者移除top_margin
        updateVideoMargin();

        MainTabEvents.reportTabClick(tabIdx, lastIndex, null);
        // Leaving the stream tab stops its loading spinner; for example, switching from stream to
        // message (index 3) restores the stream icon.
        if(tabIdx != 0) {
            setStreamLoading(0, false);
        }
    }

    private void onTabReselected(int tabIdx) {
        MainPresenter presenter = (MainPresenter) getPresenter();
        // Reselecting a tab notifies the presenter and asks the current fragment to refresh with
        // type 3; on the follow tab the follow badge is also cleared.
        presenter.onPageSelected(tabIdx);

        setBadgeCount(3);

        if(tabIdx == INDICATOR_FOLLOW) {
            clearFollowBadge();
        }
    }

    /**
     * Only the four real tabs map to indices; "tab_fantasy" and unknown tags yield -1.
     */
    private int tabIndexForTag(String tag) {
        if("tab_stream".equals(tag)) {
            return INDICATOR_STREAM;
        } else if ("tab_mine".equals(tag)) {
            return INDICATOR_MINE;
        } else if ("tab_follow".equals(tag)) {
            return INDICATOR_FOLLOW;
        } else if ("tab_message".equals(tag)) {
            return INDICATOR_MESSAGE;
        }
        return -1;
    }

    private void initTabs(Bundle savedInstanceState) {
        // On recreation, fragments restored by the fragment manager are removed first, so the tab
        // host below creates fresh ones instead of duplicating them.
        removeOldFragments(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);

        tabHost = (SSTabHost) findViewById(android.R.id.tabhost);
        // Tab fragments are placed into the realtabcontent container by the support fragment
        // manager.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        tabWidget = (TabWidget) findViewById(android.R.id.tabs);

        tabHost.setOnTabChangedListener(tabChangeListener);

        // create stream tab
        String tag = "tab_stream";
        // The stream tab is added first, which gives it index 0.
        int icon = R.drawable.home_icon_selector;
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        MainTabIndicator indicator = createIndicator(inflater, tag, R.string.main_title_stream, icon);
        tabSpec.setIndicator(indicator);
        tabHost.addTab(tabSpec, HomePageFragment.class, new Bundle());
        tabIndicators[INDICATOR_STREAM] = indicator;

        //create follow tab
        tag = "tab_follow";
        icon = R.drawable.follow_icon_selector;
        tabSpec = tabHost.newTabSpec(tag);
        indicator = createIndicator(inflater, tag, R.string.follow_add_text, icon);
        tabSpec.setIndicator(indicator);
        tabHost.addTab(tabSpec, TabFollowFragment.class, new Bundle());
        tabIndicators[INDICATOR_FOLLOW] = indicator;

        addFantasyTab(inflater);

        //create message tab
        tag = "tab_message";
        icon = R.drawable.message_icon_selector;
        tabSpec = tabHost.newTabSpec(tag);
        indicator = createIndicator(inflater, tag, R.string.main_title_message, icon);
        tabSpec.setIndicator(indicator);
        tabHost.addTab(tabSpec, MessageTabFragment.class, new Bundle());
        tabIndicators[INDICATOR_MESSAGE] = indicator;

        //create mine tab
        final boolean loginIn = SpipeData.getInstance().isLoggedIn();
        if (loginIn) {
            icon = R.drawable.profile_icon_selector;
        } else {
            icon = R.drawable.notlogin_icon_selector;
        }

        int titleRes = loginIn ? R.string.main_title_mine : R.string.main_title_notlogin;

        tag = "tab_mine";
        tabSpec = tabHost.newTabSpec(tag);
        indicator = createIndicator(inflater, tag, titleRes, icon);
        tabSpec.setIndicator(indicator);
        Bundle extras = new Bundle();
        tabHost.addTab(tabSpec, MineTabFragment.class, extras);
        tabIndicators[INDICATOR_MINE] = indicator;

        // Clicks on every real indicator go through indicatorClickListener; slot 2 is null and is
        // skipped.
        for(int i = 0, n = tabIndicators.length; i < n; i++) {
            MainTabIndicator tabIndicator = tabIndicators[i];
            if (tabIndicator != null) {
                tabIndicator.setOnClickListener(indicatorClickListener);
            }
        }

        // Every tip view starts with tag type -1; the tab change listener resets it the same way
        // on each switch.
        for(MainTabIndicator tabIndicator : tabIndicators) {
            if(tabIndicator != null) {
                tabIndicator.tipView.setTagType(-1);
            }
        }
        // Applies the status bar styling for whichever tab is current after setup.
        updateStatusBar();
    }

    private void removeOldFragments(Bundle icicle) {
        // Only runs when restoring from saved state; a fresh start has no old fragments.
        if (icicle == null) {
            return;
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment == null) {
                continue;
            }
            transaction.remove(fragment);
        }
        // The removal is committed with commitAllowingStateLoss before the tab host is set up.
        transaction.commitAllowingStateLoss();
    }

    private void updateMineIndicator(boolean loggedIn) {
        MainTabIndicator indicator = tabIndicators[INDICATOR_MINE];
        if(indicator == null) {
            return;
        }

        // The config key depends on login state ("tab_mine" or "tab_unlogin"), whereas
        // createIndicator always looks up "tab_mine" for this tab.
        TabConfig.TabItemConfig itemConfig = tabConfig == null ? null : tabConfig.getItem(loggedIn ? "tab_mine" : "tab_unlogin");
        int iconId;
        String text;
        // A visible config item overrides both text and icon; otherwise the login state selects
        // the built-in string and drawable.
        if (itemConfig != null && itemConfig.visible) {
            indicator.titleView.setText(itemConfig.text);
            indicator.iconView.setImageDrawable(itemConfig.icon);
        } else {
            if (loggedIn) {
                iconId = R.drawable.profile_icon_selector;
            } else {
                iconId = R.drawable.notlogin_icon_selector;
            }

            text = getString(loggedIn ? R.string.main_title_mine : R.string.main_title_notlogin);
            indicator.titleView.setText(text);
            indicator.iconView.setImageResource(iconId);
        }
    }

    private void updateStatusBar() {
        // Returns before any tab is current, for example when called before tabs exist.
        String curTabTag = tabHost.getCurrentTabTag();
        if (StringUtils.isEmpty(curTabTag)) {
            return;
        }

        ImmersedStatusBarHelper statusBarHelper = getImmersedStatusBarHelper();
        final boolean isAboveM = StatusBarConfigs.isAtLeastMarshmallow();

        // All four real tabs get the same settings; on API 23+ the status bar uses c6 with light
        // icons, below that status_bar_color_white with light icons off, and any other tag leaves
        // the status bar unchanged.
        switch (curTabTag) {
            case "tab_stream":
                statusBarHelper.setFitsSystemWindows(true);
                statusBarHelper.setStatusBarColor(isAboveM ? R.color.c6 : R.color.status_bar_color_white);
                statusBarHelper.setUseLightStatusBarInternal(isAboveM);
                break;
            case "tab_message":
            case "tab_follow":
            case "tab_mine":
                statusBarHelper.setFitsSystemWindows(true);
                statusBarHelper.setStatusBarColor(isAboveM ? R.color.c6 : R.color.status_bar_color_white);
                statusBarHelper.setUseLightStatusBarInternal(isAboveM);
                break;
        }
    }

    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Once the activity is destroyed only the tag is recorded, so no views are touched.
            if(isDestroyed()) {
                lastTabTag = tabId;
                return;
            }

            // Every tab change resets all tip views' tag type to -1 before restyling the status
            // bar.
            for(MainTabIndicator tabIndicator : tabIndicators) {
                if(tabIndicator != null) {
                    tabIndicator.tipView.setTagType(-1);
                }
            }

            updateStatusBar();
            lastTabTag = tabId;
        }
    };

    private MainTabIndicator createIndicator(LayoutInflater inflater, String key, int titleId, int iconId) {

        // The tab_indicator layout's root must be a MainTabIndicator; it is inflated without being
        // attached so the tab spec can own it.
        MainTabIndicator indicator = (MainTabIndicator) inflater.inflate(R.layout.tab_indicator, tabWidget, false);

        TextView titleView = (TextView) indicator.findViewById(R.id.indicator_title);
        ImageView iconView = (ImageView) indicator.findViewById(R.id.indicator_icon);

        // A visible config item for this key replaces the title and icon; otherwise titleId and
        // iconId are used.
        TabConfig.TabItemConfig itemConfig = tabConfig == null ? null : tabConfig.getItem(key);
        if (itemConfig != null && itemConfig.visible) {
            titleView.setText(itemConfig.text);
            iconView.setImageDrawable(itemConfig.icon);
        } else {
            titleView.setText(getString(titleId));
            iconView.setImageResource(iconId);
        }

        // The key becomes the view tag that switchTab reads and tabIndexForTag maps to an index.
        indicator.setTag(key);
        return indicator;
    }


    @Override
    public void onBackPressed() {
        // Back handling goes to the video controller first, then the stream fragment, and finally
        // the activity helper.
        if(videoController != null && videoController.backPress(this)) {
            return;
        }
        int position = tabHost.getCurrentTab();
        // Only the stream tab's fragment gets a chance to consume back, and only if it is a
        // HomePageFragment.
        if (INDICATOR_STREAM == position) {
            Fragment fragment = tabHost.getFragment(position);
            if(fragment instanceof HomePageFragment) {
                boolean handled = ((HomePageFragment) fragment).onTabBackPressed();
                if(handled) {
                    return;
                }
            }
        }
        // mainHelper is null after onDestroy, so a late back press does nothing at this step.
        if(mainHelper != null) {
            mainHelper.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Badges may trigger a refresh later only if AppData holds no resumed activity, either
        // because there is no reference or because the reference it holds is empty.
        canShowBadge = AppData.getInstance().resumedActivity == null ||
                AppData.getInstance().resumedActivity.get() == null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Video playback resources are released on every pause when a video instance exists.
        if(ServiceLocator.getServiceOrProxy(IVideoDepend.class).getInst() != null) {
            ServiceLocator.getServiceOrProxy(IVideoDepend.class).getInst().releaseWhenOnPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mainHelper != null) {
            mainHelper.onDestroy();
        }
        mainHelper = null;

        // The controller is told the activity is gone before the shared video instance is cleared.
        if (videoController != null) {
            videoController.onActivityDestroy();
        }
        ServiceLocator.getServiceOrProxy(IVideoDepend.class).clearInstance();

        PushClient.release(getApplicationContext());
    }


    public boolean isStreamTab() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**{@inheritDoc}*/
    @Override
    public IVideoController getVideoController() {
        // The controller is created on first request only; the margin is updated first so the
        // frame already sits at the current fragment's offset when the controller is built into
        // it.
        if (videoController == null && videoFrame != null) {
            updateVideoMargin();
            videoController = ServiceLocator.getServiceOrProxy(IVideoDepend.class).createNew(getContext(), videoFrame, true);
            // The listeners are built once and reused, and attached only if the service returned a
            // controller.
            initFullscreenListeners();
            if (videoController != null) {
                videoController.setFullScreenListener(fullscreenListener);
                videoController.setOnCloseListener(closeListener);
            }
        }
        return videoController;
    }

    private void initFullscreenListeners() {
        if (fullscreenListener == null) {
            fullscreenListener = new IVideoFullscreen() {
                @Override
                public void onFullscreen(boolean isFullScreen) {
                    // Fullscreen hides the tab widget and the fantasy indicator; leaving
                    // fullscreen shows them again and posts an event to sync the video position.
                    UIUtils.setViewVisibility(tabWidget, isFullScreen ? View.GONE : View.VISIBLE);
                    UIUtils.setViewVisibility(fantasyIndicatorView, isFullScreen ? View.GONE : View.VISIBLE);
                    if (!isFullScreen) {
                        BusProvider.post(new SyncVideoPositionEvent(true));
                    }

                    // Any open dislike dialog is dismissed on every fullscreen change.
                    if (DislikeDialogManager.getInstance() != null
                            && DislikeDialogManager.getInstance().getLastDislikeDialog() != null) {
                        DislikeDialogManager.getInstance().getLastDislikeDialog().dismiss();
                    }
                }
            };
        }

        if (closeListener == null) {
            closeListener = new IVideoController.ICloseListener() {
                @Override
                public void onClose(boolean isFullScreen) {
                    // Ignored while finishing; a fullscreen close goes through onBackPressed,
                    // which lets the video controller handle it first.
                    if (isFinishing()) {
                        return;
                    }

                    if (isFullScreen) {
                        onBackPressed();
                    } else if (videoController != null && videoController.isVideoVisible()) {
                        videoController.releaseMedia();
                    }
                }
            };
        }
    }

    private void updateVideoMargin() {
        // Example: if the current fragment is a CounterSource reporting 120, the frame's top
        // margin becomes 120; other fragments leave the margin unchanged.
        if (videoFrame != null && tabHost != null) {

            Fragment fragment = getCurrentFragment();
            if (fragment instanceof CounterSource) {
                setVideoTopMargin(((CounterSource) fragment).getCount());
            }
        }
    }

    private void setVideoTopMargin(int margin) {
        // Negative margins are ignored, and layout params are only reassigned when the value
        // actually changes, which avoids needless relayouts.
        if (videoFrame != null && margin >= 0) {
            ViewGroup.LayoutParams layoutParams = videoFrame.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                if (marginLayoutParams.topMargin != margin) {
                    marginLayoutParams.topMargin = margin;
                    videoFrame.setLayoutParams(marginLayoutParams);
                }
            }
        }
    }
    /**{@inheritDoc}*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The sync event is posted before the superclass handles the configuration change.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            BusProvider.post(new SyncVideoPositionEvent(true));
        }
        super.onConfigurationChanged(newConfig);
    }

    /**{@inheritDoc}*/
    @Override
    public void acceptWithFlag(String type, boolean hasData) {
        // Results for any type other than the current feedType are dropped.
        if (!StringUtils.equal(feedType, type)) {
            return;
        }

        // A follow feed that returned no data clears the stored follow badge info and the follow
        // tab's badge.
        if (StringUtils.equal(feedType, "answer_follow")) {
            if(!hasData) {
                AppData.getInstance().getCommentHelper().clearBadgeInfo(71);
                updateIndicatorBadge(1, 0, 0);
            }
        }

        // Example: with the stream tab current and hasData true, the spinner starts; with tab 3
        // current, the stream icon is restored instead, because the spinner only runs at position
        // 0.
        int position = tabHost.getCurrentTab();

        setStreamLoading(position, hasData);
        if (hasData) {
            ((MainPresenter) getPresenter()).dismissLoginDialog();
        }
    }

    /**{@inheritDoc}*/
    @Override
    public void accept(String type) {
        // feedType is stored before showRedBadgeIfNeeded runs, so a badge held back while feedType
        // was empty can now be handled.
        feedType = type;
        showRedBadgeIfNeeded();
        // Null, "question_and_answer" and "answer_follow" types never show a count bubble on the
        // stream tab.
        if (type == null
                || StringUtils.equal("question_and_answer", type)
                || StringUtils.equal("answer_follow", type)) {
            return;
        }

        // Stops any spinner first, then shows the fetched tip count for this type.
        setStreamLoading(INDICATOR_STREAM, false);
        String count = AppData.getInstance().getAnswerHelper().fetchCategoryTip(type, true, true);
        updateTabCount(type, count);
    }

    /**{@inheritDoc}*/
    @Override
    public void logEvent(String type, String act, String data) {
        // Uses the same type filter as accept and treats data as the count string.
        if (type == null
                || StringUtils.equal("question_and_answer", type)
                || StringUtils.equal("answer_follow", type)) {
            return;
        }

        updateTabCount(type, data);
    }

    private void updateTabCount(String type, String count) {
        // Only counts for the current feedType are shown.
        if (StringUtils.equal(type, feedType)) {
            MainTabIndicator indicator = tabIndicators[INDICATOR_STREAM];
            if(indicator == null) {
                return;
            }

            ImageView loadingImg = indicator.iconView;
            // While the icon's tag is TRUE, the spinner is running and the count bubble is not
            // shown over it.
            if (loadingImg.getTag() instanceof Boolean && (boolean) loadingImg.getTag()) {
                return;
            }

            // Example: "12" shows a bubble with 12 (tag 2); "0", or a string that cannot be parsed
            // and so defaults to 0, hides both bubble and dot.
            int n = MiscUtils.parseInt(count, 0);
            if(n > 0) {
                // Show all content updates using tip bubble
                updateIndicatorBadge(INDICATOR_STREAM, n, 2);
            } else {
                updateIndicatorBadge(INDICATOR_STREAM, n, 0);
            }
        }
    }

    private void setStreamLoading(int position, boolean loading) {
        // Whatever the position, only the stream indicator is changed; position just decides
        // whether the spinner may start.
        if (position < 0 || position >= tabIndicators.length) {
            return;
        }

        MainTabIndicator indicator = tabIndicators[INDICATOR_STREAM];
        if (indicator == null) {
            return;
        }

        // Returns early when the icon already has the requested state, recorded as its Boolean
        // tag.
        if (indicator.iconView.getTag() instanceof Boolean && (boolean) indicator.iconView.getTag() == loading) {
            return;
        }

        int icon;

        final ImageView iconView = indicator.iconView;

        if (loading && position == INDICATOR_STREAM) {
            if (iconView.getTag() instanceof Boolean && (boolean) iconView.getTag() == loading) {
                return;
            }

            // Starting the spinner swaps in the loading drawable, records the last fetch time for
            // feedType and clears the count bubble.
            icon = R.drawable.homeicon_tab_loading;
            iconView.setImageResource(icon);
            AppData.getInstance().getAnswerHelper().setLastBehotTime(feedType, System.currentTimeMillis());

            // clear bubble tip view
            updateIndicatorBadge(INDICATOR_STREAM, 0, 0);

            // Any running animation is cleared before the repeating rotation starts, so animations
            // never stack.
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_repeat);
            UIUtils.clearAnimation(iconView);
            UIUtils.setViewVisibility(iconView, View.VISIBLE);
            if (animation != null) {
                iconView.startAnimation(animation);
            }

            // TRUE marks the spinner as active; updateTabCount and this method both read the tag.
            iconView.setTag(Boolean.TRUE);
        } else {

            // Stopping restores the configured stream icon or the built-in selector, then clears
            // the animation.
            TabConfig.TabItemConfig itemConfig = tabConfig == null ? null : tabConfig.getItem("tab_stream");
            if (itemConfig != null && itemConfig.visible) {
                iconView.setImageDrawable(itemConfig.icon);
            } else {
                icon = R.drawable.home_icon_selector;
                iconView.setImageResource(icon);
            }
            UIUtils.clearAnimation(iconView);
            iconView.setTag(Boolean.FALSE);
        }
    }

    private void updateIndicatorBadge(int position, int badgeCount, int badgeTag) {
        if(position < 0 || position >= tabIndicators.length) {
            return;
        }

        MainTabIndicator indicator = tabIndicators[position];
        if(indicator == null) {
            return;
        }

        // badgeTag 2 shows the number bubble, 1 shows the dot, and any other value hides both.
        int tipVisibility = badgeTag == 2 ? View.VISIBLE : View.INVISIBLE;
        int dotVisibility = badgeTag == 1 ? View.VISIBLE : View.INVISIBLE;

        if(badgeTag == 2 && indicator.tipView != null) {
            indicator.tipView.setNumber(badgeCount);
        }
        UIUtils.setViewVisibility(indicator.tipView, tipVisibility);
        UIUtils.setViewVisibility(indicator.dotView, dotVisibility);

        // The offset is half the configured badge offset when the config is enabled, otherwise
        // 10dp; for example, a badge offset of 24 gives 12dp, which is then converted to pixels.
        int dip = tabConfig != null && tabConfig.getEnabled() ? tabConfig.getBadgeOffset() / 2 : 10;
        int offeset = (int) UIUtils.dip2Px(this, dip);
        if (tipVisibility == View.VISIBLE) {

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicator.tipView.getLayoutParams();
            // This centres the bubble on its anchor; for example, with a tip 40 wide and 30 high
            // and an offset of 30px, leftMargin is -20 and topMargin is 15.
            layoutParams.leftMargin = (int) (-1.0f * indicator.tipView.getTagWidth() / 2.0f);
            layoutParams.topMargin = (int) (offeset - indicator.tipView.getTagHeight() / 2.0f);
        }
    }

    public void clearFollowBadge() {
        // Clears both the bubble and the dot on the follow tab.
        updateIndicatorBadge(BADGE_INDEX, 0, 0);
    }
}
