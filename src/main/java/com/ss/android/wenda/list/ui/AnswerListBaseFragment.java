/*
 * Abstract answer-list screen for one question, whose subclasses supply the page source, list type
 * and tool-bar visibility. It reads the question id and request parameters from the launching
 * intent and turns them into request parameters. It sets up the title bar, the row dividers and
 * impression tracking, and creates a video player for the video frame only when first asked. While
 * registered on the message bus, it applies digg/bury, comment-count and repost events to the
 * matching answer row and redraws only that row. Scroll callbacks keep a playing video on its
 * card, or dismiss it once that card is no longer on screen.
 */
package com.ss.android.wenda.list.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;
import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.common.bus.event.CommentChangeEvent;
import com.ss.android.article.common.bus.event.DiggBuryEvent;
import com.ss.android.article.common.bus.event.RepostCommentEvent;
import com.ss.android.article.common.bus.event.SyncVideoPositionEvent;
import com.ss.android.article.wenda.activity.BackStackHelper;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.module.depend.IVideoDepend;
import com.ss.android.module.manager.ModuleManager;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.list.a.VideoCardController;
import com.ss.android.wenda.list.presenter.AnswerListPresenter;

import java.util.List;

import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

public abstract class AnswerListBaseFragment extends BasePageListFragment
        implements SSTitleBar.TitleBarActionListener,
        IVideoControllerContext, BackStackHelper.WendaActivityCallback, IAnswerListController {
    /**
     * Comes from the "qid" intent extra; if it is empty the activity is finished. It is also the
     * key name of the impression group.
     */
    protected String mQuestionId;
    /**
     * The full-screen and close listeners are built once by initVideoListener and handed to each
     * video controller that getVideoController creates.
     */
    private IVideoFullscreen mIVideoFullscreen;
    private IVideoController.ICloseListener mICloseListener;
    protected String mGdExtJson;
    protected String mApiParams;
    protected SSTitleBar mTitleBar;
    protected LinearLayout mTitleLayout;
    protected AnswerListToolBar mAnswerToolBar;
    protected View mRootView;
    /**
     * Stays null until getVideoController first runs with a bound video frame; code that reads it
     * directly must allow for null.
     */
    private IVideoController mVideoController;
    protected ViewGroup mVideoFrame;
    protected DividerDecoration mDecoration;

    /**
     * A flag held for the list's collaborators, read and written through hasShownRecommendLayout
     * and setHasShownRecommendLayout.
     */
    protected boolean mHasShownRecommend;
    protected TTImpressionManager mImpressionManager;
    protected ImpressionCallback mImpressionGroup;

    @Override
    @NonNull
    protected AnswerListPresenter createListPresenter(final Context context) {
        return new AnswerListPresenter(context, this);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.answer_list_fragment;
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter<>();
    }

    @Override
    protected boolean allowPullToRefresh() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            mGdExtJson = intent.getStringExtra("gd_ext_json");
            mApiParams = intent.getStringExtra("api_param");
            // The raw "api_param" extra is passed through JsonParamUtils.addSourceParam with the
            // subclass's page source before it is stored and sent with every request.
            mApiParams = JsonParamUtils.addSourceParam(mApiParams, null, getPageSource());
            mQuestionId = intent.getStringExtra("qid");
        }

        // A null intent also lands here, because the question id then stays null, so the screen
        // never runs without a question.
        if (TextUtils.isEmpty(mQuestionId)) {
            getActivity().finish();
            return;
        }
    }

    protected abstract String getPageSource();

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);
        mTitleBar = (SSTitleBar) root.findViewById(R.id.title_view);
        mTitleBar.setDividerVisibility(View.GONE);
        mVideoFrame = (ViewGroup) root.findViewById(R.id.video_frame);
        mTitleLayout = (LinearLayout) root.findViewById(R.id.wd_title);
        mRootView = root;
        // Change animations are turned off so that the notifyItemChanged calls from bus events
        // redraw a row in place.
        final RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // add divider decoration
        mDecoration = new DividerDecoration();
        mDecoration.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_decoration));
        // Only list type 0 gets a divider under the last header; every other type is drawn without
        // one.
        mDecoration.setHeaderDividerEnabled(getAnswerListType() == 0);
        mDecoration.setFooterDividerEnabled(false);
        mRecyclerView.addItemDecoration(mDecoration);
    }

    protected abstract boolean isShowAnswerToolBar();

    @Override
    protected boolean needRefreshItemDecoration() {
        return true;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        mImpressionManager = new TTImpressionManager();
        mImpressionGroup = new ImpressionCallback() {
            @Override
            public int getListType() {
                // The impression list type is 15 when getAnswerListType() returns 0, and 16 for
                // any other value.
                return getAnswerListType() == 0 ? 15 : 16;
            }

            @Override
            public String getKeyName() {
                return mQuestionId;
            }

            @Override
            public JSONObject getExtra() {
                return null;
            }
        };
    }

    @Override
    protected void initActions(View rootView) {
        super.initActions(rootView);
        mTitleBar.setTitleBarActionClickListener(this);
        // Registering here is what lets the @Subscriber methods below receive events; onDestroy
        // unregisters to match.
        BusProvider.register(this);
    }

    @Override
    protected ParamsMap initRequestParams() {
        final ParamsMap paramsMap = new ParamsMap();
        paramsMap.put("qid", mQuestionId);
        paramsMap.put("api_param", mApiParams);
        paramsMap.put("gd_ext_json", mGdExtJson);
        // The list type is sent as text, so type 0 becomes "0".
        paramsMap.put("request_type", String.valueOf(getAnswerListType()));
        return paramsMap;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mImpressionManager != null) {
            mImpressionManager.resumeImpressions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Media is released only while a video is actually playing; a paused or idle controller is
        // left alone.
        if (mVideoController != null && mVideoController.isVideoPlaying()) {
            mVideoController.releaseWhenOnPause();
        }
        if (mImpressionManager != null) {
            mImpressionManager.pauseImpressions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoController != null) {
            mVideoController.onActivityDestroy();
        }
        BusProvider.unregister(this);
        if (mImpressionManager != null) {
            // Impressions gathered during the session are packed, cleared from the manager and
            // handed to ImpressionHelper for saving.
            ImpressionHelper.getInstance().saveImpressionData(mImpressionManager.packAndClearImpressions());
        }
        if (mRecyclerView != null) {
            // Detaching the adapter lets the RecyclerView let go of its view holders when the
            // screen is destroyed.
            mRecyclerView.setAdapter(null);
        }

    }

    @Override
    protected void onScrollToLoad(final RecyclerView recyclerView) {
        super.onScrollToLoad(recyclerView);
        // Besides loading the next page, this logs "question_loadmore" with the parsed gd_ext_json
        // as its parameters.
        AppLogNewUtils.onEventV3("question_loadmore", StringParseUtils.parseJsonObject(mGdExtJson));
    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Runs on every scroll step, so the video check below must stay cheap.
        handlePlayingVideoOnScroll();
    }

    @Override
    public void onViewScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onViewScrollChanged(l, t, oldl, oldt);
        syncVideoPosition(false);
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        // The check keeps a second click from finishing an activity that is already finishing.
        if (!isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onTitleBarRightBtnClick() {
    }

    public void initVideoView() {

    }

    @Override
    public IVideoControllerContext getVideoControllerContext() {
        return this;
    }

    @Override
    public IVideoController getVideoController() {
        // The controller is created once, only after bindViews has found the video frame. If
        // createNew returns null, the listeners are not attached and the next call tries again.
        if (mVideoController == null && mVideoFrame != null) {
            mVideoController = ModuleManager.getModule(IVideoDepend.class).createNew(getContext(), mVideoFrame, true);
            initVideoListener();
            if (mVideoController != null) {
                mVideoController.setFullScreenListener(mIVideoFullscreen);
                mVideoController.setOnCloseListener(mICloseListener);
            }
        }
        return mVideoController;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Returning to portrait posts a delayed sync event, which onSyncVideoPosition handles on
        // the UI thread, so the inline player re-aligns with its card.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            BusProvider.post(new SyncVideoPositionEvent(true));
        }
        super.onConfigurationChanged(newConfig);
    }

    public boolean isStreamTab() {
        return false;
    }

    /**
     * Each listener is created once and then reused, even if the controller is created again.
     */
    private void initVideoListener() {
        if (mIVideoFullscreen == null) {
            mIVideoFullscreen = new IVideoFullscreen() {
                @Override
                public void onFullscreen(boolean fullscreen) {
                    if (mVideoController == null) {
                        return;
                    }
                    // Entering full screen hides the title bar and the answer tool bar and turns
                    // off slide-back. Leaving it restores them, with the tool bar shown only if
                    // isShowAnswerToolBar allows, and posts a delayed position sync.
                    UIUtils.setViewVisibility(mTitleBar, fullscreen ? View.GONE : View.VISIBLE);
                    UIUtils.setViewVisibility(mAnswerToolBar, !fullscreen && isShowAnswerToolBar() ? View.VISIBLE : View.GONE);
                    if (!fullscreen) {
                        BusProvider.post(new SyncVideoPositionEvent(true));
                    }
                    if (getActivity() instanceof SlideBackActivity) {
                        SlideBackActivity container = (SlideBackActivity) getActivity();
                        container.setSlideable(!fullscreen);
                    }
                }
            };
        }
        if (mICloseListener == null) {
            mICloseListener = new IVideoController.ICloseListener() {
                @Override
                public void onClose(boolean closeActivity) {
                    if (isFinishing()) {
                        return;
                    }
                    // A closeActivity request goes through the activity's back press. Otherwise
                    // only a visible video's media is released and the screen stays open.
                    if (closeActivity) {
                        getActivity().onBackPressed();
                    } else {
                        if (mVideoController != null && mVideoController.isVideoVisible()) {
                            mVideoController.releaseMedia();
                        }
                    }
                }
            };
        }
    }

    /**
     * Syncs only when the app's current detail item has the same video id as the controller; a
     * null detail item or controller makes this a no-op.
     */
    private void syncVideoPosition(final boolean delayed) {
        Article currentDetailItem = AppData.getInstance().getCurrentDetailItem();
        if (mVideoController != null && currentDetailItem != null) {
            if (!StringUtils.equal(currentDetailItem.videoId, mVideoController.getVideoId())) {
                return;
            }
            mVideoController.syncPosition(delayed);
        }
    }

    private void handlePlayingVideoOnScroll() {
        // Note that this call can create the controller during a scroll if a video frame exists.
        final IVideoController videoController = getVideoController();
        // Nothing is done while the video is full screen or not bound to any card.
        if (videoController != null && videoController.getBindedTag() != null && !videoController.isFullScreen()) {
            final int childCount = mRecyclerView.getChildCount();
            boolean isFind = false;
            Object boundTag = videoController.getBindedTag();
            // Searches the visible rows for a card whose VideoCardController has the same cell
            // reference as the video's bound tag. The match is by identity, not by equals.
            for (int i = 0; i < childCount; i++) {
                final View child = mRecyclerView.getChildAt(i);
                final RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
                if (holder instanceof BaseViewHolder) {
                    final BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
                    Object cardTag = baseViewHolder.itemView.getTag(R.id.tag_answer_list_video_help);
                    if (cardTag instanceof VideoCardController) {
                        if (boundTag == ((VideoCardController) cardTag).getCellRef()) {
                            isFind = true;
                            break;
                        }
                    }
                }
            }
            // If the bound card has scrolled off screen, no visible row matches and the video is
            // dismissed; otherwise the player is moved to follow the card's new place.
            if (!isFind) {
                videoController.dismiss(true);
            } else {
                videoController.syncPosition(false);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back press is consumed only when a controller exists and its backPress returns true,
        // for example to leave full screen; otherwise the host handles it.
        return mVideoController != null && mVideoController.backPress(getActivity());
    }

    @Override
    public TTImpressionManager getImpressionManager() {
        return mImpressionManager;
    }

    @Override
    public ImpressionCallback getImpressionGroup() {
        return mImpressionGroup;
    }

    @Override
    public String getQuestionId() {
        return mQuestionId;
    }

    @Override
    public String getGdExtJson() {
        return mGdExtJson;
    }

    @Override
    public String getApiParams() {
        return mApiParams;
    }

    @Override
    public boolean hasShownRecommendLayout() {
        return mHasShownRecommend;
    }

    @Override
    public void setHasShownRecommendLayout(final boolean hasShown) {
        mHasShownRecommend = hasShown;
    }

    @Override
    public boolean isFinishingOrInValid() {
        // Bus handlers use this to skip work once the activity is finishing or the view is gone.
        return isFinishing() || !isViewValid();
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onSyncVideoPosition(@NotNullable final SyncVideoPositionEvent event) {
        if (isFinishing()) {
            return;
        }
        syncVideoPosition(event.mNeedDelay);
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onAnswerDiggBuryEvent(@NotNullable final DiggBuryEvent event) {
        if (isFinishingOrInValid()) {
            return;
        }
        // Each adapter item's data is read as AnswerListInfo; null items and items without an
        // answer are skipped.
        List<AdapterItem> items = mAdapter.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        Answer answer = null;
        int position = -1;
        for (int i = 0, size = items.size(); i < size; i++) {
            final AnswerListInfo item = (AnswerListInfo) items.get(i).data;
            if (item == null || item.answer == null) {
                continue;
            }
            // The first answer whose ansid equals the event's data id is the one updated.
            if (TextUtils.equals(item.answer.ansid, event.mDataId)) {
                answer = item.answer;
                position = i;
                break;
            }
        }
        if (answer == null) {
            return;
        }
        // Events with source 1 change nothing, even when the answer was found.
        if (event.mSource == 1) {
            return;
        }
        // The boolean digg and bury states are stored as 1 or 0 next to the event's digg count.
        answer.digg_count = event.mUserDiggCount;
        answer.is_digg = event.mIsDigg ? 1 : 0;
        answer.is_buryed = event.mIsBury ? 1 : 0;
        mAdapter.notifyItemChanged(position);
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onAnswerComment(@NotNullable final CommentChangeEvent event) {
        if (isFinishingOrInValid()) {
            return;
        }
        List<AdapterItem> items = mAdapter.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        Answer answer = null;
        int position = -1;
        for (int i = 0, size = items.size(); i < size; i++) {
            final AnswerListInfo item = (AnswerListInfo) items.get(i).data;
            if (item == null || item.answer == null) {
                continue;
            }
            if (TextUtils.equals(item.answer.ansid, event.mDataId)) {
                answer = item.answer;
                position = i;
                break;
            }
        }
        if (answer == null) {
            return;
        }
        // The event carries the new total, so the count is replaced rather than incremented.
        answer.comment_count = event.mCommentCount;
        mAdapter.notifyItemChanged(position);
    }

    @Subscriber(mode = ThreadMode.UI)
    public void onRepostComment(RepostCommentEvent event) {
        // This public handler checks for a null event and a null comment before touching the list.
        if (!isFinishingOrInValid() && event != null && event.mComment != null) {
            List<AdapterItem> items = mAdapter.getItems();
            if (CollectionUtils.isEmpty(items)) {
                return;
            }
            int position = -1;
            for (int i = 0, size = items.size(); i < size; i++) {
                final AnswerListInfo item = (AnswerListInfo) items.get(i).data;
                if (item == null || item.answer == null) {
                    continue;
                }
                // Here the event's group id is matched against the answer id, and the count goes
                // up by one, for example from 3 to 4.
                if (TextUtils.equals(item.answer.ansid, event.mGroupId)) {
                    item.answer.comment_count += 1;
                    position = i;
                    break;
                }
            }
            // A row is redrawn only when a matching answer was found.
            if (position != -1) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }
}
