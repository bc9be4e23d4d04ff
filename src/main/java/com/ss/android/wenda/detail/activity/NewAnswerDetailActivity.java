/*
 * Shows answers in a pager, starting from the one answer named by the intent and growing each time
 * NextAnswerPresenter reports later answers through showAnswers. The title bar, tool bar, question
 * header and swipe guide are created once here and shared by all pages. Each tap on them is
 * forwarded to mCurrentFragment, which changes when a page is selected or when setCurrentFragment
 * is called. The public setters expose the shared views: bar visibility, favor state, header
 * locking and whether the pager can be swiped. On finish, the last answer read is posted for the
 * question page if setSyncAnswerId was called.
 */
package com.ss.android.wenda.detail.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;
import com.bytedance.article.common.ui.DiggLayout;
import com.ss.android.article.base.ui.AnswerDetailDiggBuryLayout;
import com.ss.android.article.base.ui.AnswerToolBar;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.common.bus.event.NextAnswerSyncEvent;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.article.wenda.widget.viewpager.ScrollableViewPager;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.detail.NextAnswerDetail;
import com.ss.android.wenda.detail.NextAnswerPagerAdapter;
import com.ss.android.wenda.detail.answer.AnswerDetailFragment;
import com.ss.android.wenda.detail.presenter.NextAnswerPresenter;
import com.ss.android.wenda.detail.view.NextAnswerView;

import java.util.List;

/**
 * The answer page: one AnswerDetailFragment per answer in a pager, the question header above it, the title
 * bar and the bottom tool bar shared by all pages and bound to the page shown. Swiping on loads the other
 * answers of the question.
 */
@RouteUri("//answer_detail")
public class NewAnswerDetailActivity extends SlideBackActivity implements NextAnswerView,
        SSTitleBar.TitleBarActionListener, AnswerToolBar.AnswerToolBarCallback {

    /**
     * Whether the swipe-for-the-next-answer guide is still to be shown, and whether it was shown on this page.
     */
    public static class GuideState {
        /**
         * Uses the "answer_detail_guide" preferences file, so its flag lasts across launches,
         * while mShown only lasts for this activity.
         */
        private final SharedPreferences mPrefs;
        private boolean mShown;

        GuideState(Context context) {
            mPrefs = context.getSharedPreferences("answer_detail_guide", Context.MODE_PRIVATE);
        }

        public boolean isGuidePending() {
            // The stored flag defaults to false, so the guide is pending until setGuideShown(true)
            // has run once.
            return !mPrefs.getBoolean("guide_shown", false);
        }

        public boolean isGuideShown() {
            return mShown;
        }

        public void setGuideShown(boolean shown) {
            mShown = shown;
            // Passing false clears only the flag for this page. The stored flag is never reset
            // here, so once the guide has been shown it is never pending again; apply() writes it
            // without blocking.
            if (shown) {
                mPrefs.edit().putBoolean("guide_shown", true).apply();
            }
        }
    }

    private SSTitleBar mTitleBar;
    private AnswerToolBar mToolBar;
    private LoadingView mLoadingView;
    private DetailHeaderViewPager mHeaderViewPager;
    private View mQuestionHeader;
    private TextView mQuestionTitleView;
    private TextView mEditAnswerView;
    private TextView mGuideView;
    /**
     * Set by showBigGuide when no next answer has arrived yet; showAnswers then shows the guide
     * after appending answers.
     */
    private boolean mGuideWaiting;
    private ScrollableViewPager mViewPager;
    private NextAnswerPagerAdapter mPagerAdapter;
    private NextAnswerPresenter mNextAnswerPresenter;
    /**
     * Receives every forwarded tap. It stays null until a page is selected or setCurrentFragment
     * is called, so each forward checks it first.
     */
    private AnswerDetailFragment mCurrentFragment;
    private GuideState mGuideState;
    private boolean mDetailLoaded;
    private boolean mHeaderScrollable;
    /**
     * The question id from setSyncAnswerId; while it is null, finish posts nothing.
     */
    private String mSyncQuestionId;
    /**
     * Both values come from the intent and are passed to the first page's schema and to every
     * next-answer request.
     */
    private String mGdExtJson;
    private String mApiParam;

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlideable(true);
        setContentView(R.layout.answer_detail_activity);
        // Takes the answer id from "ansid" or, if that is empty, from a positive "group_id". For
        // example, group_id 0 leaves it null and the activity closes.
        String ansid = getIntent().getStringExtra("ansid");
        if (TextUtils.isEmpty(ansid)) {
            long groupId = getIntent().getLongExtra("group_id", 0);
            ansid = groupId > 0 ? String.valueOf(groupId) : null;
        }
        if (TextUtils.isEmpty(ansid)) {
            finish();
            // Returns right after finish, so no views, adapter or presenter are set up;
            // onDestroy's null check covers the missing presenter.
            return;
        }
        mGdExtJson = getIntent().getStringExtra("gd_ext_json");
        mApiParam = getIntent().getStringExtra("api_param");
        mGuideState = new GuideState(this);

        mTitleBar = (SSTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitleBarActionClickListener(this);
        mTitleBar.setRightIcon(R.drawable.moreicon_nav);
        mTitleBar.setFavorBtnVisibility(View.VISIBLE);
        // The favor button sits in the shared title bar but acts on the page currently shown.
        mTitleBar.setTitleBarFavorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentFragment != null) {
                    mCurrentFragment.onFavorClick();
                }
            }
        });
        mToolBar = (AnswerToolBar) findViewById(R.id.tool_bar);
        mToolBar.setAnswerToolBarCallback(this);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mHeaderViewPager = (DetailHeaderViewPager) findViewById(R.id.header_view_pager);
        mQuestionHeader = findViewById(R.id.answer_question_header);
        mQuestionTitleView = (TextView) findViewById(R.id.question_title);
        mEditAnswerView = (TextView) findViewById(R.id.edit_answer_view);
        mGuideView = (TextView) findViewById(R.id.next_answer_guide);
        mViewPager = (ScrollableViewPager) findViewById(R.id.view_pager);

        mPagerAdapter = new NextAnswerPagerAdapter(getSupportFragmentManager(), this);
        NextAnswerDetail first = new NextAnswerDetail();
        first.ansid = ansid;
        // type "new" (the link an answer edit opens) has the page fetch the answer, not show a cached copy
        String type = getIntent().getStringExtra("type");
        first.schema = "sslocal://answer_detail?ansid=" + ansid
                + (TextUtils.isEmpty(type) ? "" : "&type=" + android.net.Uri.encode(type))
                + (TextUtils.isEmpty(mGdExtJson) ? "" : "&gd_ext_json=" + android.net.Uri.encode(mGdExtJson))
                + (TextUtils.isEmpty(mApiParam) ? "" : "&api_param=" + android.net.Uri.encode(mApiParam));
        // The first entry must exist before loadNextAnswers runs, because that method reads the
        // list's last entry.
        mPagerAdapter.getAnswerDetails().add(first);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Asks the adapter for the fragment at the selected position so that later taps go
                // to it.
                mCurrentFragment = (AnswerDetailFragment) mPagerAdapter.instantiateItem(mViewPager, position);
                hideSmallGuide();
                // the last page asks for the answers after it
                if (position == mPagerAdapter.getCount() - 1) {
                    loadNextAnswers();
                }
            }
        });

        mNextAnswerPresenter = new NextAnswerPresenter(this);
        mNextAnswerPresenter.attachView(this);
        // The first request asks for the answers after the opening one. The loading view stays up
        // until showAnswer hides it.
        loadNextAnswers();
        mLoadingView.showLoading();
    }

    private void loadNextAnswers() {
        List<NextAnswerDetail> details = mPagerAdapter.getAnswerDetails();
        // The list is never empty, because onCreate adds the first entry, so the next request
        // always continues from the last answer already held.
        String lastId = details.get(details.size() - 1).ansid;
        mNextAnswerPresenter.loadAnswers(lastId, mGdExtJson, null, mApiParam);
    }

    @Override
    public void showAnswers(List<NextAnswerDetail> answers, boolean isSuccess) {
        // A failure or a null list is dropped without retrying; selecting the last page again
        // starts a new request. isFinishing keeps a closing page from growing.
        if (!isSuccess || answers == null || isFinishing()) {
            return;
        }
        // New answers are appended after the existing ones; nothing here filters out an id that is
        // already in the list.
        mPagerAdapter.getAnswerDetails().addAll(answers);
        mPagerAdapter.notifyDataSetChanged();
        if (mGuideWaiting) {
            showBigGuide();
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is null when onCreate returned early for lack of an answer id.
        if (mNextAnswerPresenter != null) {
            mNextAnswerPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // the question page scrolls to the answer read last
        if (mSyncQuestionId != null && mCurrentFragment != null && mCurrentFragment.getAnswer() != null) {
            BusProvider.post(new NextAnswerSyncEvent(mCurrentFragment.getAnswer().ansid, mSyncQuestionId));
        }
        super.finish();
    }

    public SSTitleBar getTitleBar() {
        return mTitleBar;
    }

    public AnswerToolBar getToolBar() {
        return mToolBar;
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    public DetailHeaderViewPager getHeaderViewPager() {
        return mHeaderViewPager;
    }

    public View getQuestionHeader() {
        return mQuestionHeader;
    }

    public GuideState getGuideState() {
        return mGuideState;
    }

    public void setCurrentFragment(AnswerDetailFragment fragment) {
        mCurrentFragment = fragment;
    }

    public boolean isDetailLoaded() {
        return mDetailLoaded;
    }

    public void setDetailLoaded(boolean detailLoaded) {
        mDetailLoaded = detailLoaded;
    }

    public boolean isHeaderScrollable() {
        return mHeaderScrollable;
    }

    public void setHeaderScrollable(boolean scrollable) {
        mHeaderScrollable = scrollable;
    }

    public void setSyncAnswerId(String questionId) {
        mSyncQuestionId = questionId;
    }

    public void setViewPagerScrollable(boolean scrollable) {
        // setScrollble is the pager's own method name.
        mViewPager.setScrollble(scrollable);
    }

    public void setScrollLocked(boolean locked) {
        // Locking freezes the header in place. Unlocking lets it move again and re-applies its
        // scroll so it settles against the current content.
        if (locked) {
            mHeaderViewPager.lockScroll();
        } else {
            mHeaderViewPager.updateScrollState();
        }
    }

    public void setTitleBarVisible(boolean visible) {
        UIUtils.setViewVisibility(mTitleBar, visible ? View.VISIBLE : View.GONE);
    }

    public void setToolBarVisible(boolean visible) {
        UIUtils.setViewVisibility(mToolBar, visible ? View.VISIBLE : View.GONE);
        // a guide on show steps aside with the bars while the player is full screen
        if (mGuideView.getVisibility() != View.GONE) {
            // INVISIBLE keeps the guide's place in the layout. A guide that is already GONE is
            // left hidden.
            UIUtils.setViewVisibility(mGuideView, visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setFavorSelected(boolean selected) {
        mTitleBar.setFavorBtnSelected(selected);
    }

    public void exitPage(String reason) {
        finish();
    }

    public void updateTitleBar(Answer answer) {
        if (answer != null) {
            mTitleBar.setQuestionTitle(answer.question_title);
            // An is_repin value above zero shows the favor button as selected.
            mTitleBar.setFavorBtnSelected(answer.is_repin > 0);
        }
    }

    public void bindToolBar(Answer answer) {
        if (answer == null) {
            return;
        }
        mToolBar.bindAnswer(answer);
        // Takes the count from the answer; updateCommentHeader replaces it later without
        // rebinding.
        mToolBar.setCommentCount(answer.comment_count);
    }

    public void updateCommentHeader(int count) {
        mToolBar.setCommentCount(count);
    }

    /**
     * The question of the answer above the pages: a tap opens the question, the author's own answer can be
     * edited from here.
     */
    public void showAnswer(Answer answer, View.OnClickListener headerClickListener,
                           View.OnClickListener editAnswerClickListener) {
        if (answer == null) {
            return;
        }
        // The first answer shown ends the page's loading state.
        mLoadingView.hideLoading();
        mQuestionTitleView.setText(answer.question_title);
        mQuestionHeader.setOnClickListener(headerClickListener);
        // The edit button appears only when the answer has an edit schema; otherwise its listener
        // is cleared as well.
        boolean editable = !TextUtils.isEmpty(answer.edit_answer_schema);
        UIUtils.setViewVisibility(mEditAnswerView, editable ? View.VISIBLE : View.GONE);
        mEditAnswerView.setOnClickListener(editable ? editAnswerClickListener : null);
    }

    public void cacheAnswerAndShowGuide(String ansid, String qid) {
        // Keeps the question id as the guide view's tag.
        mGuideView.setTag(qid);
    }

    /**
     * The swipe-for-the-next-answer hint, once there is a next answer to swipe to.
     */
    public void showBigGuide() {
        // due before the next answers came in, it waits for them
        mGuideWaiting = mPagerAdapter.getCount() <= 1;
        // A count of 1 means only the opening answer is held. In that case nothing is shown, and
        // showAnswers calls this method again after appending, when the count is above 1 if any
        // answers came.
        if (!mGuideWaiting) {
            UIUtils.setViewVisibility(mGuideView, View.VISIBLE);
        }
    }

    public void hideSmallGuide() {
        // Uses GONE rather than INVISIBLE, so setToolBarVisible leaves the guide hidden
        // afterwards.
        UIUtils.setViewVisibility(mGuideView, View.GONE);
    }

    @Override
    public void onBackPressed() {
        // the page's player has the first claim on back (leaving full screen)
        if (mCurrentFragment != null) {
            // While a page is current, back never reaches the default handling here; the page
            // decides whether the activity closes.
            mCurrentFragment.onBackClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        // The title bar's back button follows the same path as the system back key.
        onBackPressed();
    }

    @Override
    public void onTitleBarRightBtnClick() {
        if (mCurrentFragment != null) {
            mCurrentFragment.showMoreDialog();
        }
    }

    @Override
    public void onWriteCommentClick() {
        if (mCurrentFragment != null) {
            mCurrentFragment.onWriteCommentClick();
        }
    }

    @Override
    public void onViewCommentClick() {
        if (mCurrentFragment != null) {
            mCurrentFragment.onCommentDrawerClick();
        }
    }

    @Override
    public void onDiggLayoutClick(DiggLayout diggLayout) {
        // Looks up the tool bar's digg/bury view and handles the tap as a digg on it.
        onDiggClick((AnswerDetailDiggBuryLayout) mToolBar.findViewById(R.id.action_digg_bury));
    }

    @Override
    public void onDiggClick(AnswerDetailDiggBuryLayout diggView) {
        if (mCurrentFragment != null) {
            mCurrentFragment.onDiggClick(diggView);
        }
    }

    @Override
    public void onBuryClick(AnswerDetailDiggBuryLayout buryView) {
        if (mCurrentFragment != null) {
            mCurrentFragment.onBuryClick(buryView);
        }
    }
}
