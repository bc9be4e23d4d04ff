/*
 * Shows one answer's detail page inside a host activity: the answer body renders in a web view,
 * and a paged comment list sits below it in the same scroll view. initData reads the route
 * arguments, initViews builds the web view, comment list and JS bridge, and initActions asks the
 * presenter to load. The presenter answers through showAnswerDetail and later showAnswerInfo,
 * which fill the answer, start comment paging and rebind the host activity's title bar, toolbar
 * and header. JS bridge callbacks start video playback, resize the page and bury the answer, while
 * message-bus events keep comment lists and digg counts in step with other screens. Visibility,
 * resume and stop callbacks add up stay time and pause impressions, and onDestroy reports both.
 */
package com.ss.android.wenda.detail.answer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.pinterface.detail.TitleProvider;
import com.bytedance.article.common.pinterface.detail.WebViewCallbacks;
import com.bytedance.article.common.ui.SSProgressDialog;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.utils.ImageUtils;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.JsonUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.router.RouterBundle;
import com.bytedance.router.SmartRouter;
import com.google.gson.GsonBuilder;
import com.ss.android.account.SpipeData;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.model.SpipeUser;
import com.ss.android.action.comment.model.Comment2;
import com.ss.android.action.comment.model.CommentRichSpanRelated;
import com.ss.android.action.comment.post.PostMessageCallback;
import com.ss.android.action.comment.post.PostMessageRequest;
import com.ss.android.action.comment.post.PostMessageResponse;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.article.base.feature.app.jsbridge.WendaArticleJsObject;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.detail2.bridge.DetailJsBridge;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.AnswerDetailDiggBuryLayout;
import com.ss.android.article.common.ThumbPreviewActivity;
import com.ss.android.article.common.bus.event.CommentChangeEvent;
import com.ss.android.article.common.bus.event.DiggBuryEvent;
import com.ss.android.article.common.bus.event.JsActionEvent;
import com.ss.android.article.common.bus.event.RepostCommentEvent;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.article.wenda.widget2.FooterView;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.comment.CommentCell;
import com.ss.android.comment.CommentDialog;
import com.ss.android.comment.CommentItem;
import com.ss.android.comment.CommentLinkUtils;
import com.ss.android.comment.CommentListAdapter;
import com.ss.android.comment.CommentParams;
import com.ss.android.comment.CommentRequests;
import com.ss.android.comment.CommentSlots;
import com.ss.android.comment.CommentState;
import com.ss.android.comment.CommentStub;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.json.JsonUtil;
import com.ss.android.image.Image;
import com.ss.android.image.loader.ILargeImageContext;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.module.depend.IVideoDepend;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.app.VisibilityCallback;
import com.ss.android.newmedia.helper.HijackCaptureHelper;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.newmedia.webview.SSWebSettings;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.ui.util.ViewInflater;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.CommitDiggData;
import com.ss.android.wenda.api.entity.detail.AnswerDetailData;
import com.ss.android.wenda.api.entity.detail.AnswerInfo;
import com.ss.android.wenda.api.entity.detail.DetailPerm;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.detail.ActivityStackManager;
import com.ss.android.wenda.detail.AnswerDetailActions;
import com.ss.android.wenda.detail.AnswerDetailCache;
import com.ss.android.wenda.detail.AnswerDetailCallback;
import com.ss.android.wenda.detail.AnswerDetailEvents;
import com.ss.android.wenda.detail.AnswerShareDialogs;
import com.ss.android.wenda.detail.AnswerWebController;
import com.ss.android.wenda.detail.DetailActionListener;
import com.ss.android.wenda.detail.NoopDetailCallback;
import com.ss.android.wenda.detail.activity.NewAnswerDetailActivity;
import com.ss.android.wenda.detail.presenter.AnswerDetailPresenter;
import com.ss.android.wenda.detail.view.AnswerDetailView;
import com.ss.android.wenda.editor.ScrollHelper;
import com.ss.android.wenda.list.AnswerListActivity;
import com.ss.android.wenda.list.ui.AnswerListFragment;
import com.ss.android.wenda.list.ui.FoldAnswerListFragment;
import com.ss.android.wenda.main.activity.MainActivity2;
import com.ss.android.wenda.widget.DetailScrollView;
import com.ss.android.wenda.widget.DetailWebView;

import im.quar.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

/**
 * Acts as presenter view, comment-dialog listener, JS action target, video context and large-image
 * context at once. Most interface methods are therefore thin calls into AnswerDetailActions, the
 * presenter or the host NewAnswerDetailActivity, which getDetailActivity obtains by casting.
 */
public class AnswerDetailFragment extends AbsFragment2
        implements FollowManager.UserActionListener, IVideoControllerContext,
        CommentDialog.OnCommentPostListener, ILargeImageContext,
        VisibilityCallback, DetailActionListener, AnswerDetailCallback, AnswerDetailView,
        ScrollHelper.ScrollableViewProvider {
    /**
     * Starts from the route argument in parseArguments and goes to the web controller in
     * initWebView. prepareAnswerData can turn it on from app config but never turns it off.
     */
    protected boolean noHwAcceleration = false;
    /**
     * Page size sent with every comment request built in loadComments.
     */
    private static final int COUNT_PER_PAGE = 20;

    // View
    private View rootView;
    private LoadingView errorView;
    private FrameLayout videoHolder;
    private DetailWebView webView;
    private ListView commentListView;
    private View scrollContainer;
    private View sofaLayout;
    private DetailScrollView detailScrollView;

    // Bean data
    protected SpipeData accountManager;
    private AppData appConfig;
    private Answer answer;
    private AnswerDetailData answerDetailData;
    /**
     * Permissions taken from the answer info in showAnswerInfo; null until then, and passed to the
     * share dialog by showMoreDialog.
     */
    private DetailPerm detailPerm;
    /**
     * Comes from the route with "" as default. Wherever a number is needed it is parsed with
     * fallback 0, for example for the comment slots and for comments with no group id.
     */
    private String ansId;

    // Wrapper
    private CommentSlots commentsWrapper;
    private CommentListAdapter commentAdapter;
    private TTImpressionManager impressionManager;
    private ImpressionCallback impressionProvider;

    // API Params
    private String gdExtJson;
    private String enterFrom;
    /**
     * Route value with the enter_from source added by JsonParamUtils. It is passed with every
     * report, ban, repin, delete, digg and bury request.
     */
    private String apiParam;

    // Video
    protected IVideoController videoController;
    /**
     * Filled by onNativeVideoPlay before playback; also used by resumeAfterVideo to tell the page
     * which video closed.
     */
    private String videoId;
    private int videoPosX;
    private int videoPosY;
    private long videoSeekTime;
    /**
     * Offset handed to scrollToOffset and scrollToOffsetAnimated when the view jumps to the
     * comments. The JS video callbacks set it, playVideo overwrites it with the player container
     * height, and closing the video resets it to 0.
     */
    private int scrollOffset;
    /**
     * Set by onVideoPlay. When it is empty, playVideo reports height by videoId; otherwise it
     * reports by this URL.
     */
    private String videoSourceUrl;
    /**
     * Passed to play() and cleared right after each attempt, so it affects at most one playback.
     */
    private boolean autoplayPending = false;

    private String detailContext;
    private String enterFromAnswerId;
    /**
     * Latest value from setUserVisibleHint. It gates timing, logging and the rebinding of the host
     * activity's bars to this answer.
     */
    private boolean userVisible;
    private boolean commentsLoading = false;
    private FooterView footerView;
    /**
     * Stay time works in spans: resumeTime marks the start of a visible span and stayDuration adds
     * up finished spans. showLargeImage clears resumeLogEnabled, so onStop skips the add and the
     * next onResume only re-enables it. Example: visible at T0, preview opened, returned at
     * T0+30s, hidden at T0+50s, so stayDuration grows by 50s with the preview time included.
     */
    private boolean resumeLogEnabled = true;
    private long resumeTime = 0;
    private long stayDuration = 0;
    private CommentDialog commentDialog;
    /**
     * True when the route asked to open comments and the header can't scroll. Comments open only
     * once both comment data and answer info have arrived, and the open tasks clear the flag.
     */
    private boolean showCommentOnLoad = false;
    /**
     * Comment id from the route. openCommentTask opens a reply dialog to this comment when it is
     * in the first loaded page.
     */
    private String commentIdToReply;
    boolean infoLayerDisabled;
    private View commentHeaderView;
    /**
     * Result of the last scrollToOffset in onCommentDrawerClick; read by the comment list scroll
     * listener.
     */
    private boolean drawerOpened;
    /**
     * Set once the outer scroll passes the root view height; cleared again by the list scroll
     * listener when it reopens the drawer.
     */
    private boolean scrolledToComments;
    private boolean answerDeleted;
    private SSProgressDialog sendingDialog;
    private ViewGroup ugcHeaderContainer;
    private boolean commentEnterLogged = false;
    private Comment2 replyComment;
    /**
     * Set only on a successful comment load, and it gates the enter_comment check.
     * commentDataLoaded below is also set on failure.
     */
    private boolean commentListReady = false;
    private boolean commentDataLoaded;
    /**
     * Set by showAnswerInfo. Until then setUserVisibleHint asks the presenter for the answer
     * instead of rebinding the bars.
     */
    private boolean answerLoaded;
    private IVideoController.IPlayCompleteListener videoPlayCompleteListener;
    private IVideoFullscreen videoFullscreenListener;
    private IVideoController.ICloseListener videoCloseListener;
    private DetailJsBridge detailJsBridge;
    private AnswerWebController detailWebController;

    // WebView callbacks
    private WebViewCallbacks.NoOpWebViewCallbacks webViewClientCallback = new WebViewCallbacks.NoOpWebViewCallbacks() {
        @Override
        public WendaArticleJsObject getJsBridge() {
            return detailJsBridge;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if (StringUtils.isEmpty(url) || isFinishing()) {
                return;
            }
            // about:blank finishes are ignored, so they neither record timing nor insert the div.
            if (url.equals("about:blank"))
                return;
            // Reads the source id that bindWebContent set just before loading, so the DOM-ready
            // time belongs to that load.
            WendaMonitorHelper.monitorDetailDomReadyTime(((AnswerDetailPresenter) getPresenter()).getSourceId());
            // The loaded flag sits on the activity, so total load time is recorded once per
            // activity even when several fragments finish pages.
            if (!getDetailActivity().isDetailLoaded()) {
                WendaMonitorHelper.monitorDetailLoadTotalTime();
                getDetailActivity().setDetailLoaded(true);
            }
            SSWebSettings.invokeHijackJsCommand(webView, appConfig.getPushChannel(), false);
            // insertDiv also runs in showAnswerInfo; detailContext stays null here if the answer
            // info has not yet arrived.
            if (detailWebController != null) {
                detailWebController.insertDiv(detailContext);
            }
        }

        @Override
        public boolean shouldOverrideUrl(WebView webView, String url) {
            // Returning true consumes the URL, so an empty URL or a finishing page never
            // navigates.
            if (StringUtils.isEmpty(url) || isFinishing()) {
                return true;
            }

            return AnswerDetailActions.shouldOverrideUrl(webView, url,
                    AnswerDetailFragment.this);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Any throwable from the capture helper is swallowed and the message is reported as
            // not handled (false).
            try {
                return HijackCaptureHelper.inst().handleConsoleMessage(getContext(), "",
                        consoleMessage);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return false;
        }
    };

    @NonNull
    @Override
    protected MvpPresenter createPresenter(Context context) {
        return newPresenter(context);
    }

    public boolean isAnswerDeleted() {
        return answerDeleted;
    }

    /**
     * Retry path of the network-error view: shows loading again, asks the presenter to reload and
     * hides the host's small guide.
     */
    public void reload() {
        errorView.showLoading();
        ((AnswerDetailPresenter) getPresenter()).loadDetail();
        getDetailActivity().hideSmallGuide();
    }

    @NonNull
    protected AnswerDetailPresenter newPresenter(Context context) {
        return new AnswerDetailPresenter(getContext());
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.answer_detail_fragment;
    }

    @Override
    protected void bindViews(View view) {
    }

    @Override
    protected void initData() {
        // Without route arguments the host activity is finished and nothing else here is set up.
        if (!parseArguments()) {
            getDetailActivity().finish();
            return;
        }
        appConfig = AppData.getInstance();
        accountManager = SpipeData.getInstance();
        infoLayerDisabled = appConfig.isDisableArticleInfoLayer();
        // Comment slots are keyed by the numeric answer id, which is 0 when ansId is not a number.
        commentsWrapper = new CommentSlots(MiscUtils.parseLong(ansId, 0));
        initImpressions();

        // Registers the @Subscriber methods below; onDestroy unregisters them.
        BusProvider.register(this);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;

        // The title bar colour follows the header pager's night mode.
        if (getDetailActivity().getHeaderViewPager().isNightMode()) {
            getDetailActivity().getTitleBar().setBackgroundResource(R.color.c6);
        } else {
            getDetailActivity().getTitleBar().setBackgroundResource(R.color.c5);
        }

        errorView = (LoadingView) rootView.findViewById(R.id.detail_fragment_error_view);
        videoHolder = (FrameLayout) rootView.findViewById(R.id.top_video_holder);
        webView = (DetailWebView) rootView.findViewById(R.id.top_webview);
        commentListView = (ListView) rootView.findViewById(R.id.bottom_listview);
        detailScrollView = (DetailScrollView) rootView.findViewById(R.id.webview_layout);
        scrollContainer = detailScrollView;
        detailScrollView.setVerticalScrollBarEnabled(true);
        detailScrollView.setDisableInfoLayer(infoLayerDisabled);
        detailScrollView.setMyOnChangedListener(new DetailScrollView.OnChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // Example: root height 1600 and scrollY 1700 set scrolledToComments. The flag is
                // only set here and is cleared in the list's onScroll.
                if (!scrolledToComments && scrollY >= AnswerDetailFragment.this.rootView.getHeight()) {
                    scrolledToComments = true;
                }
                checkCommentVisible();
            }

            @Override
            public void onStateChanged(boolean scrolledToTop) {
                super.onStateChanged(scrolledToTop);
            }
        });

        // initCommentList uses impressionManager, apiParam and enterFrom, and initJsBridge uses
        // appConfig; all of these were set in initData.
        initWebView();
        initCommentList();
        initJsBridge();
    }

    @Override
    protected void initActions(View rootView) {
        // The load starts here; the presenter answers through showAnswerDetail.
        AnswerDetailActions.tweakWebView();
        errorView.showLoading();
        ((AnswerDetailPresenter) getPresenter()).loadDetail();
        // Registered in the activity stack manager and as a follow listener; onDestroy removes
        // both.
        ActivityStackManager.addActivity(ActivityStackManager.Type.WENDA_ACTIVITY,
                getDetailActivity());
        FollowManager.getInstance(getContext()).addListener(this);
        // Only the visible page becomes the header pager's scroll container and the activity's
        // current fragment.
        if (userVisible) {
            getDetailActivity().getHeaderViewPager().setCurrentScrollableContainer(this);
            getDetailActivity().setCurrentFragment(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        userVisible = isUserVisible;

        // On becoming visible the fragment takes over the host activity's chrome: the scroll
        // container, title bar, toolbar and answer header are rebound to this fragment's answer.
        if (isUserVisible) {
            if (getDetailActivity() != null
                    && getDetailActivity().getHeaderViewPager() != null) {
                getDetailActivity().getHeaderViewPager().setCurrentScrollableContainer(this);
            }

            // With answer info loaded the bars are rebound right away. With only detail data, the
            // answer info is requested, and showAnswerInfo rebinds once it arrives.
            if (answerLoaded) {
                getDetailActivity().updateTitleBar(answer);
                getDetailActivity().bindToolBar(answer);
                getDetailActivity().showAnswer(answer, headerClickListener, editAnswerClickListener);
                getDetailActivity().getToolBar().setVisibility(answerDeleted ? View.GONE : View.VISIBLE);
            } else if (answerDetailData != null) {
                ((AnswerDetailPresenter) getPresenter()).loadAnswer(answer);
            }

            // The toolbar shows only for a loaded, undeleted answer; on failed loads answer is
            // still null, so it stays hidden.
            if (getDetailActivity() != null && getDetailActivity().getToolBar() != null) {
                getDetailActivity().getToolBar().setVisibility(answer != null && !answerDeleted
                        ? View.VISIBLE : View.GONE);
            }

            // Refreshes the comment count from slot 0's running total, but only once a comment
            // load has finished.
            if (commentDataLoaded) {
                updateCommentCount(commentsWrapper.states[0].selectedIndex);
            }

            // Route params keep only one entry: this answer's question id mapped to its answer id.
            if (answer != null) {
                AnswerListActivity.getRouteParams().clear();
                AnswerListActivity.getRouteParams().put(answer.qid, answer.ansid);
            }

            if (answer != null) {
                logGoDetail();
            }
            // Starts a new stay-time span. Becoming hidden closes the span below and adds it to
            // stayDuration.
            resumeTime = System.currentTimeMillis();

            if (impressionManager != null) {
                impressionManager.resumeImpressions();
            }
        } else {
            // resumeTime == 0 means no span is open, so a second hide adds nothing.
            if (resumeTime != 0) {
                stayDuration += System.currentTimeMillis() - resumeTime;
                resumeTime = 0;
            }
            logReadPct();
            if (impressionManager != null) {
                impressionManager.pauseImpressions();
            }
        }
    }

    /**
     * Releases only a visible player, drops the reference so getVideoController builds a new one
     * next time, and restores the page and bars.
     */
    public void releaseVideo() {
        if (videoController != null && videoController.isVideoVisible()) {
            videoController.releaseMedia();
            videoController = null;
            resumeAfterVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.post(new CommentStub());
        if (impressionManager != null && userVisible) {
            impressionManager.resumeImpressions();
        }
        if (detailWebController != null) {
            detailWebController.onResume();
        }

        // While resumeLogEnabled is false (set when returning from the image preview) this resume
        // only re-enables logging and leaves resumeTime as it was, so the span that started before
        // the preview keeps running.
        if (resumeLogEnabled) {
            if (userVisible) {
                resumeTime = System.currentTimeMillis();
            }
        } else {
            resumeLogEnabled = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Skipped while returning from the image preview, so that span is not cut.
        if (resumeLogEnabled && resumeTime != 0) {
            stayDuration += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
        }
    }

    @Override
    public void onPause() {
        if (impressionManager != null) {
            impressionManager.pauseImpressions();
        }
        // Same release as releaseVideo: a visible player does not survive a pause.
        if (videoController != null && videoController.isVideoVisible()) {
            videoController.releaseMedia();
            videoController = null;
            resumeAfterVideo();
        }

        if (detailWebController != null) {
            detailWebController.onPause();
        }

        // The JS bridge is paused after super.onPause, while the web controller is paused before
        // it.
        super.onPause();
        if (detailJsBridge != null) {
            detailJsBridge.onPause();
        }
    }

    private void initWebView() {
        detailWebController = new AnswerWebController(getContext(),
                detailScrollView, webView, this);
        // The web view is configured once, with the hardware-acceleration choice known at this
        // point.
        detailWebController.setupWebView(this, webViewClientCallback, noHwAcceleration);
    }

    private void bindWebContent() {
        if (detailWebController != null) {
            ((AnswerDetailPresenter) getPresenter()).setSourceId(System.currentTimeMillis());
            detailWebController.loadAnswer(answer, answerDetailData.wenda_extra);
        }
    }

    @Override
    public void onCommentPostCancel(int type, String content) {
        // Type 1 is a cancelled write; any other type is a cancelled reply, and content is logged
        // as its comment_id.
        if (type == 1) {
            AppLogNewUtils.onEventV3("answer_detail_cancel_write_button", buildLogParams());
        } else {
            JSONObject params = buildLogParams();
            JsonUtils.put(params, "comment_id", content);
            AppLogNewUtils.onEventV3("answer_detail_cancel_reply", params);
        }
    }

    @Override
    public void onCommentPost(int type, int opType, CommentParams commentParams) {
        // Only type 2 posts are handled here; any other type returns before a request is made.
        if (type != 2) {
            return;
        }

        // Banned when can_comment is 0 or is_ban_comment is positive; the same check guards
        // onWriteCommentClick.
        if (answer != null && (answer.can_comment == 0 || answer.is_ban_comment > 0)) {
            ToastUtils.showToast(getContext(), R.string.wenda_baned_comment_hint);
            return;
        }

        // The sending dialog stays up until the post callback returns.
        showSendingDialog();

        PostMessageRequest request = new PostMessageRequest();
        request.setCommentId(MiscUtils.parseLong(commentParams.getGroupId(), 0));
        request.setGroupId(MiscUtils.parseLong(commentParams.getReplyToId(), 0));
        request.setText(commentParams.getUserName());
        request.setAction("share");
        request.setShare(commentParams.getFlag() > 0);

        CommentRichSpanRelated richSpanRelated = new CommentRichSpanRelated();
        if (commentParams.getContent() != null) {
            RichContent richContent = commentParams.getContent();
            richSpanRelated.text_rich_span = new GsonBuilder().disableHtmlEscaping().create()
                    .toJson(richContent);
            richSpanRelated.mention_user =
                    CommentLinkUtils.getUserIds(richContent);
            richSpanRelated.mention_concern =
                    CommentLinkUtils.getTopicIds(richContent, true);
            request.setRichSpan(richSpanRelated);
            // When the flag is positive the rich span is attached a second time as the content's
            // own span.
            if (commentParams.getFlag() > 0) {
                request.setContentRichSpan(richSpanRelated.text_rich_span);
            }
        }

        PostMessageCallback callback = new PostMessageCallback() {
            @Override
            public void onPostResult(PostMessageResponse response) {
                // A result that arrives after the page finishes is dropped, together with its
                // dialog and log.
                if (isFinishing()) {
                    return;
                }
                dismissSendingDialog();

                JSONObject params = buildLogParams();
                JsonUtils.put(params, "comment_position", "detail");

                // A null or failed response shows the server description when there is one, else
                // the generic failure text.
                if (response == null || !response.isSuccess()) {
                    JsonUtils.put(params, "status", "failed");
                    if (response == null || StringUtils.isEmpty(response.description)) {
                        ToastUtils.showToast(getContext(), getString(R.string.write_comment_send_fail));
                    } else {
                        ToastUtils.showToast(getContext(), response.description);
                    }
                } else {
                    ToastUtils.showToast(getContext(), getString(R.string.write_comment_send_success));

                    // opType 1 hides the empty-state sofa before the new comment appears.
                    if (opType == 1) {
                        hideCommentEmptyState();
                    }

                    BusProvider.post(new JsActionEvent("timeline_comment", ansId, 1));
                    CommentCell commentCell = CommentCell.fromModel(response.comment);
                    commentCell.isExpanded = true;
                    // The new comment goes to the top, expanded, the list jumps to it, and the
                    // outer scroll moves to the comment offset.
                    commentAdapter.getList().add(0, commentCell);
                    commentAdapter.notifyDataSetChanged();
                    commentListView.setSelection(0);
                    getDetailActivity().getHeaderViewPager().updateScrollState();
                    detailScrollView.scrollToOffsetAnimated(scrollOffset);

                    // Raises the running total and broadcasts it; skipped when the answer or
                    // activity is gone.
                    if (answer != null && getActivity() != null) {
                        increaseCommentCount();
                    }

                    JsonUtils.put(params, "status", "success");
                }

                // Logged for both outcomes, with status set to success or failed.
                AppLogNewUtils.onEventV3("rt_post_comment", params);
            }
        };

        CommentRequests.postComment(request, callback);
    }

    @Override
    public void openEditAnswer() {
        // With no answer an empty schema is passed.
        AdsAppActivity.startAdsAppActivity(getContext(), answer != null ? answer.edit_answer_schema : "", null);
    }

    @Override
    public void onReportClick() {
        AnswerDetailActions.reportAnswer(getActivity(), answer, apiParam);
    }

    @Override
    public void banComment() {
        AnswerDetailActions.banComment(answer, apiParam);
    }

    @Override
    public void repinAnswer(boolean repinned) {
        AnswerDetailActions.repinAnswer(getContext(), answer, repinned, apiParam);
    }

    @Override
    public void allowComment() {
        AnswerDetailActions.allowComment(answer, apiParam);
    }

    @Override
    public void deleteAnswer() {
        AnswerDetailActions.deleteAnswer(getContext(), answer, apiParam);
    }

    /**
     * Requests the next page of comments through the detail cache. Nothing happens without an
     * answer. Offline, the footer shows a retry that calls this method again.
     */
    private void loadComments() {
        if (answer == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            footerView.showMessageRes(R.string.ss_error_network_error, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    loadComments();
                    return true;
                }
            });
            return;
        }

        // Set only when a request really starts. It blocks onScroll from starting another page
        // load until a load result comes back.
        commentsLoading = true;
        Article mArticle = new Article(StringParseUtils.parseLong(answer.ansid), 0, 0);

        int pageIndex = commentsWrapper.states[0].pageIndex;
        // Each request gets the next sequence number from slot 0 and starts at its current
        // pageIndex.
        final CommentItem commentItem =
                new CommentItem(commentsWrapper.states[0].nextSequence(), mArticle, 0,
                        pageIndex, COUNT_PER_PAGE, 0);

        AnswerDetailCache.getInstance().checkAsync(commentItem,
                new AnswerDetailCache.ResultCallback() {
                    @Override
                    public void onResult(boolean fromWeb, CommentItem result) {
                        if (result == null || isFinishing()) {
                            return;
                        }

                        // Only a result marked as from the web is treated as loaded; any other
                        // non-null result goes to the failure path.
                        if (fromWeb) {
                            onCommentsLoaded(result);
                        } else {
                            onCommentsLoadFailed(result);
                        }
                    }
                });
        // The footer shows loading after the async request is started.
        commentsWrapper.visited[0] = true;
        footerView.showLoading();
    }

    /**
     * Merges a loaded page into slot 0 and shows it. The first page also decides the empty state
     * and may trigger the deferred comment open. Later pages keep the footer's more-comments hint
     * in step with state.enabled.
     */
    private void onCommentsLoaded(CommentItem result) {
        commentDataLoaded = true;
        commentsLoading = false;
        commentListReady = true;
        CommentState state = commentsWrapper.states[0];
        state.mergeFrom(result.state, 1);
        fillCommentCreateTime(state.entries);

        // A missing update time is set to now.
        if (state.lastUpdateTime <= 0) {
            state.lastUpdateTime = System.currentTimeMillis();
        }

        // When the stored total is lower than the number of loaded entries, it is raised to that
        // number. Example: total 3 with 5 entries gives 5, while total 10 with 5 entries stays 10.
        if (state.selectedIndex >= 0 && state.selectedIndex < state.entries.size()) {
            state.selectedIndex = state.entries.size();
        }

        // pageIndex is still the value from before this page, so 0 means this was the first page.
        if (commentsWrapper.states[0].pageIndex == 0) {
            commentAdapter.setList(state.entries);
            if (commentAdapter.getCount() == 0) {
                showCommentEmptyState();
            } else {
                hideCommentEmptyState();
            }
            footerView.hide();
            // Comments open here only if the answer info came first; otherwise showAnswerInfo
            // triggers the open.
            if (showCommentOnLoad && answerLoaded && !answerDeleted) {
                scheduleCommentOpen();
            }
        } else {
            commentAdapter.setList(state.entries);
            if (state.enabled) {
                footerView.hide();
            } else {
                footerView.showAllCommentsHint();
            }
        }

        // Moves pageIndex forward by the result's rank, so the next loadComments request starts
        // after this page.
        state.pageIndex += result.rank;
        // The header count is only refreshed while this page is the visible one.
        if (getActivity() != null && userVisible) {
            updateCommentCount(state.selectedIndex);
        }
    }

    /**
     * Despite its name it fills the group id: each comment with a non-positive groupId gets the
     * numeric ansId.
     */
    private void fillCommentCreateTime(List<CommentCell> commentCells) {
        if (commentCells == null) {
            return;
        }

        for (CommentCell commentCell : commentCells) {
            if (commentCell.comment != null && commentCell.comment.groupId <= 0) {
                commentCell.comment.groupId = MiscUtils.parseLong(ansId, 0);
            }
        }
    }

    /**
     * Header tap: logs with the activity title when the context provides one, then goes to the
     * answer list.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() instanceof TitleProvider) {
                MobClickCombiner.onEvent(getContext(),
                        ((TitleProvider) getContext()).getTitle(), "header_clicked");
            }
            openAnswerList();
        }
    };

    /**
     * Opens the write-answer schema and logs the question's answer counts.
     */
    private View.OnClickListener editAnswerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (answer == null) {
                return;
            }
            AppDownloadUtils.openAdsApp(getContext(), answer.post_answer_schema);
            logWriteAnswer();
        }
    };

    /**
     * Marks data as loaded so a later answer-info arrival doesn't wait forever, but leaves
     * commentListReady unset. The footer offers a retry.
     */
    private void onCommentsLoadFailed(CommentItem result) {
        commentDataLoaded = true;
        commentsLoading = false;
        footerView.showMessageRes(R.string.ss_error_network_error, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loadComments();
                return true;
            }
        });
    }

    /**
     * Copies the answer out of the detail data and fills the extra fields that the web page reads
     * before bindWebContent loads it.
     */
    private void prepareAnswerData() {
        answer = answerDetailData.answer;
        if (!noHwAcceleration) {
            noHwAcceleration = appConfig.isForceNoHwAcceleration();
        }

        if (answerDetailData.wenda_extra != null) {
            // need_return is 1 when an answer list for this question is already open.
            if (isInAnswerList()) {
                answerDetailData.wenda_extra.need_return = 1;
            } else {
                answerDetailData.wenda_extra.need_return = 0;
            }
            // enter_from is read from the route's JSON; parent_enterfrom is read from the same
            // JSON by name.
            answerDetailData.wenda_extra.enter_from = buildLogParams().optString("enter_from");
            answerDetailData.wenda_extra.parent_enterfrom =
                    JsonUtil.parseValueByName(gdExtJson, "parent_enterfrom");
            answerDetailData.wenda_extra.wenda_app_version = "15";
            answerDetailData.wenda_extra.h5_settings = buildH5Settings();
            answerDetailData.wenda_extra.wddetail_show_nativeheader = 1;
        }
    }

    /**
     * Impressions are recorded against the answer id, or "" before the answer is loaded.
     */
    private void initImpressions() {
        impressionManager = new TTImpressionManager();
        impressionProvider = new ImpressionCallback() {
            @Override
            public String getImpressionId() {
                return answer != null ? answer.ansid : "";
            }

            @Override
            public int getImpressionType() {
                return 2;
            }

            @Override
            public JSONObject getImpressionExtra() {
                return null;
            }
        };
    }

    /**
     * Builds the comment list header (UGC info plus the empty-state sofa), the paging footer and
     * the adapter, then attaches the scroll listener that handles drawer reopening and paging.
     */
    private void initCommentList() {
        commentHeaderView = LayoutInflater.from(getContext())
                .inflate(R.layout.answer_detail_sofa_header, commentListView, false);
        // The header's ViewStub is inflated here, once, to reach the UGC info container.
        ugcHeaderContainer = (ViewGroup) ((ViewStub) commentHeaderView
                .findViewById(R.id.answer_detail_comment_header)).inflate()
                .findViewById(R.id.ugc_article_info);
        sofaLayout = commentHeaderView.findViewById(R.id.sofa_layout);

        footerView = (FooterView) ViewInflater.inflate(commentListView,
                R.layout.footer_view_layout);
        footerView.setBackgroundColor(getResources().getColor(R.color.c6));
        sofaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWriteCommentClick();
            }
        });

        commentListView.addHeaderView(commentHeaderView);
        commentListView.addFooterView(footerView);
        // The scroll view is given the same header view that the list uses.
        detailScrollView.setListHeaderView(commentHeaderView);

        commentAdapter = new CommentListAdapter(
                getContext(), ansId, new CommentListAdapter.CommentDeleteListener() {
            @Override
            public void onReply(final CommentCell commentCell) {
                // Opens a comment-detail route for the tapped comment, carrying the route JSON and
                // the author's id and follow state.
                UrlBuilder builder = new UrlBuilder("sslocal://comment_detail");
                builder.addParam("gd_ext_json", gdExtJson);
                builder.addParam("comment_id", commentCell.comment.commentId);
                builder.addParam("to_user_id", answer.user.user_id);
                builder.addParam("is_follow", answer.user.is_following);
                AppDownloadUtils.openAdsApp(getContext(), builder.toString());
            }

            // Lowers the total (never below 0) and shows the sofa when the last comment is gone.
            @Override
            public void onDeleted() {
                if (answer != null && getActivity() != null) {
                    decreaseCommentCount();
                }

                if (CollectionUtils.isEmpty(commentAdapter.getList())) {
                    showCommentEmptyState();
                }
            }
        }, enterFrom, apiParam, buildLogParams(), impressionManager, impressionProvider);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
            int touchSlop = viewConfiguration.getScaledTouchSlop();

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                checkCommentVisible();
                // While the drawer is open and comments were reached, the first row reaching the
                // top is checked. If the row is lower than 44 scaled pixels above the scroll
                // view's top, the drawer is reopened and the flag reset.
                if (drawerOpened && scrolledToComments && firstVisibleItem == 0 &&
                        view.getChildCount() > 0) {
                    View v = view.getChildAt(0);
                    final int[] listLocation = new int[2];
                    final int[] scrollLocation = new int[2];
                    v.getLocationOnScreen(listLocation);
                    detailScrollView.getLocationInWindow(scrollLocation);
                    if (listLocation[1] > scrollLocation[1] - AutoUtils.scaleValue(44)) {
                        scrolledToComments = false;
                        detailScrollView.setDrawerOpened(true);
                    }
                }
                // The last adapter position, which is the footer, is visible, so the next page is
                // requested. The request happens only when no load is running, the state still
                // allows more pages and the network is up (offline the footer keeps its retry).
                if (totalItemCount == firstVisibleItem + visibleItemCount
                        && !commentsLoading && commentsWrapper.states[0].enabled
                        && NetworkUtils.isNetworkAvailable(getContext())) {
                    footerView.showLoading();
                    loadComments();
                }
            }
        });
    }

    private void initJsBridge() {
        // Built once and wired to the web view, this fragment, the source param and the callbacks
        // below.
        if (detailJsBridge == null) {
            detailJsBridge = new DetailJsBridge(appConfig, getContext());
            detailJsBridge.setFragment(this);
            detailJsBridge.setWebView(webView);
            detailJsBridge.setSourceFrom(apiParam);
            detailJsBridge.setListener(detailJsCallback);
        }
    }

    /**
     * Returns false only when the router finds no arguments; every other field falls back to
     * defaults or null.
     */
    private boolean parseArguments() {
        RouterBundle argument = SmartRouter.smartBundle(getArguments());
        if (argument == null) {
            return false;
        }
        ansId = argument.getString("ansid", "");
        noHwAcceleration = argument.getBoolean("bundle_no_hw_acceleration", false);
        gdExtJson = argument.getString("gd_ext_json");
        enterFrom = JsonUtil.parseValueByName(gdExtJson, "enter_from");
        enterFromAnswerId = JsonUtil.parseValueByName(gdExtJson, "enterfrom_answerid");
        apiParam = argument.getString("api_param");
        // apiParam is tagged with enter_from and the fixed page name answer_detail.
        apiParam = JsonParamUtils.addSourceParam(apiParam, enterFrom, "answer_detail");
        // Comments auto-open only when the route asks for it and the host header cannot scroll.
        showCommentOnLoad = argument
                .getInt("is_show_comment") > 0
                && !getDetailActivity().isHeaderScrollable();
        commentIdToReply = argument.getString("reply_comment_id");
        return true;
    }

    private NewAnswerDetailActivity getDetailActivity() {
        return (NewAnswerDetailActivity) getActivity();
    }

    /**
     * Returns a JSON string with the user verify config; a failed put still returns the object as
     * built so far.
     */
    private String buildH5Settings() {
        JSONObject h5Setting = new JSONObject();
        try {
            h5Setting.put("user_verify_info_conf",
                    appConfig.getAppSettings().getUserAuthInfoConfig());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return h5Setting.toString();
    }

    /**
     * Shows the answer count in the title bar only when hasMultipleAnswers holds. The count is
     * nice plus normal answers, for example 3 + 4 shows 7.
     */
    private void updateQuestionNum() {
        if (!hasMultipleAnswers()) {
            return;
        }
        final int count = answer.nice_ans_count + answer.normal_ans_count;
        getDetailActivity().getTitleBar().setQuestionNum(count);
        getDetailActivity().getTitleBar().setQuestionNumClickListener(
                new SSTitleBar.QuestionNumClickListener() {
                    @Override
                    public void onQuestionNumClick() {
                        JSONObject jsonObject = buildLogParams();
                        try {
                            jsonObject.put("ans_count", String.valueOf(count));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppLogNewUtils.onEventV3("detail_to_answers_click", jsonObject);
                        openAnswerList();
                    }
                });
    }

    /**
     * Counts only nice answers: 2 or more nice answers return true.
     */
    public boolean hasMultipleAnswers() {
        if (answer == null) {
            return false;
        }
        return answer.nice_ans_count > 1;
    }

    /**
     * True when either answer-list screen for this question is still alive; prepareAnswerData uses
     * it.
     */
    public boolean isInAnswerList() {
        if (answerDetailData != null && answerDetailData.answer != null
                && answerDetailData.answer.qid != null) {
            return FoldAnswerListFragment.containsActivity(answerDetailData.answer.qid)
                    || AnswerListFragment.hasActivity(answerDetailData.answer.qid);
        }
        return false;
    }

    private void showCommentEmptyState() {
        UIUtils.setViewVisibility(sofaLayout, View.VISIBLE);
    }

    private void hideCommentEmptyState() {
        UIUtils.setViewVisibility(sofaLayout, View.GONE);
    }

    /**
     * Builds the player on first use only if the video holder exists. A player paused from a list
     * is reused and moved into this holder; otherwise a new one is created. Listeners are set
     * before it is returned.
     */
    @Override
    public IVideoController getVideoController() {
        if (videoController == null && videoHolder != null) {
            if (ServiceLocator.getServiceOrProxy(IVideoDepend.class).getInst().isPauseFromList()) {
                videoController = ServiceLocator.getServiceOrProxy(IVideoDepend.class).getInst();
                ServiceLocator.getServiceOrProxy(IVideoDepend.class).getInst().initMediaView(
                        getContext(), videoHolder, false,
                        EnumSet.of(IMediaViewLayout.CtrlFlag.hideBackBtn));
            } else {
                videoController = ServiceLocator.getServiceOrProxy(IVideoDepend.class).createNew(
                        getContext(), videoHolder, false,
                        EnumSet.of(IMediaViewLayout.CtrlFlag.hideBackBtn));
            }
            // Listeners are made once and kept in fields, so a rebuilt player gets the same
            // instances.
            initVideoListeners();
            videoController.setFullScreenListener(videoFullscreenListener);
            videoController.setOnCloseListener(videoCloseListener);
            videoController.getMediaViewLayout().dismissToolBar(true, true);
        }
        return videoController;
    }

    private void initVideoListeners() {
        if (videoFullscreenListener == null) {
            videoFullscreenListener = new IVideoFullscreen() {

                // Entering fullscreen hides the bars, stops paging and sliding, hides the question
                // header and locks header scroll; leaving restores them and recomputes the scroll
                // state.
                @Override
                public void onFullscreen(boolean fullscreen) {
                    if (!isFinishing()) {
                        getDetailActivity().setToolBarVisible(!fullscreen);
                        getDetailActivity().setTitleBarVisible(!fullscreen);
                        getDetailActivity().setViewPagerScrollable(!fullscreen);
                        getDetailActivity().getHeaderViewPager().setFullScreen(fullscreen);
                        getDetailActivity().setSlideable(!fullscreen);
                    }
                    if (fullscreen) {
                        getDetailActivity().getQuestionHeader().setVisibility(View.GONE);
                        getDetailActivity().getHeaderViewPager().lockScroll();
                    } else {
                        getDetailActivity().getQuestionHeader().setVisibility(View.VISIBLE);
                        getDetailActivity().getHeaderViewPager().updateScrollState();
                    }
                }
            };
        }

        // At the end of playback, share opens the more dialog; replay returns false.
        if (videoPlayCompleteListener == null) {
            videoPlayCompleteListener = new IVideoController.IPlayCompleteListener() {

                @Override
                public void onShare() {
                    showMoreDialog();
                }

                @Override
                public boolean onReplay() {
                    return false;
                }
            };
        }

        if (videoCloseListener == null) {
            videoCloseListener = new IVideoController.ICloseListener() {
                @Override
                public void onClose(boolean completed) {
                    if (isFinishing()) {
                        return;
                    }
                    // Any close resets the comment offset. A close after completion acts as back;
                    // any other close releases the player and restores the page.
                    scrollOffset = 0;
                    if (completed) {
                        handleBack();
                    } else {
                        if (videoController != null && videoController.isVideoVisible()) {
                            videoController.releaseMedia();
                        }
                        resumeAfterVideo();
                    }
                }
            };
        }
    }

    /**
     * The player gets the back press first and can consume it; otherwise the host page exits.
     */
    private void handleBack() {
        if (videoController != null
                && videoController.backPress(getActivity())) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        getDetailActivity().exitPage("");
    }

    /**
     * Tells the page which video closed and shows the bars again; any exception is ignored.
     */
    private void resumeAfterVideo() {
        try {
            if (detailWebController != null) {
                detailWebController.notifyCloseVideo(videoSourceUrl, videoId);
            }
            if (!isFinishing()) {
                getDetailActivity().setToolBarVisible(true);
                getDetailActivity().setTitleBarVisible(true);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Only reposts for this answer are added to the top of the list, and the page is told about
     * the new comment.
     */
    @Subscriber
    public void onRepostComment(@NotNullable RepostCommentEvent event) {
        if (!isFinishing() && event != null && answer != null &&
                StringUtils.equal(event.mGroupId, answer.ansid)) {
            addReplyComment(event.mComment);
            hideCommentEmptyState();
            if (event.mComment != null && answer != null) {
                BusProvider.post(new JsActionEvent("timeline_comment", answer.ansid, 1));
            }
        }
    }

    /**
     * Turns an API comment into a list cell at the top and raises the total. Expects comment.user
     * to be present, since its fields are read without a check.
     */
    private void addReplyComment(Comment comment) {
        if (commentAdapter == null || commentAdapter.getList() == null || comment == null) {
            return;
        }
        Comment2 model = new Comment2();
        model.commentId = MiscUtils.parseLong(comment.comment_id, 0);
        model.text = comment.content;
        model.diggCount = comment.digg_count;
        model.userDigg = comment.user_digg > 0;
        model.createTime = MiscUtils.parseLong(comment.create_time, 0);
        model.userId = MiscUtils.parseLong(comment.user.user_id, 0);
        model.userName = comment.user.uname;
        model.userAuthInfo = comment.user.user_auth_info;
        model.avatarUrl = comment.user.avatar_url;
        model.userVerified = comment.user.is_verify > 0;
        model.verifiedReason = comment.user.recommend_reason;
        model.isFollowed = comment.user.is_followed > 0;
        model.isFollowing = comment.user.is_following > 0;
        model.user = new SpipeUser(model.userId);
        CommentCell cell = CommentCell.fromModel(model);
        commentAdapter.getList().add(0, cell);
        commentAdapter.notifyDataSetChanged();
        commentListView.setSelection(0);
        detailScrollView.scrollToOffsetAnimated(scrollOffset);
        getDetailActivity().getHeaderViewPager().updateScrollState();
        if (answer != null && getActivity() != null) {
            increaseCommentCount();
        }
    }

    /**
     * Matches the comment by id. Type 2 updates its reply count; type 1 removes it through the
     * iterator and sets the count to the remaining list size.
     */
    @Subscriber
    private void onCommentChange(CommentChangeEvent event) {
        if (!isFinishing() && event != null) {
            Iterator<CommentCell> it = commentAdapter.getList().iterator();
            while (it.hasNext()) {
                CommentCell cell = it.next();
                if (cell.comment != null &&
                        StringUtils.equal(String.valueOf(cell.commentId), event.mDataId)) {
                    if (event.mType == 2) {
                        cell.comment.replyCount = event.mCommentCount;
                    } else if (event.mType == 1) {
                        it.remove();
                        updateCommentCount(commentAdapter.getList().size());
                    }
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onDiggBuryEvent(@NotNullable DiggBuryEvent event) {
        if (isFinishing()) {
            return;
        }

        // Only events with source 5 are applied to the comment list.
        if (event.mSource != 5) {
            return;
        }

        for (int index = 0; index < commentAdapter.getList().size(); index++) {
            CommentCell cell = commentAdapter.getList().get(index);
            if (StringUtils.equal(event.mDataId, String.valueOf(cell.commentId))) {
                // Applies the digg change locally to the matching cell: flag set or cleared and
                // count moved by 1.
                if (event.mIsDigg) {
                    cell.comment.userDigg = true;
                    cell.comment.diggCount++;
                } else {
                    cell.comment.userDigg = false;
                    cell.comment.diggCount--;
                }
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only URIs the JS bridge can handle are passed on; its exceptions are ignored.
     */
    @Override
    public void openUri(Uri uri) {
        if (detailJsBridge != null) {
            if (detailJsBridge.canHandleUri(uri)) {
                try {
                    detailJsBridge.handleUri(uri);
                } catch (Exception e) {

                }
            }
        }
    }

    private void sendJsCallback(String callbackId, JSONObject result) {
        detailJsBridge.sendCallbackMsg(callbackId, result);
    }

    /**
     * A fresh JSONObject parsed from the route JSON; every logging method adds its own keys to it.
     */
    private JSONObject buildLogParams() {
        return StringParseUtils.parseJsonObject(gdExtJson);
    }

    /**
     * Offline, the page is restored and a toast shown. On Wi-Fi, or with mobile play allowed, or
     * with the traffic-tip cover setting on, playback starts; otherwise the mobile-data dialog
     * asks first.
     */
    private void playVideoWithNetworkCheck(String callBackId) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            resumeAfterVideo();
            ToastUtils.showToast(getContext(), R.string.network_unavailable);
            return;
        }

        boolean wifi = NetworkUtils.isWifi(getContext());
        boolean allowPlay = wifi ||
                AppData.getInstance().isAllowPlayWithMobile() ||
                AppData.getInstance().getAbSettings().isUseTrafficTipCover();
        if (!allowPlay) {
            showMobilePlayDialog(getContext(), callBackId);
            return;
        }
        playVideo(callBackId);
    }

    /**
     * Plays through the lazily built player. Its result height goes back to the page, and the
     * container height becomes the new comment offset.
     */
    private void playVideo(String callBackId) {
        IVideoController videoController = getVideoController();
        if (videoController == null) {
            return;
        }

        if (answer == null) {
            return;
        }

        // Extra log fields use the answer id as both ansid and group_id.
        JSONObject params = buildLogParams();
        JsonUtils.put(params, "ansid", String.valueOf(answer.ansid));
        JsonUtils.put(params, "video_id", videoId);
        JsonUtils.put(params, "group_id", String.valueOf(answer.ansid));
        videoController.setWendaExtra(params);

        Article mArticle = new Article(StringParseUtils.parseLong(answer.ansid), 0, 0);
        mArticle.videoType = 4;

        boolean playResult = videoController.play(videoSourceUrl, "question_and_answer",
                answer.question_title, 0, mArticle, videoId,
                videoPosX, videoPosY, scrollOffset, mArticle.adVideoClickTrackUrls,
                videoSeekTime, "click_question_and_answer", autoplayPending, "", null);
        videoController.setPlayCompleteListener(videoPlayCompleteListener);
        // Cleared after every attempt; a positive seek time becomes -1, so it applies once.
        autoplayPending = false;
        if (videoSeekTime > 0) {
            videoSeekTime = -1;
        }

        // The height goes back in dp: by videoId for native videos (empty source URL) and by
        // source URL otherwise.
        if (playResult && !StringUtils.isEmpty(callBackId)) {
            if (StringUtils.isEmpty(videoSourceUrl)) {
                detailJsBridge.sendVideoHeight(videoId,
                        UIUtils.px2dip(getContext(), videoController.getContainerHeight()),
                        callBackId);
            } else {
                detailJsBridge
                        .sendImageHeight(videoSourceUrl, UIUtils.px2dip(getContext(),
                                videoController.getContainerHeight()), callBackId);
            }
        }

        // getVideoController stored the player in the field, so this reads the same instance as
        // the local variable.
        if (this.videoController != null && this.videoController.getMediaViewLayout() != null) {
            scrollOffset = this.videoController.getMediaViewLayout().getContainerHeight();
        }
    }

    /**
     * A non-cancelable dialog: confirm saves mobile playback as allowed and plays, while cancel
     * only logs.
     */
    private void showMobilePlayDialog(final Context context, final String callBackId) {
        if (answer == null) {
            return;
        }
        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(context);
        final long groupId = StringParseUtils.parseLong(answer.ansid);
        builder.setMessage(R.string.video_mobile_play_dlg_content);
        builder.setPositiveButton(R.string.video_mobile_play,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appConfig.setAllowPlayWithMobile(true);
                        playVideo(callBackId);
                        MobClickCombiner.onEvent(context, "video", "net_alert_confirm", groupId, 0);
                    }
                });
        builder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MobClickCombiner.onEvent(context, "video", "net_alert_cancel", groupId, 0);
            }
        });
        MobClickCombiner.onEvent(context, "video", "net_alert_show", groupId, 0);
        builder.setCancelable(false);
        builder.show();
    }

    public void onBackClick() {
        handleBack();
    }

    public void showMoreDialog() {
        if (answer == null) {
            return;
        }

        AppLogNewUtils.onEventV3("answer_detail_click_more", buildLogParams());
        AnswerShareDialogs.showAnswerShareDialog(getActivity(), answer, detailPerm,
                this, buildLogParams());
    }

    /**
     * is_repin <= 0 means not yet favorited, so the button becomes selected and repinAnswer gets
     * false. Example: is_repin 0 gives selected true and repinAnswer(false).
     */
    public void onFavorClick() {
        if (answer == null || getDetailActivity() == null) {
            return;
        }

        AnswerDetailEvents.reportFavoriteClick(answer.is_repin <= 0, answer.ansid,
                answer.is_hot_rank, gdExtJson);
        getDetailActivity().setFavorSelected(answer.is_repin <= 0);
        repinAnswer(answer.is_repin > 0);
    }

    public void onShareClick() {
        JSONObject params = buildLogParams();
        if (answer != null) {
            try {
                params.put("group_id", answer.ansid);
                params.put("position", "detail");
                params.put("source", "detail_top_button");
            } catch (JSONException e) {
            }
        }
        AnswerShareDialogs.shareAnswer(getActivity(), answer, params);
    }

    /**
     * Logs the tap, then shows the ban toast or opens the comment dialog.
     */
    public void onWriteCommentClick() {
        AppLogNewUtils.onEventV3("answer_detail_write_button", buildLogParams());
        if (answer != null && (answer.can_comment == 0 || answer.is_ban_comment > 0)) {
            ToastUtils.showToast(getContext(), R.string.wenda_baned_comment_hint);
            return;
        }

        showCommentDialog();
    }

    public void showCommentDialog() {
        if (answer == null) {
            return;
        }

        // The dialog is kept and reused; a reused one is set back to state 1 before showing.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(getActivity(), 2, 1, answer.ansid, this);
        } else {
            commentDialog.setState(1);
        }

        commentDialog.show();
    }

    public void onCommentDrawerClick() {
        getDetailActivity().getHeaderViewPager().updateScrollState();
        // scrollToOffset reports whether the drawer is now open, and that result drives both the
        // write prompt and the open or close log.
        drawerOpened = detailScrollView.scrollToOffset(scrollOffset);

        JSONObject params = buildLogParams();
        if (answer != null) {
            JsonUtils.put(params, "group_id", answer.ansid);
            JsonUtils.put(params, "is_ranking", answer.is_hot_rank);
        }

        // Opening the drawer on an empty list goes straight to writing a comment.
        if (CollectionUtils.isEmpty(commentAdapter.getList()) && drawerOpened) {
            onWriteCommentClick();
            AppLogNewUtils.onEventV3("answer_detail_write_comment", params);
        }
        if (drawerOpened) {
            AppLogNewUtils.onEventV3("answer_detail_handle_open_drawer", params);
        } else {
            AppLogNewUtils.onEventV3("answer_detail_handle_close_drawer", params);
        }
    }

    @Override
    public void showLargeImage(List<ImageInfo> imageInfoList, int pos) {
        JSONObject logPb = buildLogParams();
        JsonUtils.put(logPb, "action", "click");
        JsonUtils.put(logPb, "index", pos);
        AppLogNewUtils.onEventV3("answer_detail_photo_view", logPb);
        // Turns off the next resume's timing reset, so the preview doesn't cut the stay-time span.
        resumeLogEnabled = false;
        List<Image> largeImgList = ImageUtils.convertList(imageInfoList);
        ThumbPreviewActivity.startActivity(getContext(), largeImgList, pos,
                "answer_detail_photo_view", logPb.toString());
    }

    @Override
    public void onLoadImage(String largeImage, int positionInArticle) {
        if (StringUtils.isEmpty(largeImage)) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        List<ImageInfo> largeImgList = new ArrayList<>();

        // The answer's own large images are used first. When there are none, a network URL becomes
        // a one-image list. Example: no image list and an https URL give one image at
        // positionInArticle.
        if (answer != null && answer.large_image_list != null) {
            for (Image image : answer.large_image_list) {
                largeImgList.add(ImageUtils.convert(image));
            }
        }
        if (largeImgList.isEmpty() && URLUtil.isNetworkUrl(largeImage)) {
            ImageInfo img = new ImageInfo(largeImage, null);
            largeImgList.add(img);
        }

        if (largeImgList.isEmpty()) {
            return;
        }

        MobClickCombiner.onEvent(getContext(), "image", "enter_detail");
        showLargeImage(largeImgList, positionInArticle);
    }

    @Override
    public void onUserActionDone(int action, int error, BaseUserRelation user) {
        // Only action 1009 for this answer's author updates its is_following, which onReply later
        // passes as is_follow.
        if (!isFinishing() && action == 1009) {
            if (user == null || answer == null || answer.user == null) {
                return;
            }

            if (!StringUtils.equal(String.valueOf(user.mUserId), answer.user.user_id)) {
                return;
            }

            answer.user.is_following = user.isFollowing() ? 1 : 0;
        }
    }

    @Override
    public void onUserLoaded(int type, BaseUserRelation user) {

    }

    /**
     * While the dialog is shown the page can't slide, page or scroll; onDismiss undoes each.
     */
    @Override
    public void onShow() {
        if (getDetailActivity() == null || getDetailActivity().isFinishing()) {
            return;
        }
        getDetailActivity().setSlideable(false);
        getDetailActivity().setViewPagerScrollable(false);
        getDetailActivity().setScrollLocked(true);
    }

    @Override
    public void onDismiss() {
        if (getDetailActivity() == null || getDetailActivity().isFinishing()) {
            return;
        }
        getDetailActivity().setSlideable(true);
        getDetailActivity().setViewPagerScrollable(true);
        getDetailActivity().setScrollLocked(false);
    }

    @Override
    public void bindWebView(WebView webview) {
        if (detailJsBridge != null) {
            detailJsBridge.setWebView(webview);
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    public boolean isStreamTab() {
        return false;
    }

    @Override
    public Answer getAnswer() {
        return answer;
    }

    /**
     * Reports stay_page only when time was recorded, reports read_pct if still visible, saves
     * impressions, and removes every pending task and listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("stay_time", "stay_time: " + String.valueOf(stayDuration));
        JSONObject logPb = buildLogParams();
        JsonUtils.put(logPb, "stay_time", stayDuration);
        if (answer != null) {
            JsonUtils.put(logPb, "group_id", answer.ansid);
        }
        JsonUtils.put(logPb, "enterfrom_answerid", enterFromAnswerId);

        if (stayDuration != 0) {
            AppLogNewUtils.onEventV3("stay_page", logPb);
        }
        if (userVisible) {
            logReadPct();
        }
        if (impressionManager != null) {
            ImpressionHelper.getInstance().saveImpressionData(impressionManager.packAndClearImpressions());
        }
        if (commentDialog != null) {
            commentDialog.dismiss();
        }

        if (detailWebController != null) {
            detailWebController.onDestroy();
        }

        if (videoController != null) {
            videoController.unRegisterReceiver();
            videoController.onActivityDestroy();
        }

        // Removes any pending open-comments task so it can't run after destroy.
        if (detailScrollView != null) {
            detailScrollView.removeCallbacks(openCommentTask);
            detailScrollView.removeCallbacks(refreshCommentsTask);
        }

        if (detailJsBridge != null) {
            detailJsBridge.onDestroy();
        }

        ActivityStackManager.removeActivity(ActivityStackManager.Type.WENDA_ACTIVITY, getActivity());
        FollowManager.getInstance(getContext()).removeListener(this);
        BusProvider.unregister(this);
    }

    @Override
    public boolean isPaused() {
        return isFinishing();
    }

    /**
     * Presenter result for the detail load. On success it binds the web content, requests answer
     * info when visible, starts comment paging and may show the big guide; on failure it shows a
     * retry.
     */
    @Override
    public void showAnswerDetail(AnswerDetailData detailData, boolean success) {
        getDetailActivity().getLoadingView().hideLoading();
        if (userVisible) {
            getDetailActivity().getToolBar().setVisibility(success ? View.VISIBLE : View.GONE);
        }

        if (success) {
            errorView.hideLoading();
            // Order matters: prepareAnswerData fills the extra fields the web load reads, and both
            // need answerDetailData set first.
            answerDetailData = detailData;
            prepareAnswerData();
            bindWebContent();

            // When hidden, the answer info is requested later by setUserVisibleHint.
            if (userVisible && !answerLoaded) {
                ((AnswerDetailPresenter) getPresenter()).loadAnswer(answer);
            }

            commentAdapter.setAnswer(answer);
            loadComments();
            getDetailActivity().setSyncAnswerId(answer.qid);

            // The big guide shows once: only while pending and not yet shown, then it is marked
            // shown.
            if (getDetailActivity().getGuideState().isGuidePending() &&
                    !getDetailActivity().getGuideState().isGuideShown()) {
                getDetailActivity().cacheAnswerAndShowGuide(answer.ansid, answer.qid);
                getDetailActivity().showBigGuide();
                getDetailActivity().getGuideState().setGuideShown(true);
            }
            if (userVisible) {
                logGoDetail();
            }
        } else {
            errorView.showNetworkError(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    reload();
                    return true;
                }
            });
        }
    }

    private void showAnswerDeletedView() {
        if (errorView != null) {
            errorView.showEmptyState(getResources().getDrawable(R.drawable.common_one_emptypage),
                    getString(R.string.answer_deleted_tip), null);
        }
    }

    public void initVideoView() {

    }

    /**
     * Presenter result for the answer info. It merges the answer, marks deletion, may open
     * comments, inserts the context div and rebinds the bars if visible.
     */
    @Override
    public void showAnswerInfo(AnswerInfo answerInfo, boolean successful) {
        if (answerInfo == null || !successful || answer == null) {
            return;
        }

        answerLoaded = true;
        answer.updateAnswer(answerInfo.answer);
        answerDetailData.wenda_extra.list_schema = answerInfo.question_schema;
        // Status 0 or a positive delete flag counts as deleted; the deleted view replaces the page
        // and the toolbar stays hidden.
        if (answer.status == 0 || answer.is_answer_delete > 0) {
            answerDeleted = true;
            showAnswerDeletedView();
        }

        // Comments open here only if comment data arrived first; onCommentsLoaded covers the other
        // order.
        if (showCommentOnLoad && commentDataLoaded && !answerDeleted) {
            scheduleCommentOpen();
        }

        detailPerm = answerInfo.perm;
        detailContext = answerInfo.context;
        // insertDiv is called both here and in onPageFinished, because either the page or the
        // answer info may arrive first.
        if (detailWebController != null) {
            detailWebController.insertDiv(detailContext);
        }
        if (userVisible) {
            updateQuestionNum();
            getDetailActivity().updateTitleBar(answer);
            getDetailActivity().bindToolBar(answer);
            getDetailActivity().showAnswer(answer, headerClickListener, editAnswerClickListener);
            getDetailActivity().getToolBar().setVisibility(
                    answerDeleted ? View.GONE : View.VISIBLE);
        }

        // A changed etag means the cached detail is out of date, so it is removed from the cache.
        if (!StringUtils.equal(answerInfo.etag, answerDetailData.wenda_extra.etag)) {
            AnswerDetailCache.getInstance().removeCached(answer.ansid);
        }
    }

    /**
     * After 500 ms, an empty list opens the write dialog and a non-empty one scrolls to comments;
     * either way the header becomes scrollable.
     */
    private void scheduleCommentOpen() {
        if (CollectionUtils.isEmpty(commentAdapter.getList())) {
            detailScrollView.postDelayed(refreshCommentsTask, 500);
        } else {
            detailScrollView.postDelayed(openCommentTask, 500);
        }
        getDetailActivity().setHeaderScrollable(true);
    }

    // Logs enter_comment once the comment header's bottom is above the scroll view's bottom
    private void checkCommentVisible() {
        if (commentEnterLogged || !commentListReady) {
            return;
        }

        // With the header hidden, listTop stays at Integer.MAX_VALUE, so nothing is logged.
        int listTop = Integer.MAX_VALUE;
        int[] location = {0, 0};
        detailScrollView.getLocationInWindow(location);
        int scrollViewBottom = location[1] + detailScrollView.getHeight();

        if (UIUtils.isViewVisible(commentHeaderView)) {
            commentHeaderView.getLocationInWindow(location);
            listTop = location[1] + commentHeaderView.getHeight();
        }

        if (listTop < scrollViewBottom) {
            logEnterComment();
        }
    }

    /**
     * Logged at most once per fragment.
     */
    private void logEnterComment() {
        if (commentEnterLogged) {
            return;
        }

        JSONObject logPb = buildLogParams();
        if (answer != null) {
            JsonUtils.put(logPb, "group_id", answer.ansid);
        }
        AppLogNewUtils.onEventV3("enter_comment", logPb);
        commentEnterLogged = true;
    }

    private void logGoDetail() {
        JSONObject logPb = buildLogParams();
        if (answer != null) {
            JsonUtils.put(logPb, "group_id", answer.ansid);
            JsonUtils.put(logPb, "is_ranking", answer.is_hot_rank);
        }
        AppLogNewUtils.onEventV3("go_detail", logPb);
    }

    /**
     * Skipped while returning from the image preview or before the answer exists.
     */
    private void logReadPct() {
        if (!resumeLogEnabled || answer == null) {
            return;
        }

        JSONObject logPb = buildLogParams();
        JsonUtils.put(logPb, "group_id", answer.ansid);
        JsonUtils.put(logPb, "pct", webView.getReadPct());
        JsonUtils.put(logPb, "page_count", webView.getPageCount());
        AppLogNewUtils.onEventV3("read_pct", logPb);
    }

    private void logWriteAnswer() {
        JSONObject logPb = buildLogParams();
        if (answer != null) {
            JsonUtils.put(logPb, "t_ans_num", answer.nice_ans_count + answer.normal_ans_count);
            JsonUtils.put(logPb, "r_ans_num", answer.nice_ans_count);
            AppLogNewUtils.onEventV3("answer_detail_write_answer", logPb);
        }
    }

    /**
     * Compares ids as strings; returns null for an empty list, an empty id or no match.
     */
    private CommentCell findCommentById(List<CommentCell> commentCells, String commentId) {
        if (CollectionUtils.isEmpty(commentCells) || StringUtils.isEmpty(commentId)) {
            return null;
        }

        for (CommentCell commentCell : commentCells) {
            if (commentCell.comment != null
                    && StringUtils.equal(commentId, String.valueOf(commentCell.comment.commentId))) {
                return commentCell;
            }
        }
        return null;
    }

    /**
     * Handlers for calls from the page's JS bridge.
     */
    private DetailJsBridge.WendaListener detailJsCallback =
            new NoopDetailCallback() {

                @Override
                public void onReport() {
                    onReportClick();
                    AppLogNewUtils.onEventV3("answer_detail_click_report", StringParseUtils.parseJsonObject(gdExtJson));
                }

                // Native video: stores id, position and offset, then plays after the network
                // check.
                @Override
                public void onNativeVideoPlay(String videoId, int posX, int posY,
                                              int offset, int mediaHeight,
                                              final String callbackId) {
                    AnswerDetailFragment.this.videoId = videoId;
                    AnswerDetailFragment.this.videoPosX = posX;
                    AnswerDetailFragment.this.videoPosY = posY;
                    AnswerDetailFragment.this.scrollOffset = offset;
                    playVideoWithNetworkCheck(callbackId);
                }

                // Source video: the scroll offset becomes the Y position and the media height
                // becomes the comment offset.
                @Override
                public void onVideoPlay(String videoSrc, int offsetScroll, int mediaHeight,
                                        final String callbackId) {
                    videoSourceUrl = videoSrc;
                    videoPosY = offsetScroll;
                    scrollOffset = mediaHeight;
                    playVideoWithNetworkCheck(callbackId);
                }

                @Override
                public void onContentResize(int height) {
                    if (detailWebController != null) {
                        detailWebController.setWebViewHeight(height);
                    }
                    // Visible height is screen minus title bar, toolbar and status bar. Example:
                    // 1920 - 144 - 132 - 72 = 1572, so a page shorter than 1572 marks the web view
                    // as small.
                    int mainHeight = UIUtils.getScreenHeight(getContext()) -
                            getDetailActivity().getTitleBar().getHeight() - getDetailActivity().getToolBar().getHeight()
                            - UIUtils.getStatusBarHeight(getContext());
                    if (webView.getLayoutParams().height < mainHeight) {
                        detailScrollView.setSmallWebView(true);
                    } else {
                        detailScrollView.setSmallWebView(false);
                    }
                }

                @Override
                public void onDislike(final int adId, final String callbackId) {
                    if (answer == null) {
                        return;
                    }

                    AppLogNewUtils.onEventV3("answer_detail_click_dislike", buildLogParams());

                    final JSONObject errorNoObject = new JSONObject();
                    // Already buried or digged answers get err_no 1 and a toast. Otherwise the
                    // bury is marked locally and sent, and err_no is 0.
                    if (answer.is_buryed > 0) {
                        ToastUtils.showToast(getContext(), R.string.buried_toast_text);
                        JsonUtils.put(errorNoObject, "err_no", 1);
                    } else if (answer.is_digg > 0) {
                        ToastUtils.showToast(getContext(), R.string.digged_toast_text);
                        JsonUtils.put(errorNoObject, "err_no", 1);
                    } else {
                        JsonUtils.put(errorNoObject, "err_no", 0);
                        answer.is_buryed = 1;

                        WendaApiCalls.buryAnswer(String.valueOf(answer.ansid), enterFrom,
                                true, apiParam, new Callback<SimpleApiResponse>() {
                                    @Override
                                    public void onResponse(Call<SimpleApiResponse> call,
                                                           SsResponse<SimpleApiResponse> response) {
                                        if (response == null || response.body() == null) {
                                            return;
                                        }
                                        if (response.body().isApiOk() && answer != null) {
                                            DiggBuryEvent event = new DiggBuryEvent(0,
                                                    2,
                                                    answer.ansid,
                                                    answer.digg_count, 0,
                                                    answer.is_digg > 0, answer.is_buryed > 0);
                                            BusProvider.post(event);
                                        }
                                        if (answer != null) {
                                            BusProvider.post(new JsActionEvent("wenda_bury", answer.ansid, 1));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<SimpleApiResponse> call,
                                                          Throwable throwable) {
                                        // not processed
                                    }
                                });
                    }
                    // The page gets the err_no right away, without waiting for the bury request.
                    sendJsCallback(callbackId, errorNoObject);
                }

                @Override
                public void onDeleteAnswer(final String callbackId) {
                    AnswerDetailActions.deleteAnswer(getContext(), answer, apiParam);
                }

                @Override
                public void onCommentAnswer(final String callbackId, int flag, String cbFun) {
                    if (flag > 0) {
                        AnswerDetailActions.allowComment(answer, apiParam);
                    } else {
                        AnswerDetailActions.banComment(answer, apiParam);
                    }

                    // The result always carries err_no 0 and goes to cbFun.
                    JSONObject result = new JSONObject();
                    JsonUtils.put(result, "err_no", 0);
                    sendJsCallback(cbFun, result);
                    ToastUtils.showToast(getContext(), flag > 0 ? R.string.detail_allow_comment :
                            R.string.detail_ban_comment);
                }
            };

    /**
     * Opens the write dialog once the comment list comes back empty.
     */
    private Runnable refreshCommentsTask = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || answer == null) {
                return;
            }
            getDetailActivity().getHeaderViewPager().updateScrollState();
            detailScrollView.scrollToOffset(scrollOffset);
            showCommentOnLoad = false;
            logEnterComment();
            showCommentDialog();
        }
    };

    /**
     * Scrolls to comments and logs entry; when the route names a comment found in the list, it
     * opens a reply dialog to its author.
     */
    private Runnable openCommentTask = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || answer == null) {
                return;
            }
            getDetailActivity().getHeaderViewPager().updateScrollState();
            detailScrollView.scrollToOffset(scrollOffset);
            showCommentOnLoad = false;
            logEnterComment();
            if (StringUtils.isEmpty(commentIdToReply)) {
                return;
            }

            CommentCell replyCellTmp = findCommentById(
                    commentAdapter.getList(), commentIdToReply);
            // The reply dialog is skipped when the comment is not loaded or has no user.
            if (replyCellTmp == null || replyCellTmp.comment.user == null) {
                return;
            }
            replyComment = replyCellTmp.comment;

            if (commentDialog == null) {
                commentDialog = new CommentDialog(getActivity(), 2,
                        2, answer.ansid,
                        AnswerDetailFragment.this);
            }
            commentDialog.setReplyTarget("" + replyComment.userId,
                    "" + replyComment.commentId, replyComment.userName);

            commentDialog.show();
        }
    };

    /**
     * One dialog is reused for every send.
     */
    private void showSendingDialog() {
        if (sendingDialog == null) {
            sendingDialog = new SSProgressDialog();
        }
        sendingDialog.show(getActivity());
        sendingDialog.setMessage(R.string.write_comment_sending);
    }

    private void dismissSendingDialog() {
        if (sendingDialog != null && !isFinishing()) {
            sendingDialog.dismiss();
        }
    }

    /**
     * Updates both the host's comment header and this list's header for the same count.
     */
    private void updateCommentCount(int count) {
        getDetailActivity().updateCommentHeader(count);
        updateCommentHeader(count);
    }

    /**
     * A positive count shows the UGC header; zero or less shows the sofa.
     */
    private void updateCommentHeader(int count) {
        UIUtils.setViewVisibility(ugcHeaderContainer, count > 0 ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(sofaLayout, count <= 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Raises slot 0's total, refreshes headers and posts the new total as a type-2 change event.
     */
    private void increaseCommentCount() {
        commentsWrapper.states[0].selectedIndex++;
        updateCommentCount(commentsWrapper.states[0].selectedIndex);
        BusProvider.post(new CommentChangeEvent(answer.ansid,
                commentsWrapper.states[0].selectedIndex, 2));
    }

    /**
     * Same as increaseCommentCount but clamps at 0: a total of 0 stays 0.
     */
    private void decreaseCommentCount() {
        commentsWrapper.states[0].selectedIndex--;
        if (commentsWrapper.states[0].selectedIndex < 0) {
            commentsWrapper.states[0].selectedIndex = 0;
        }

        updateCommentCount(commentsWrapper.states[0].selectedIndex);
        BusProvider.post(new CommentChangeEvent(answer.ansid,
                commentsWrapper.states[0].selectedIndex, 2));
    }

    public void onDiggClick(AnswerDetailDiggBuryLayout diggBuryLayout) {
        if (answer == null) {
            return;
        }

        // Flips 0 to 1 or 1 to 0 and moves the count to match; a digg always clears any bury.
        // Example: is_digg 0 and count 9 become 1 and 10.
        answer.is_digg = 1 - answer.is_digg;
        boolean isDigg = answer.is_digg > 0;
        answer.digg_count += isDigg ? 1 : -1;
        diggBuryLayout.setDiggCount(answer.digg_count);
        diggBuryLayout.setDigg(isDigg);
        answer.is_buryed = 0;
        diggBuryLayout.setBuryStatus(false);

        // Sends 1 for a digg and 2 for an undo; the local state has already changed.
        WendaApiCalls.diggCommit(answer.ansid, 2,
                apiParam, isDigg ? 1 : 2,
                new Callback<SimpleApiResponse<CommitDiggData>>() {

                    @Override
                    public void onResponse(Call<SimpleApiResponse<CommitDiggData>> call,
                                           SsResponse<SimpleApiResponse<CommitDiggData>> response) {
                        if (response == null || response.body() == null || isFinishing()) {
                            return;
                        }

                        // On success the change is announced through the callback center and the
                        // bus; the page gets a digg action either way.
                        if (response.body().isApiOk() && answer != null) {
                            CallbackCenter.notifyCallback(BaseAppData.TYPE_DIGG_BURY_CHANGE,
                                    answer.ansid, 1);
                            DiggBuryEvent event = new DiggBuryEvent(0,
                                    2, answer.ansid,
                                    answer.digg_count, 0,
                                    answer.is_digg > 0, answer.is_buryed > 0);
                            BusProvider.post(event);
                        }
                        if (answer != null) {
                            BusProvider.post(new JsActionEvent("wenda_digg", answer.ansid, 1));
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse<CommitDiggData>> call,
                                          Throwable throwable) {
                        //not processed
                    }
                });
        AnswerDetailEvents.reportAnswerEvent(isDigg, answer.ansid, answer.is_hot_rank, gdExtJson);
    }

    /**
     * Flips the bury flag. If the answer was digged, the digg is removed and its count lowered by
     * 1.
     */
    public void onBuryClick(AnswerDetailDiggBuryLayout diggBuryLayout) {
        if (answer == null) {
            return;
        }

        answer.is_buryed = 1 - answer.is_buryed;
        boolean isBury = answer.is_buryed > 0;
        diggBuryLayout.setBury(isBury);
        if (answer.is_digg > 0) {
            answer.is_digg = 0;
            answer.digg_count--;
            diggBuryLayout.setDiggCount(answer.digg_count);
            diggBuryLayout.setDiggStatus(false);
        }

        WendaApiCalls.buryAnswer(answer.ansid, enterFrom, isBury, apiParam,
                new Callback<SimpleApiResponse>() {

                    @Override
                    public void onResponse(Call<SimpleApiResponse> call,
                                           SsResponse<SimpleApiResponse> response) {
                        if (response == null || response.body() == null) {
                            return;
                        }
                        if (response.body().isApiOk() && answer != null) {
                            DiggBuryEvent event = new DiggBuryEvent(0,
                                    2,
                                    answer.ansid,
                                    answer.digg_count, 0,
                                    answer.is_digg > 0, answer.is_buryed > 0);
                            BusProvider.post(event);
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse> call, Throwable throwable) {
                        //not processed
                    }
                });
        AnswerDetailEvents.reportAnswerShareEvent(isBury, answer.ansid, answer.is_hot_rank, gdExtJson);
    }

    /**
     * Walks the activity stack from the top. If this question's answer list is found first, every
     * activity above it is finished. If the main activity is found first, or no list is found, the
     * list schema is opened.
     */
    private void openAnswerList() {
        if (answerDetailData == null || answerDetailData.answer == null
                || answerDetailData.wenda_extra == null) {
            return;
        }
        int index;
        Activity[] actStack = ActivityStack.getActivityStack();
        if (actStack == null || actStack.length == 0) {
            return;
        }
        // Example: stack [main, list(q), detail, detail] stops at index 1 and finishes the two
        // details. Stack [list(q), main, detail] stops at main, which sets index to -1.
        for (index = actStack.length - 1; index >= 0; index--) {
            Activity activity = actStack[index];
            if (activity instanceof MainActivity2) {
                index = -1;
                break;
            }
            if (activity == AnswerListFragment.
                    getActivityById(answerDetailData.answer.qid)) {
                break;
            } else if (activity == FoldAnswerListFragment.getActivity(
                    answerDetailData.answer.qid)) {
                break;
            }
        }

        if (index >= 0) {
            for (int i = actStack.length - 1; i > index; i--) {
                actStack[i].finish();
            }
        } else {
            AdsAppActivity.startAdsAppActivity(getActivity(),
                    answerDetailData.wenda_extra.list_schema, null);
        }
    }

    /**
     * The scroll view handed to the header pager as this page's scrollable container.
     */
    @Override
    public View getScrollableView() {
        return detailScrollView;
    }

}
