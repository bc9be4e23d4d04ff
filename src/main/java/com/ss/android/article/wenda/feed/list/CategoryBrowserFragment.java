/*
 * Shows a category's page in an article browser and records how long it stays visible. The
 * category and JS flag come from the fragment arguments. The fragment plugs itself into the host
 * activity when that activity is a ListenerRegistry, and takes itself out again at loading edges
 * and in hideDelayed. onResume and setUserVisibleHint(true) start the stay timer; onStop and
 * setUserVisibleHint(false) send the elapsed time as a "stay_category" event. setStatus and
 * setType switch the user-visible hint and the page-active flag, and sendPageVisibilityEvent
 * reports each switch.
 */
package com.ss.android.article.wenda.feed.list;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.article.common.pinterface.account.AccountStatus;
import com.bytedance.article.common.pinterface.account.ListenerRegistry;
import com.bytedance.article.common.pinterface.playback.PlaybackReporter;
import com.bytedance.frameworks.core.screen.ScreenRecord.ScreenRecordBuilder;
import com.ss.android.article.base.feature.app.browser.ArticleBrowserFragment;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.MobClickCombiner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryBrowserFragment extends ArticleBrowserFragment
implements AccountStatus {
    private static final String TAG = "c";

    /**
     * The category serves as the AccountStatus token and as the screen-name suffix; when it is
     * empty, notifyCategoryVisibility does nothing and getScreenName returns null.
     */
    private String category;
    private boolean supportJs;
    /**
     * When set, the next pull-to-refresh event is skipped; onPullToRefreshTriggered clears the
     * flag after every pull.
     */
    private boolean skipPullEvent;
    private Map<String, String> extraParams = new HashMap<>();
    /**
     * Start of the current visible stretch in milliseconds; 0 means the fragment has not resumed
     * yet, so setUserVisibleHint neither restarts nor reports before the first onResume.
     */
    private long stayStartTime;
    private boolean isVisibleToUser;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mJsObject can be null, so the fragment is handed to it only when it exists.
        if (mJsObject != null) {
            mJsObject.setFragment(this);
        }

        FragmentActivity activity = getActivity();
        // When the host is a ListenerRegistry, this fragment takes the listener slot through
        // replaceListener.
        if (activity instanceof ListenerRegistry) {
            ((ListenerRegistry) activity).replaceListener(this);
        }

        // Without arguments, supportJs stays false and category stays null.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        supportJs = args.getBoolean("support_js");
        category = args.getString("category");

        if (StringUtils.isEmpty(category)) {
            return;
        }
    }

    @Override
    public boolean isPrimaryPage() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ListenerRegistry) {
            // Each call also calls addListener on the registry, so every onResume registers the
            // fragment again; an activity that is not a registry always counts as primary.
            return ((ListenerRegistry) activity).addListener(this);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPrimaryPage()) {
            mPageActive = true;
        }

        // The timer restarts on the first resume (stayStartTime 0) or when the fragment resumes
        // while visible, so time spent stopped is not counted.
        if (stayStartTime == 0 || isVisibleToUser) {
            stayStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isVisibleToUser) {
            reportStayTime();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Becoming visible restarts a started timer; becoming hidden reports the time since the
        // last start. A start at 10,000 ms and a hide at 13,500 ms report 3,500.
        if (isVisibleToUser) {
            if (stayStartTime > 0) {
                stayStartTime = System.currentTimeMillis();
            }
        } else {
            if (stayStartTime > 0) {
                reportStayTime();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (StringUtils.isEmpty(category)) {
            return;
        }
    }

    @Override
    public void hideDelayed() {
        super.hideDelayed();
        notifyCategoryVisibility();
    }

    private void notifyCategoryVisibility() {
        if (StringUtils.isEmpty(category)) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof ListenerRegistry) {
            ((ListenerRegistry) activity).removeListener(this);
        }
    }

    @Override
    public void updateProgress(final int progress) {
        // mIsLoading turns each loading edge into one notifyCategoryVisibility call, false to true
        // here and true to false in hideProgressBar, so repeated progress updates do not call it
        // again.
        if (mIsLoading == false) {
            mIsLoading = true;
            notifyCategoryVisibility();
        }
        super.updateProgress(progress);
    }

    @Override
    public void hideProgressBar() {
        if (mIsLoading) {
            mIsLoading = false;
            notifyCategoryVisibility();
        }
        super.hideProgressBar();
    }

    @Override
    public void setStatus(int status) {
        // Status 1 makes the page visible and clears extraParams first. Separately, a valid,
        // active view that is not yet marked active sends one visible event.
        if (status == 1) {
            if (!this.getUserVisibleHint()) {
                extraParams.clear();
                setUserVisibleHint(true);
            }
        }
        if (this.isViewValid() && mPageActive == false && isActive()) {
            mPageActive = true;
            sendPageVisibilityEvent(true);
        }
    }

    @Override
    public void setType(int type) {
        // Type 1 hides the page, and a page marked active sends one hidden event when its view is
        // valid.
        if (type == 1) {
            if (this.getUserVisibleHint()) {
                this.setUserVisibleHint(false);
            }
        }
        if (this.isViewValid() && mPageActive) {
            mPageActive = false;
            sendPageVisibilityEvent(false);
        }
    }

    // interface AccountStatus
    @Override
    public String getToken() {
        return category;
    }

    @Override
    protected ScreenRecordBuilder createScreenRecordBuilder() {
        ScreenRecordBuilder builder = super.createScreenRecordBuilder();
        if (builder != null && !StringUtils.isEmpty(category)) {
            builder.addParam("channel_name", category);
        }
        return builder;
    }

    @Override
    public String getScreenName() {
        if (StringUtils.isEmpty(category)) {
            return null;
        }
        return "channel_" + category;
    }

    @Override
    protected boolean getScreenSwitch() {
        FragmentActivity activity = getActivity();
        // A PlaybackReporter host decides the screen switch through isEnabled; other hosts fall
        // back to the base class.
        if (activity != null && activity instanceof com.bytedance.article.common.pinterface.playback.PlaybackReporter) {
            return ((PlaybackReporter) activity).isEnabled();
        }
        return super.getScreenSwitch();
    }

    @Override
    protected void onPullToRefreshTriggered() {
        if (!this.skipPullEvent) {
            // The label is refresh_pull_ plus the category, so category news gives
            // refresh_pull_news.
            MobClickCombiner.onEvent(mContext, "category", "refresh_pull_" + getToken());
        }
        skipPullEvent = false;
    }

    private void reportStayTime() {
        JSONObject jsonObj = createCategoryJson();
        try {
            // stay_time is now minus stayStartTime. A JSON failure is only logged, and the event
            // is still sent with category_name.
            jsonObj.put("stay_time", (System.currentTimeMillis() - stayStartTime));
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        AppLogNewUtils.onEventV3("stay_category", jsonObj);
    }

    private JSONObject createCategoryJson() {
        // A failed put is only logged, so callers always get a JSONObject, at worst an empty one.
        JSONObject json = new JSONObject();
        try {
            json.put("category_name", category);
        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        return json;
    }
}
