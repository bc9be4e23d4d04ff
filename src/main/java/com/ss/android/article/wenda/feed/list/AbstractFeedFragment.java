/*
 * Base feed-list fragment that adds item impression tracking, stay-time reporting, inline video
 * handling and a loading flag sent to the host activity. initViews creates the impression managers
 * and registers a pack callback with the global ImpressionHelper; onDestroyView unregisters it and
 * saves whatever impressions are still pending. Resuming or becoming visible resumes impressions
 * and stamps resumeTime. Pausing or becoming hidden releases a visible video, pauses impressions
 * and reports the time since that stamp. The video controller comes from the host activity, and
 * message-bus subscribers keep video position and login state in sync.
 */
package com.ss.android.article.wenda.feed.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.account.bus.event.LoginStatusEvent;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.action.impression.ImpressionSaveData;
import com.ss.android.article.base.feature.app.impression.CachedImpressionManager;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.base.util.JsonBuilder;
import com.ss.android.article.common.bus.event.SyncVideoPositionEvent;
import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.model.detail.Article;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.wenda.StringFlagCallback;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.VideoCardHelper;
import com.ss.android.article.wenda.feed.view.VideoFeedItem;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

public abstract class AbstractFeedFragment<P extends ListPresenter> extends AbstractFeedListFragment<P> implements FeedContext {
    /**
     * Set only when the host activity implements StringFlagCallback. It gets the category with
     * true when a reload starts and false when the reload finishes or fails.
     */
    private StringFlagCallback loadingListener; // 加载状态监听
    protected boolean needsRefresh;
    protected String category;
    /**
     * Stays 0 until the first onResume. The stay time reported is the current time minus this
     * value.
     */
    private long resumeTime;
    private CachedImpressionManager impressionHelper;
    private ImpressionCallback categoryImpression;
    private ImpressionCallback recommendUserImpression;


    /**
     * Lets the global ImpressionHelper pull pending impressions from this fragment. remove=true
     * also clears them, maxAge is ignored, and the callback returns null before the manager
     * exists.
     */
    private ImpressionHelper.PackCallback packCallback = new ImpressionHelper.PackCallback() {
        @Override
        public List<ImpressionSaveData> packImpressions(long maxAge, boolean remove) {
            if (impressionHelper != null) {
                if (remove) {
                    return impressionHelper.packAndClearImpressions();
                } else {
                    return impressionHelper.packImpressions();
                }
            }
            return null;
        }
    };

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Runs after super.initViews, so the adapter bound inside is whatever the superclass holds
        // at this point.
        initImpressionHelpers();
    }

    @Override
    protected void initData() {
        super.initData();
        if (getArguments() != null) {
            category = getArguments().getString("category");
        }
        if (getActivity() instanceof StringFlagCallback) {
            loadingListener = (StringFlagCallback) getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (impressionHelper != null) {
            impressionHelper.updateVisibleEntries("return");
            impressionHelper.resumeImpressions();
        }

        // The first resume always stamps the time; later resumes stamp it only while this fragment
        // is the visible one.
        if (resumeTime == 0 || getUserVisibleHint()) {
            resumeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseVideoOnPause();
        if (impressionHelper != null) {
            impressionHelper.pauseImpressions();
        }
        // Only the visible tab reports, so a hidden tab's background time is not counted.
        if(isVisibleToUser()){
            reportStayTime();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists, so nothing happens until the fragment is
        // added and its view is valid.
        if (isAdded() && isViewValid()) {
            if (isVisibleToUser) {
                if (impressionHelper != null) {
                    impressionHelper.updateVisibleEntries("change_channel");
                    impressionHelper.resumeImpressions();
                }
                // The stamp is refreshed only after a first onResume has set it. For example,
                // visible at 10000 and hidden at 25000 reports a stay_time of 15000.
                if (resumeTime > 0) {
                    resumeTime = System.currentTimeMillis();
                }
            } else {
                releaseVideoOnPause();
                if (impressionHelper != null) {
                    impressionHelper.pauseImpressions();
                }
                if (resumeTime > 0) {
                    reportStayTime();
                }
            }
        }
    }

    @Override
    public void onStartLoading(boolean isReload, boolean isChangeMode) {
        super.onStartLoading(isReload, isChangeMode);
        // Only a visible tab's plain reload is reported; mode changes and hidden tabs send
        // nothing.
        if (loadingListener != null && isReload && !isChangeMode && isVisibleToUser()) {
            loadingListener.acceptWithFlag(category, true);
        }
    }

    @Override
    public void onFinishLoading(boolean isReload, boolean isChangeMode, boolean hasMore, List items) {
        super.onFinishLoading(isReload, isChangeMode, hasMore, items);
        if (isReload && !isChangeMode) {
            if (loadingListener != null && isVisibleToUser()) {
                loadingListener.acceptWithFlag(category, false);
            }
        }
    }

    @Override
    public void onError(boolean retry, Throwable exception, boolean isChangeMode) {
        super.onError(retry, exception, isChangeMode);
        // Errors clear the flag only when retry is true and the tab is visible.
        if (loadingListener != null && retry) {
            if (isVisibleToUser()) {
                loadingListener.acceptWithFlag(category, false);
            }
        }
    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Runs on every scroll callback, not just when scrolling stops. It checks whether the
        // bound video is still on screen.
        onScrollIdle();
    }

    @Override
    public void onViewScrollChanged(int l, int t, int oldl, int oldt) {
        super.onViewScrollChanged(l, t, oldl, oldt);
        syncVideoPosition(false);
    }

    @Override
    protected void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        releaseVideoOnPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback is unregistered first; then the remaining impressions are packed, cleared
        // and saved in one step.
        ImpressionHelper.getInstance().unregisterOnPackImpressionsCallback(packCallback);
        if (impressionHelper != null) {
            ImpressionHelper.getInstance().saveImpressionData(impressionHelper.packAndClearImpressions());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getVideoController() != null) {
            getVideoController().onActivityDestroy();
        }
    }

    @Override
    public IVideoControllerContext getVideoControllerContext() {
        // Returns null when the host activity does not provide a video controller. Every video
        // helper below then does nothing.
        if (getActivity() instanceof IVideoControllerContext) {
            return (IVideoControllerContext) getActivity();
        }
        return null;
    }

    @Override
    public CachedImpressionManager getItemImpressionHelper() {
        return impressionHelper;
    }

    @Override
    public ImpressionCallback getListImpressionHelper() {
        return categoryImpression;
    }

    @Override
    public ImpressionCallback getFeedImpressionHelper() {
        return recommendUserImpression;
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onSyncVideoPosition(@NotNullable SyncVideoPositionEvent event) {
        if (isFinishing()) {
            return;
        }
        syncVideoPosition(event.mNeedDelay);
    }

    private void syncVideoPosition(boolean needDelay) {
        Article article = AppData.getInstance().getCurrentDetailItem();
        // Syncs only when the controller is playing the same video as the current detail article.
        if (getVideoController() == null || article == null || !TextUtils.equals(article.videoId,
                getVideoController().getVideoId())) {
            return;
        }

        // While the notify view is expanded, the sync is delayed even if the caller did not ask
        // for a delay.
        if (!needDelay && mNotifyViewHelper != null && !mNotifyViewHelper.isCollapsed()) {
            needDelay = true;
        }
        getVideoController().syncPosition(needDelay);
    }

    protected IVideoController getVideoController() {
        return getVideoControllerContext() != null ? getVideoControllerContext().getVideoController() : null;
    }

    /**
     * 页面不可见或下拉刷新时释放正在显示的视频
     */
    protected void releaseVideoOnPause() {
        if (getVideoController() != null && getVideoController().isVideoVisible()) {
            getVideoController().releaseWhenOnPause();
        }
    }

    private void onScrollIdle() {
        IVideoController video = getVideoController();
        // Nothing is checked in fullscreen or when no view is bound to the video.
        if (video == null || video.getBindedTag() == null || video.isFullScreen()) {
            return;
        }

        if (isVisibleToUser()) {
            int childCount = mRecyclerView.getChildCount();
            boolean foundTag = false;
            Object tag = video.getBindedTag();
            // Searches the visible children for the bound tag, either as a VideoFeedItem's bind
            // tag or as the detail of a VideoCardHelper stored in the view's tag. Both are
            // compared by identity.
            for (int i = 0; i < childCount; i++) {
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                if (holder.itemView instanceof VideoFeedItem
                        && tag == ((VideoFeedItem) holder.itemView).getVideoBindTag()) {
                    foundTag = true;
                    break;
                }
                Object bindTag = holder.itemView.getTag(R.id.tag_feed_list_video_help);
                if (bindTag instanceof VideoCardHelper
                        && tag == ((VideoCardHelper) bindTag).getDetail()) {
                    foundTag = true;
                    break;
                }
            }

            // If the bound item has scrolled off screen, the video is dismissed; otherwise its
            // position follows the list.
            if (!foundTag) {
                video.dismiss(true);
            } else {
                video.syncPosition(false);
            }
        }
    }

    private void initImpressionHelpers() {
        impressionHelper = new CachedImpressionManager(getContext(), 14);
        // The category list impression uses the category as its key and sends it again as
        // category_id in the extra JSON.
        categoryImpression = new ImpressionCallback() {
            @Override
            public int getListType() {
                return 1;
            }

            @Override
            public String getKeyName() {
                return category;
            }

            @Override
            public JSONObject getExtra() {
                JsonBuilder builder = new JsonBuilder();
                builder.put("category_id", category);
                return builder.getJson();
            }
        };
        // The recommended-user impression has a fixed key and no extra data.
        recommendUserImpression = new ImpressionCallback() {
            @Override
            public int getListType() {
                return 19;
            }

            @Override
            public String getKeyName() {
                return "u11_recommend_user";
            }

            @Override
            public JSONObject getExtra() {
                return null;
            }
        };
        ImpressionHelper.getInstance().registerOnPackImpressionsCallback(packCallback);
        impressionHelper.bindAdapter(mAdapter);
    }

    private void reportStayTime() {
        JSONObject command = buildCategoryParams();
        try {
            // stay_time is in milliseconds, measured from the last resumeTime stamp.
            command.put("stay_time", System.currentTimeMillis() - resumeTime);
        } catch (JSONException e) {
            // not happen;
        }
        AppLogNewUtils.onEventV3("stay_category", command);
    }

    protected JSONObject buildCategoryParams() {
        // A null category leaves category_name out, because org.json removes the key when it is
        // given a null value.
        JSONObject params = new JSONObject();
        try {
            params.put("category_name", category);
        } catch (JSONException e) {
            // not happen;
        }
        return params;
    }

    /**
     * 登录状态变化时刷新
     */
    @Subscriber
    public void onLoginStatusChange(@NotNullable LoginStatusEvent event) {
        // Refreshes right away only when the view is valid, visible and resumed; otherwise it just
        // marks the fragment as needing a refresh.
        if (isViewValid() && isVisibleToUser() && isResumed()) {
            //登陆的时候刷一次
            refresh(2);
        } else {
            //否则标记为待刷新
            needsRefresh = true;
        }
    }
}
