/*
 * Shows the detail page of one dongtai: the presenter loads it, and a successful response fills
 * the header layout, the bottom toolbar and the title-bar share button, then builds three tab
 * fragments inside a non-swipeable view pager. The comment, forward and digg count views above the
 * pager are the only way to switch tabs, and each click also recolors the labels and logs the tab.
 * Counts live in this fragment's fields. Child tabs, the toolbar, the comment dialog and repost
 * bus events change them, and the changes go back out as bus events. The fragment registers with
 * the bus in initData and with FollowManager in initActions, unregisters from both in onDestroy,
 * and logs the total time the page was resumed.
 */
package com.ss.android.wenda.dynamicdetail.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.article.common.ui.SSProgressDialog;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.router.RouterBundle;
import com.bytedance.router.SmartRouter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.common.bus.event.CommentChangeEvent;
import com.ss.android.article.common.bus.event.DiggBuryEvent;
import com.ss.android.article.common.bus.event.JsActionEvent;
import com.ss.android.article.common.bus.event.RepostCommentEvent;
import com.ss.android.article.wenda.utils.CommonShareUtil;
import com.ss.android.article.wenda.utils.ShareInfoContentBuilder;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.article.wenda.widget.viewpager.ScrollableViewPager;
import com.ss.android.comment.CommentDialog;
import com.ss.android.comment.CommentParams;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.module.exposed.publish.RepostModelFactory;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.CommentData;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.dynamicdetail.DynamicDetail;
import com.ss.android.wenda.api.entity.repost.Repost;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.dynamicdetail.DynamicDetailLogger;
import com.ss.android.wenda.dynamicdetail.presenter.DynamicDetailPresenter;
import com.ss.android.wenda.dynamicdetail.view.DynamicDetailView;
import com.ss.android.wenda.dynamicdetail.view.DynamicDetailToolBar;
import com.ss.android.wenda.dynamicdetail.view.main.DynamicDetailMainLayout;
import com.ss.android.wenda.editor.HeaderViewPager;
import com.ss.android.wenda.utils.TitleBarShareHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the title-bar, toolbar, comment-dialog and follow listener, and as the container handed
 * to each tab fragment through setContainer(this).
 */
public class DynamicDetailFragment extends AbsFragment2<DynamicDetailPresenter> implements FollowManager.UserActionListener, SSTitleBar.TitleBarActionListener, CommentDialog.OnCommentPostListener, DynamicDetailFragmentProvider, DynamicDetailToolBar.ToolBarActionListener, DynamicDetailView {

    /**
     * Pager positions of the three tabs; they must match the array order built in
     * initCommentAndDiggFragment.
     */
    public static final int POSITION_COMMENT = 0;
    public static final int POSITION_FORWARD = 1;
    public static final int POSITION_DIGG = 2;

    private SSTitleBar mTitleBar;
    /**
     * Null until the detail request succeeds with a non-zero status, so the methods that read it
     * guard against null first.
     */
    private DynamicDetail mDynamicDetail;
    /**
     * Copied from dongtai.relative_type once loaded; the value 2 selects RepostListFragment
     * instead of CommentListFragment for the first tab.
     */
    private int mDynamicType;
    private String mDongtaiId;
    private HeaderViewPager mHeaderViewPagerContainer;
    private DynamicDetailMainLayout mDetailMainLayout;
    private TextView mForwardCountView;
    private TextView mCommentCountView;
    private TextView mDiggCountView;
    /**
     * Cached counts last written by the update methods; the increment helpers add one to these
     * values, not to the server data.
     */
    private int mCommentCount;
    private int mForwardCount;
    /**
     * Digg count is kept as two parts, and only their sum is shown on the label.
     */
    private int mUserDiggCount;
    private int mAnonymousDiggCount;
    private ScrollableViewPager mViewPager;
    private String[] mTitles;
    private BaseDynamicTabFragment[] mTabFragments;
    private CommentDialog mCommentDialog;
    /**
     * Set by replyComment and read by onCommentPost when the dialog state is 2, to append the
     * quoted original comment.
     */
    private Comment mReplyComment;
    private TabPagerAdapter mPagerAdapter;
    private SSProgressDialog mProgressDlg;
    private ShareInfo mShareInfo;
    private LoadingView mLoadingView;
    private DynamicDetailToolBar mToolBar;
    /**
     * Raw router strings passed unchanged to the presenter, logger, toolbar and comment post call.
     */
    private String mGdExtJson;
    private String mApiParams;

    private BaseCommentFragment mDynamicTabCommentFragment;
    private ForwardListFragment mDynamicTabForwardFragment;
    private DiggListFragment mDynamicTabDiggFragment;

    /**
     * mResumeTime marks the latest onResume; mActiveStayDuration sums the resumed intervals up to
     * each onPause.
     */
    protected long mResumeTime;
    protected long mActiveStayDuration;
    /**
     * True only when the "is_show_comment" argument is exactly "1"; exposed through
     * shouldJumpToComment.
     */
    private boolean mIsJumpComment;


    @NonNull
    @Override
    protected DynamicDetailPresenter createPresenter(Context context) {
        return new DynamicDetailPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.dynamic_detail_fragment;
    }

    @Override
    protected void bindViews(View view) {
        // Makes the host window's decor view transparent so only this fragment's layout shows
        // behind the content.
        getActivity().getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);
        mHeaderViewPagerContainer = (HeaderViewPager) view.findViewById(R.id.header_view_pager);
        mDetailMainLayout = (DynamicDetailMainLayout) view.findViewById(R.id.dynamic_detail_main);
        mForwardCountView = (TextView) view.findViewById(R.id.forward_count);
        mCommentCountView = (TextView) view.findViewById(R.id.comment_count);
        mDiggCountView = (TextView) view.findViewById(R.id.digg_count);
        mToolBar = (DynamicDetailToolBar) view.findViewById(R.id.dynamic_detail_toolbar);
        mLoadingView = (LoadingView) view.findViewById(R.id.load_anim_view);
        mViewPager = (ScrollableViewPager) view.findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        // Without arguments the three ids stay null, yet the presenter still receives them and the
        // load is still attempted.
        Bundle bundle = getArguments();
        if (bundle != null) {
            RouterBundle routerBundle = SmartRouter.smartBundle(bundle);
            mDongtaiId = routerBundle.getString("dongtai_id");
            mGdExtJson = routerBundle.getString("gd_ext_json");
            mApiParams = routerBundle.getString("api_param");
            // TextUtils.equals treats null as unequal to "1", so a missing flag means no jump.
            mIsJumpComment = TextUtils.equals(routerBundle.getString("is_show_comment"), "1");
        }
        getPresenter().setParams(mDongtaiId, mGdExtJson, mApiParams);
        mTitles = new String[]{getString(R.string.comment), getString(R.string.digg), getString(R.string.forward_text)};

        DynamicDetailLogger.onGoDetail(mGdExtJson);
        // Bus registration starts here and is undone in onDestroy; onRepostComment is only
        // delivered in between.
        BusProvider.register(this);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        mTitleBar.setDividerVisibility(View.GONE);
        mTitleBar.setRightIcon(R.drawable.moreicon_nav);
        mTitleBar.setTitleBarActionClickListener(this);
        mToolBar.setCallback(this);
        // Swiping is disabled, so the page changes only through setCurrentItem from the count
        // views or jumpToComment.
        mViewPager.setScrollble(false);
    }

    @Override
    protected void initActions(View view) {
        // Repeats the listener set in initViews; setting the same listener twice has no further
        // effect.
        mTitleBar.setTitleBarActionClickListener(this);
        if (getContext() != null) {
            // The follow listener is added only with a live context; onDestroy removes it under
            // the same check.
            FollowManager.getInstance(getContext()).addListener(this);
        }
        // The forward label uses a throttled listener while the other two use plain ones;
        // onRepostComment triggers this one through performClick.
        mForwardCountView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                mViewPager.setCurrentItem(POSITION_FORWARD);
                mForwardCountView.setTextColor(getResources().getColor(R.color.c1));
                mCommentCountView.setTextColor(getResources().getColor(R.color.c3));
                mDiggCountView.setTextColor(getResources().getColor(R.color.c3));
                DynamicDetailLogger.logEnterTab("forward", mGdExtJson);
            }
        });
        mCommentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(POSITION_COMMENT);
                mForwardCountView.setTextColor(getResources().getColor(R.color.c3));
                mCommentCountView.setTextColor(getResources().getColor(R.color.c1));
                mDiggCountView.setTextColor(getResources().getColor(R.color.c3));
                DynamicDetailLogger.logEnterTab("comment", mGdExtJson);
            }
        });
        mDiggCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(POSITION_DIGG);
                mForwardCountView.setTextColor(getResources().getColor(R.color.c3));
                mCommentCountView.setTextColor(getResources().getColor(R.color.c3));
                mDiggCountView.setTextColor(getResources().getColor(R.color.c1));
                DynamicDetailLogger.logEnterTab("digg", mGdExtJson);
            }
        });
        // The load starts last, after all click listeners are in place.
        loadData();
    }

    /**
     * Also called from the retry handler in the offline empty state, so it must be safe to repeat;
     * each call shows the loading view again.
     */
    private void loadData() {
        getPresenter().loadDetail(mDynamicDetailCallback);
        mLoadingView.showLoading();
    }

    /**
     * Public field so the same callback object can be given to the presenter on every load or
     * retry.
     */
    public Callback<SimpleApiResponse<DynamicDetail>> mDynamicDetailCallback = new Callback<SimpleApiResponse<DynamicDetail>>() {
        @Override
        public void onResponse(Call<SimpleApiResponse<DynamicDetail>> call, SsResponse<SimpleApiResponse<DynamicDetail>> response) {
            // Drops the response if the host is finishing, so no view work is done on a closing
            // screen.
            if (isFinishing()) {
                return;
            }
            mLoadingView.hideLoading();
            // A missing body, data or dongtai is handled like a status of 0: the page shows the
            // deleted-content empty state and builds no tabs.
            if (response == null || response.body() == null
                    || response.body().data == null
                    || response.body().data.dongtai == null
                    || response.body().data.dongtai.status == 0) {
                mLoadingView.showEmptyState(ContextCompat.getDrawable(getActivity(), R.drawable.common_one_emptypage),
                        getString(R.string.content_deleted_tip), null);
                return;
            }
            mDynamicDetail = response.body().data;
            // The header and toolbar are bound before the tabs exist; the tabs are created at the
            // end of this method.
            mDetailMainLayout.bindDetail(mDynamicDetail, mGdExtJson);
            mToolBar.bind(mDynamicDetail.dongtai, mApiParams, mGdExtJson);
            mShareInfo = mDynamicDetail.dongtai.share_data;
            mDynamicType = mDynamicDetail.dongtai.relative_type;

            // With share data the title bar gets a share action whose content is built only when a
            // share type is picked; without it the toolbar hides its share icon.
            if (mShareInfo != null) {
                JSONObject detailParams = DynamicDetailLogger.buildDetailParams("dynamic_detail_top",
                        true, mGdExtJson);
                TitleBarShareHelper.setupTitleBarShare(mTitleBar, detailParams.toString(), "question_share", new TitleBarShareHelper.ShareContentProvider() {
                    @Override
                    public ShareContent getShareContent(ShareType shareType) {
                        return new ShareInfoContentBuilder((ShareType.Share) shareType, mShareInfo).build();
                    }
                });
            } else {
                mToolBar.setShareIconVisibility(false);
            }

            // Runs only on success, so the tab fragment fields and mTabFragments stay null after a
            // failed or empty load.
            initCommentAndDiggFragment();
        }

        @Override
        public void onFailure(Call<SimpleApiResponse<DynamicDetail>> call, Throwable throwable) {
            // Also checks isViewValid, because the failure path touches the title bar as well as
            // the loading view.
            if (isFinishing() || !isViewValid()) {
                return;
            }
            String errorTip = null;
            // Only ApiError carries a server tip; any other throwable leaves errorTip null, so the
            // default text is used.
            if (throwable instanceof ApiError) {
                errorTip = ((ApiError) throwable).mErrorTips;
            }
            // Online failures are treated as unavailable content with no retry, and the share/more
            // button is hidden; offline failures get the network image, a retry action and the
            // server tip if one exists.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                mLoadingView.showEmptyState(ContextCompat.getDrawable(getActivity(), R.drawable.common_one_emptypage),
                        TextUtils.isEmpty(errorTip)? getString(R.string.content_deleted_tip) : errorTip, null);
                mTitleBar.setRightViewVisibility(View.GONE);
            } else {
                String text = getResources().getString(R.string.network_error_text);
                Drawable drawable = getResources().getDrawable(R.drawable.common_five_emptypage);
                if (!TextUtils.isEmpty(errorTip)) {
                    text = errorTip;
                }
                // The retry callback reruns loadData and returns true to mark the message as
                // handled.
                mLoadingView.showEmptyState(
                        drawable, text, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                loadData();
                                return true;
                            }
                        });
            }
        }
    };

    private void initCommentAndDiggFragment() {
        // All three tabs receive this same Bundle instance. When arguments exist, the router's own
        // bundle gets the dongtai_type key added in place.
        Bundle bundle = getArguments();
        if (bundle == null) {
            // The fallback bundle carries only dongtai_id, so tabs made this way miss the other
            // router keys.
            bundle = new Bundle();
            bundle.putString("dongtai_id", mDongtaiId);
        }
        bundle.putInt("dongtai_type", mDynamicType);
        if (mDynamicType == 2) {
            mDynamicTabCommentFragment = new RepostListFragment();
        }else {
            mDynamicTabCommentFragment = new CommentListFragment();
        }
        mDynamicTabCommentFragment.setContainer(this);
        mDynamicTabCommentFragment.setArguments(bundle);

        mDynamicTabForwardFragment = new ForwardListFragment();
        mDynamicTabForwardFragment.setContainer(this);
        mDynamicTabForwardFragment.setArguments(bundle);

        mDynamicTabDiggFragment = new DiggListFragment();
        mDynamicTabDiggFragment.setContainer(this);
        mDynamicTabDiggFragment.setArguments(bundle);

        // This order is what POSITION_COMMENT, POSITION_FORWARD and POSITION_DIGG index, and what
        // the setCurrentItem calls in the count-view listeners rely on.
        mTabFragments = new BaseDynamicTabFragment[]{mDynamicTabCommentFragment,
                mDynamicTabForwardFragment, mDynamicTabDiggFragment};
        mPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), mTabFragments, mTitles);
        // A limit of count - 1 (2 for three tabs) keeps every tab alive, so switching never
        // recreates a fragment or loses its loaded list.
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount() - 1);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setScrollble(false);
        // On each page change the header container switches to the selected tab's scrolling view;
        // the length check skips any position outside the array.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // mTabFragments is assigned just above, so the null check only matters if the
                // array is later cleared.
                if (mTabFragments != null && mTabFragments.length > position) {
                    mHeaderViewPagerContainer.setCurrentScrollableContainer(mTabFragments[position]);
                }
            }
        });
    }

    /**
     * Zero or a negative count shows the bare label; a positive count is formatted by
     * ViewUtils.getDisplayCount into the with-count string.
     */
    public void updateForwardCount(int forwardCount) {
        mForwardCount = forwardCount;
        if (forwardCount <= 0) {
            mForwardCountView.setText(getResources().getString(R.string.forward_text));
        } else {
            mForwardCountView.setText(getResources().getString(R.string.forward_with_count,
                    ViewUtils.getDisplayCount(forwardCount)));
        }
    }

    /**
     * Stores the count, refreshes the label the same way as forwards, and always posts a
     * CommentChangeEvent so other screens showing this dongtai can sync.
     */
    public void updateCommentCount(int commentCount) {
        mCommentCount = commentCount;
        if (commentCount <= 0) {
            mCommentCountView.setText(getResources().getString(R.string.comment));
        } else {
            mCommentCountView.setText(getResources().getString(R.string.comment_with_count,
                    ViewUtils.getDisplayCount(commentCount)));
        }
        BusProvider.post(new CommentChangeEvent(mDongtaiId, mCommentCount, 2));
    }

    /**
     * The label shows the sum of both parts, for example 3 user diggs and 2 anonymous diggs give
     * 5. Both parts are then written back into dongtai, so a later onDiggClick reads the same
     * values.
     */
    public void updateDiggCount(int userDiggCount, int anonymousDiggCount) {
        mUserDiggCount = userDiggCount;
        mAnonymousDiggCount = anonymousDiggCount;
        int diggCount = mUserDiggCount + mAnonymousDiggCount;
        if (diggCount <= 0) {
            mDiggCountView.setText(getResources().getString(R.string.digg));
        } else {
            mDiggCountView.setText(getResources().getString(R.string.digg_with_count,
                    ViewUtils.getDisplayCount(diggCount)));
        }
        // The DiggBuryEvent is posted only once the detail and its author are loaded, using the
        // current is_digg and is_buryed flags.
        if (mDynamicDetail != null && mDynamicDetail.dongtai != null && mDynamicDetail.dongtai.user != null) {
            DiggBuryEvent diggBuryEvent = new DiggBuryEvent(0, 3, mDongtaiId,
                    mUserDiggCount, mAnonymousDiggCount, mDynamicDetail.dongtai.is_digg > 0, mDynamicDetail.dongtai.is_buryed > 0);
            BusProvider.post(diggBuryEvent);
        }
        if (mDynamicDetail != null && mDynamicDetail.dongtai != null) {
            mDynamicDetail.dongtai.anonymous_digg_count = anonymousDiggCount;
            mDynamicDetail.dongtai.user_digg_count = userDiggCount;
        }
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        // Guards against finishing the activity twice when the button is tapped during a close.
        if (!isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onTitleBarRightBtnClick() {
        // The top "more" button opens the share dialog in toolbar mode, which passes no repost
        // model.
        onShareClicked(true);
        DynamicDetailLogger.onClickMore(mGdExtJson);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both dialogs are dismissed with the view so they do not outlive the layout they were
        // shown over.
        if (mCommentDialog != null) {
            mCommentDialog.dismiss();
        }
        dismissProgressDlg();
    }

    @Override
    public void onWriteCommentClick() {
        onWriteCommentClick(true);
    }

    /**
     * The dialog is created once and reused; state 1 means a plain new comment, and setState
     * resets a dialog last used for a reply.
     */
    public void onWriteCommentClick(boolean isToolbarWrite) {
        if (mCommentDialog == null) {
            mCommentDialog = new CommentDialog(getActivity(), 1, 1, mDongtaiId, this);
        } else {
            mCommentDialog.setState(1);
        }
        mCommentDialog.show();
        DynamicDetailLogger.logWriteButton(isToolbarWrite ? "dynamic_bottom_banner" : "dynamic_blank_comment", mGdExtJson);
    }

    /**
     * A null comment is ignored. Otherwise the comment is remembered for quoting, the dialog is
     * switched to state 2 and aimed at the comment's author and id.
     */
    public void replyComment(Comment comment) {
        if (comment == null) {
            return;
        }
        mReplyComment = comment;
        if (mCommentDialog == null) {
            mCommentDialog = new CommentDialog(getActivity(), 1, 2, mDongtaiId, this);
        } else {
            mCommentDialog.setState(2);
        }
        // Reads comment.user without a check, so callers must pass comments that carry a user.
        mCommentDialog.setReplyTarget(comment.user.user_id, comment.comment_id, comment.user.uname);
        mCommentDialog.show();
    }

    /**
     * Pushes the digg counts already stored on dongtai through updateDiggCount, refreshing the
     * label and bus event, then passes the current is_digg flag to the digg tab.
     */
    @Override
    public void onDiggClick() {
        updateDiggCount(mDynamicDetail.dongtai.user_digg_count, mDynamicDetail.dongtai.anonymous_digg_count);
        mDynamicTabDiggFragment.onLoginStateChanged(mDynamicDetail.dongtai.is_digg > 0);
    }

    @Override
    public void onDiggSuccess(User currentUser) {
        // Adds the current user's entry to the digg tab's list.
        mDynamicTabDiggFragment.insertUserDigg(currentUser);
    }

    @Override
    public void onForwardClick() {
        // The bottom forward action opens the same share dialog, but with a repost model built
        // from the dongtai.
        onShareClicked(false);
    }

    @Override
    public void onUserLoaded(int requestId, BaseUserRelation relation) {
    }

    /**
     * Reacts only to results with request id 1009 and a non-null relation, and only while the view
     * is alive.
     */
    @Override
    public void onUserActionDone(int requestId, int errorCode, BaseUserRelation dbUserRelation) {
        if (!isViewValid()) {
            return;
        }
        if (dbUserRelation == null || requestId != 1009) {
            return;
        }
        if (mDynamicDetail != null && mDynamicDetail.dongtai != null
                && mDynamicDetail.dongtai.user != null) {
            // A relation about the logged-in user themselves never changes the author's follow
            // state on this page.
            if (SpipeData.getInstance().isLoggedIn() && dbUserRelation.mUserId == SpipeData.getInstance().getUserId()) {
                return;
            }
            final User user = mDynamicDetail.dongtai.user;
            // The author id is a string here, so the numeric relation id is turned into a string
            // before comparing.
            if (TextUtils.equals(user.user_id, String.valueOf(dbUserRelation.mUserId))) {
                user.is_following = dbUserRelation.isFollowing() ? 1 : 0;
                // Follow style 2 is changed to 1 once a follow result arrives, and the header is
                // rebound to show the new state.
                if (mDynamicDetail.dongtai.mFollowStyle == 2) {
                    mDynamicDetail.dongtai.mFollowStyle = 1;
                }
                mDetailMainLayout.bindDetail(mDynamicDetail, mGdExtJson);
            }
        }
    }

    @Override
    public void onCommentPost(int type, int state, CommentParams commentParams) {
        // Only dialog type 1 is handled; any other type returns without posting.
        if (type == 1) {
            // Answers that disallow comments (can_comment 0) or ban them (is_ban_comment above 0)
            // get a toast instead of a request. The check is skipped when the detail has no
            // answer.
            if (mDynamicDetail != null && mDynamicDetail.dongtai != null
                    && mDynamicDetail.dongtai.base != null
                    && mDynamicDetail.dongtai.base.answer != null
                    && (mDynamicDetail.dongtai.base.answer.can_comment == 0 || mDynamicDetail.dongtai.base.answer.is_ban_comment > 0)) {
                ToastUtils.showToast(getContext(), R.string.wenda_baned_comment_hint);
                return;
            }

            // The progress dialog is shown before the request and closed in every callback path
            // below, except when the view is already gone.
            showProgressDlg();
            final String commentContent = commentParams.getUserName();
            final String repliedToCommentId = commentParams.getReplyToId();
            String orderId = commentParams.getGroupId();
            String repliedToCommentName = commentParams.getReplyToName();
            int commentType = commentParams.getFlag();

            // In reply state 2 the text becomes content + "// @" + replied name + ":" + replied
            // content; for example "ok" replying to X's "hi" becomes "ok// @X:hi". This reads
            // mReplyComment, which replyComment sets before opening the dialog in that state.
            WendaApiCalls.postComment(repliedToCommentId, 1,
                    state == 2 ?
                            (new StringBuilder(commentContent).append("// @")
                    .append(mReplyComment.user.uname).append(":")).append(mReplyComment.content).toString() :
                    commentContent,
                    orderId, repliedToCommentName, commentType, mApiParams, new Callback<SimpleApiResponse<CommentData>>() {
                        @Override
                        public void onResponse(Call<SimpleApiResponse<CommentData>> call, SsResponse<SimpleApiResponse<CommentData>> response) {
                            if (isFinishing() || !isViewValid()) {
                                return;
                            }
                            if (response == null || response.body() == null) {
                                dismissProgressDlg();
                                return;
                            }
                            ToastUtils.showToast(getContext(), getString(R.string.write_comment_send_success));
                            // A response without a body only closes the progress dialog. A missing
                            // data field still shows the success toast but adds no comment and does
                            // not switch tabs.
                            CommentData commentData = response.body().data;
                            if (commentData != null) {
                                doIncreaseComment(commentData.comment);
                                // After a comment is added the page switches to the comment tab
                                // and scrolls it into view.
                                jumpToComment();
                            }
                            dismissProgressDlg();
                            // Posted for every response with a body, even when no comment was
                            // added.
                            BusProvider.post(new JsActionEvent("timeline_comment", repliedToCommentId, 1));
                        }

                        @Override
                        public void onFailure(Call<SimpleApiResponse<CommentData>> call, Throwable throwable) {
                            // A failed post only closes the progress dialog; the dialog text is
                            // not restored and no error is shown.
                            dismissProgressDlg();
                        }
                    });
            return;
        }
    }

    @Override
    public void onCommentPostCancel(int type, String s) {

    }

    /**
     * One SSProgressDialog is created lazily and reused for every post.
     */
    private void showProgressDlg() {
        if (mProgressDlg == null) {
            mProgressDlg = new SSProgressDialog();
        }
        mProgressDlg.show(getActivity());
        mProgressDlg.setMessage(R.string.write_comment_sending);
    }

    private void dismissProgressDlg() {
        // Skipped once the view is invalid, so a response that arrives late does not touch a
        // dismissed window.
        if (mProgressDlg == null || !isViewValid()) {
            return;
        }
        mProgressDlg.dismiss();
    }

    /**
     * Selects the comment tab and highlights its label. The header scroll is posted so it runs
     * after layout.
     */
    public void jumpToComment() {
        mViewPager.setCurrentItem(POSITION_COMMENT);
        mCommentCountView.setTextColor(getResources().getColor(R.color.c1));
        mForwardCountView.setTextColor(getResources().getColor(R.color.c3));
        mDiggCountView.setTextColor(getResources().getColor(R.color.c3));
        mHeaderViewPagerContainer.post(new Runnable() {
            @Override
            public void run() {
                // Scrolling by the first child's height collapses the header fully, then the
                // comment list is moved to its top.
                mHeaderViewPagerContainer.scrollTo(0, mHeaderViewPagerContainer.getChildAt(0).getHeight());
                // Uses mDynamicTabCommentFragment, which exists only after
                // initCommentAndDiggFragment has run.
                mDynamicTabCommentFragment.scrollToTop();
            }
        });
    }

    public boolean shouldJumpToComment() {
        return mIsJumpComment;
    }

    /**
     * Does nothing until share data has loaded. The share dialog's log params carry the dongtai id
     * and, when present, the answer id.
     */
    public void onShareClicked(boolean isToolbarShare) {
        if (mShareInfo != null) {
            final JSONObject logParams = DynamicDetailLogger.buildDetailParams(isToolbarShare ?
                    "dynamic_detail_top" : "dynamic_bottom_banner", false, mGdExtJson);
            if (mDynamicDetail.dongtai != null) {
                try {
                    logParams.put("group_id", mDynamicDetail.dongtai.dongtai_id);
                    if (mDynamicDetail.dongtai.base != null && mDynamicDetail.dongtai.base.answer != null) {
                        logParams.put("answer_id", mDynamicDetail.dongtai.base.answer.ansid);
                    }
                } catch (JSONException e) {
                }
            }
            // Only the bottom-banner path (isToolbarShare false) gives the share dialog a repost
            // model.
            RepostModel repostModel = isToolbarShare ? null : RepostModelFactory.fromDynamic(mDynamicDetail.dongtai);
            CommonShareUtil.showDialog(getActivity(), mShareInfo, logParams, repostModel);
        }
    }

    @Override
    public DynamicDetailFragment getDynamicDetailFragment() {
        return this;
    }

    /**
     * Cached values from the update methods, zero until the first update.
     */
    public int getCommentCount() {
        return mCommentCount;
    }

    public int getUserDiggCount() {
        return mUserDiggCount;
    }

    public int getAnonymousDiggCount() {
        return mAnonymousDiggCount;
    }

    /**
     * Returns null until a detail with a dongtai has loaded.
     */
    public User getDynamicUser() {
        if (mDynamicDetail != null && mDynamicDetail.dongtai != null) {
            return mDynamicDetail.dongtai.user;
        }
        return null;
    }

    /**
     * Exposes the collapsing header so a tab can coordinate its own scrolling with it.
     */
    public HeaderViewPager getHeaderViewPager() {
        return mHeaderViewPagerContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Adds the resumed interval; for example a resume at 1000 ms and a pause at 4000 ms add
        // 3000 ms.
        mActiveStayDuration += System.currentTimeMillis() - mResumeTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            FollowManager.getInstance(getContext()).removeListener(this);
        }
        // The summed stay time is logged once, when the fragment is destroyed.
        DynamicDetailLogger.logStayPage(mActiveStayDuration, mGdExtJson);
        BusProvider.unregister(this);
    }

    /**
     * Runs on the UI thread, so it can update labels and tabs directly.
     */
    @Subscriber(mode = ThreadMode.UI)
    public void onRepostComment(RepostCommentEvent event) {
        // Only repost events for this dongtai are handled; a page without its detail (still loading,
        // failed or deleted) passes them by.
        if (isFinishing() || !isViewValid() || event == null || mDynamicDetail == null
                || !TextUtils.equals(event.mGroupId, mDynamicDetail.dongtai.dongtai_id)) {
            return;
        }
        // One repost event may add a comment (only if it carries one) and always adds one forward.
        doIncreaseComment(event.mComment);
        doIncreaseRepost(event.mRepost);
        // switch to the forward tab after a short delay
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mForwardCountView != null) {
                    // performClick runs the forward label's listener, so the switch also recolors
                    // the labels and logs the forward tab.
                    mForwardCountView.performClick();
                }
            }
        }, 500);
    }

    /**
     * A null comment changes nothing; otherwise the count goes up by one and the comment is put at
     * the head of the first tab's list.
     */
    private void doIncreaseComment(Comment comment) {
        if (comment == null) {
            return;
        }
        updateCommentCount(mCommentCount + 1);
        if (mDynamicTabCommentFragment != null) {
            mDynamicTabCommentFragment.prependComment(comment);
        }
    }

    /**
     * The forward count always goes up by one; the repost object is passed to the forward tab as
     * given.
     */
    private void doIncreaseRepost(Repost repost) {
        updateForwardCount(mForwardCount + 1);
        if (mDynamicTabForwardFragment != null) {
            mDynamicTabForwardFragment.insertRepost(repost);
        }
    }

    /**
     * Serves already-built fragment instances rather than creating new ones, and shares the titles
     * array by position.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;
        private String[] titles;

        public TabPagerAdapter(FragmentManager fm, Fragment[] fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The page count comes from the fragments array, so titles must have at least as many
            // entries.
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance on each call; FragmentPagerAdapter asks for it only when
            // it has no fragment stored for that position.
            return fragments[position];
        }
    }
}
