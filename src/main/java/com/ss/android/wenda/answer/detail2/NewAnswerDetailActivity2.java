/*
 * Shows a single answer's detail screen. onCreate reads and checks the launch extras, shows a
 * loading view and, when a group id is required, asks AnswerDetailLoader for the data with this
 * activity as the Retrofit callback. A usable response creates or reuses an AnswerDetailFragment
 * in the frame container, while a failed or empty one shows a retry state. Title-bar and toolbar
 * clicks are forwarded to that fragment only while it is visible. Closing picks between opening
 * the app's launch screen, returning to a recorded previous task, or just finishing.
 */
package com.ss.android.wenda.answer.detail2;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.article.framework.view.slide.SlideFrameLayout;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.MessageHandler;
import com.ss.android.article.base.app.AppComponents;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.R;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.ss.android.article.wenda.widget.LoadingView;
import com.ss.android.common.util.AppLaunchUtils;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.json.JsonUtils;
import com.bytedance.article.baseapp.app.slideback.SlideBackActivity;
import com.ss.android.newmedia.app.AppUtil;
import com.ss.android.newmedia.settings.local.LocalSettings;
import com.ss.android.wenda.ApiParamUtils;
import com.ss.android.wenda.answer.detail2.view.DetailTitleBar;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.detail.AnswerDetailData;
import com.ss.android.wenda.ui.AnswerToolBar;

import java.net.URISyntaxException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for the slide-back gesture, both bars and the detail request, so every
 * callback path runs through this one object.
 */
public class NewAnswerDetailActivity2 extends SlideBackActivity implements SlideFrameLayout.OnSlideFinishListener,
        MessageHandler.Callback, DetailTitleBar.ChildViewClickCallback, DetailTitleBar.QuestionNumClickListener,
        AnswerToolBar.AnswerToolBarCallback, Callback<SimpleApiResponse<AnswerDetailData>> {


    public static final String TAG = NewAnswerDetailActivity2.class.getSimpleName();

    private DetailTitleBar titleBar;
    private AnswerToolBar toolBar;
    private LoadingView loadingView;

    /**
     * Stays null until showContent attaches a fragment, and each forwarding method checks for that
     * null before delegating.
     */
    public AnswerDetailFragment detailFragment;

    private View rootView;

    /**
     * When true, back presses and the slide gesture skip the fragment's own back handling and
     * close the page directly.
     */
    private boolean interceptBack;
    private FrameLayout frameLayout;


    private com.bytedance.article.common.ui.DiggHelper diggHelper;

    private String deletedTip;

    /**
     * Set at the start of onCreate and used to report the "before_load" duration just before the
     * loading view appears.
     */
    public long startTime;

    protected String gdExtJson = null;
    protected String enterFrom = null;
    protected String apiParam = null;

    protected boolean noHwAcceleration = false;

    // should transfer to previous activity
    protected int previousTaskId = -1;
    /**
     * An intent in URI form that parsePreviousTaskIntent turns back into an Intent. It is only
     * read from the extras when stay_tt is 0.
     */
    protected String previousTaskIntent = null;

    protected AppComponents app;

    protected com.ss.android.account.AccountManager accountManager;
    /**
     * Built with this activity as its callback, so any message it delivers reaches handleMsg.
     */
    private final MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Overwritten by every successful response, even with null data, so it always reflects the
     * last reply received.
     */
    private AnswerDetailData answerDetail;
    /**
     * Passed as the first argument of every loadAnswerDetail call. It comes from the "type" extra
     * and can become null when the extras lack that key.
     */
    private String answerType = "";

    /**
     * The second argument is handed to AppUtil.openUrl as the URL to open, with null as the third
     * argument.
     */
    public static void launch(Context context, String answerType) {
        AppUtil.openUrl(context, answerType, null);
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return StatusBarConfigs.createImmersedConfig();
    }

    public AnswerDetailData getAnswerDetail() {
        return answerDetail;
    }

    /**
     * Defaults to 1 and comes from the "stay_tt" extra. A value of 0 marks the page as transient,
     * which stops closePage from opening the launch screen and lets it try to return to the
     * previous task instead.
     */
    protected int stayMode = 1;

    /**
     * When true, a positive group_id is required and the detail load starts straight from
     * onCreate. closePage also uses it to choose between its task-navigation branch and a plain
     * RESULT_OK finish.
     */
    boolean viewSingleId;
    long groupId;
    String downloadAppExtra;

    /**
     * The window flags and feature request come before super.onCreate and setContentView, because
     * Android only accepts window features before content is added.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        startTime = System.currentTimeMillis();
        requestDisableOptimizeViewHierarchy();
        if (Build.VERSION.SDK_INT >= 17) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        supportRequestWindowFeature(10);
        super.onCreate(savedInstanceState);

        setSlideable(true);
        setOnSlideFinishListener(this);
        setContentView(R.layout.answer_detail_activity2);

        app = AppComponents.inst();
        accountManager = com.ss.android.account.AccountManager.getInstance();

        bindViews();

        // Invalid extras end the activity before any load starts or the activity is registered
        // with ActivityStackManager.
        if (!readIntentExtras()) {
            finish();
        } else {
            // On a fresh start answerDetail is still null, so the more button and toolbar stay
            // hidden until showContent turns them on.
            if (answerDetail == null) {
                setMoreBtnVisible(false);
                setToolBarVisible(false);
            }
            loadingView.showLoading();
            com.ss.android.wenda.monitor.WendaMonitor.monitorDuration("before_load", System.currentTimeMillis() - startTime);
            // Without viewSingleId no request starts here, and the loading view keeps showing
            // until loadAnswer or another caller acts.
            if (viewSingleId) {
                AnswerDetailLoader.getInstance().loadAnswerDetail(answerType, String.valueOf(groupId), apiParam, this);
            }

            ActivityStackManager.addActivity(ActivityStackManager.Type.WENDA_ACTIVITY, this);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        titleBar.animateChildrenIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any tip that clearFirstWriteFlag may have shown on the title bar.
        if (titleBar != null) {
            titleBar.hideTips();
        }
    }

    /**
     * Every findViewById must run after setContentView in onCreate. The listener wiring here is
     * what routes bar clicks back into this activity.
     */
    private void bindViews() {

        rootView = findViewById(R.id.root);
        //注册点赞帮助组件
        diggHelper = com.bytedance.article.common.ui.DiggHelper.attach((ViewGroup) rootView);

        titleBar = (DetailTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnChildViewClickCallback(this);
        titleBar.setQuestionNumClickListener(this);

        toolBar = (AnswerToolBar) findViewById(R.id.tool_bar);
        toolBar.setIAnswerToolBarCallback(this);


        loadingView = (LoadingView) findViewById(R.id.detail_error_view);

        frameLayout = (FrameLayout) findViewById(R.id.frame);


    }

    /**
     * Returns false when there are no extras, or when view_single_id is true and group_id is
     * missing or not positive. For example, view_single_id=true with no group_id reads 0, returns
     * false, and onCreate then finishes. apiParam is rebuilt from the raw extra, the enter_from
     * value taken from gd_ext_json, and "answer_detail".
     */
    boolean readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            noHwAcceleration = bundle.getBoolean("bundle_no_hw_acceleration",
                    false);
            gdExtJson = bundle.getString("gd_ext_json");
            apiParam = bundle.getString("api_param");
            answerType = bundle.getString("type");
            enterFrom = JsonUtils.optString(gdExtJson, "enter_from");
            apiParam = ApiParamUtils.buildApiParam(apiParam, enterFrom, "answer_detail");

            if (bundle.containsKey("stay_tt")) {
                stayMode = bundle.getInt("stay_tt");
                if (stayMode == 0) {
                    previousTaskId = bundle.getInt("previous_task_id");
                    previousTaskIntent = bundle.getString("previous_task_intent");
                }

            }

            viewSingleId = bundle.getBoolean("view_single_id", false);
            deletedTip = getString(R.string.info_article_deleted);
            if (viewSingleId) {
                groupId = bundle.getLong("group_id", 0);
                if (groupId <= 0) return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Starts a reload using the stored groupId and apiParam. It only acts when a group id was
     * required or a previous response produced data, and it shows the loading state again first.
     */
    public void loadAnswer() {
        AnswerDetailData detail = answerDetail;
        if (viewSingleId || detail != null) {
            loadingView.showLoading();
            AnswerDetailLoader.getInstance().loadAnswerDetail(answerType, String.valueOf(groupId), apiParam, this);
        }
    }

    /**
     * Swaps the page into an empty state with the message, keeps the title bar so the user can
     * still go back, and removes any attached fragment. commitAllowingStateLoss avoids an
     * exception if this runs after the activity saved its state.
     */
    public void showError(String msg) {
        loadingView.showEmpty(getResources().getDrawable(R.drawable.iconblank), msg, null);
        setTitleBarVisible(true);
        setToolBarVisible(false);
        Fragment f = this.getSupportFragmentManager().findFragmentById(
                R.id.frame);
        if (f != null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.remove(f);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The fragment gets the first chance to handle back while it exists and interception is off.
     * In every other case the page closes through closePage.
     */
    @Override
    public void onBackPressed() {
        if (this.detailFragment != null && !this.interceptBack) {
            this.detailFragment.handleBackPressed();
        } else {
            closePage("page_close_button");
        }

    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onBackClicked() {
        closePage("page_close_button");
    }

    /**
     * With viewSingleId there are three outcomes. A task root that is not transient restarts the
     * app's launch intent with quick_launch set and records the launch time. A transient page with
     * a positive previousTaskId and a non-empty previousTaskIntent tries to return to that task.
     * Anything else just finishes. Without viewSingleId it returns RESULT_OK with an empty intent.
     */
    public void closePage(String closeType) {
        boolean goBackSuccess = false;
        if (viewSingleId) {
            boolean isTransient = stayMode == 0;
            Intent intent = (isTaskRoot() && !isTransient) ? // 如果是task的根, 需要打开应用首页
                    AppLaunchUtils.getLaunchIntentForPackage(this, getPackageName()) : null;
            if (intent != null) {
                finish();
                if (app != null)
                    app.recordLaunchTime(System.currentTimeMillis());
                intent.putExtra("quick_launch", true);
                startActivity(intent);
                goBackSuccess = true;
            } else if (isTransient && previousTaskId > 0
                    && !StringUtils.isEmpty(previousTaskIntent)) {
                try {
                    ActivityManager tasksManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RecentTaskInfo> tasks;
                    ActivityManager.RecentTaskInfo taskInfo = null;
                    // Recent tasks are ordered newest first, so index 0 is this task and index 1
                    // is the one opened before it. The saved intent is only relaunched when that
                    // second task's id matches previousTaskId, for example 42 == 42.
                    tasks = tasksManager.getRecentTasks(2, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                    if (tasks != null && tasks.size() > 1) {
                        taskInfo = tasks.get(1);
                    }
                    if (taskInfo != null) {
                        if (taskInfo.id == previousTaskId) {
                            Intent previousIntent = parsePreviousTaskIntent(previousTaskIntent);
                            if (previousIntent != null) {
                                finish();
                                startActivity(previousIntent);
                                goBackSuccess = true;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            if (!goBackSuccess) {
                //没有task可以回退, 直接退出
                finish();
            }
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
        }

    }

    /**
     * Clears the selector and removes every URI-permission grant flag before resolving. It returns
     * null when no activity resolves or the resolved activity is not exported, and closePage then
     * only finishes.
     */
    private Intent parsePreviousTaskIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || !info.activityInfo.exported) {
            return null;
        }
        return intent;
    }

    /**
     * Any is_digg value above zero counts as liked. A null answer leaves the toolbar unchanged.
     */
    public void updateDigg(Answer answer) {
        if (answer != null) {
            boolean hasDigg = answer.is_digg > 0;
            toolBar.updateDigg(answer.digg_count, hasDigg, diggHelper);

        }
    }


    /**
     * Shows the title-bar tip and stores first_write_answer as false with a synchronous commit.
     * Because onResponse checks this flag, the tip appears at most once per stored setting.
     */
    private void clearFirstWriteFlag() {
        titleBar.showTips();
        SharedPreferences preferences = LocalSettings.getInstance().getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("first_write_answer", false);
        editor.commit();
    }


    /**
     * This and the other click handlers below delegate only while the fragment exists and is
     * visible. Otherwise they show the network-unavailable toast, because the fragment is only
     * attached after a usable response.
     */
    @Override
    public void onCommentClicked() {

        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.writeComment();
        } else {
            ToastUtils.showToast(this, R.string.network_unavailable);
        }

    }

    @Override
    public void onViewCommentClicked() {
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.viewComments();
        } else {
            ToastUtils.showToast(this, R.string.network_unavailable);
        }
    }

    @Override
    public void onDiggClicked(DiggLayout diggLayout, TextView mDiggText) {
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.digg(diggLayout, mDiggText);
        } else {
            ToastUtils.showToast(this, R.string.network_unavailable);
        }


    }

    @Override
    public void onShareClicked() {
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.share();
        } else {
            ToastUtils.showToast(this, R.string.network_unavailable);
        }
    }

    public AnswerToolBar getToolBar() {
        return toolBar;
    }

    /**
     * 开启动效
     */
    public void showTitleBarMenu() {
        titleBar.showQuestionNumAnimation();
    }

    /**
     * 隐藏动效
     */
    public void hideTitleBarMenu() {
        titleBar.hideQuestionNumAnimation();
    }

    /**
     * 设置题目总数
     */
    public void setQuestionNum(int mQuestionNum) {
        titleBar.setQuestionNum(mQuestionNum);
    }

    @Override
    public void onQuestionNumClicked() {
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.onQuestionNumClicked();
        } else {
            ToastUtils.showToast(this, R.string.network_unavailable);
        }
    }

    /**
     * Unlike the other handlers, this does nothing at all when the fragment is missing or hidden.
     */
    @Override
    public void onMoreClicked() {
        if (detailFragment != null && detailFragment.isVisible()) {
            detailFragment.showMoreMenu();
        }
    }

    /**
     * 设置TitleBar是否可见
     */
    public void setTitleBarVisible(boolean visible) {
        // clearAnimation runs first so that a running bar animation cannot override the visibility
        // set next.
        titleBar.clearAnimation();
        UIUtils.setViewVisibility(titleBar, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置ToolBar是否可见
     */
    public void setToolBarVisible(boolean visible) {
        toolBar.clearAnimation();
        UIUtils.setViewVisibility(toolBar, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns 0 when the title bar is missing or not VISIBLE, so callers can offset content by the
     * result without checking visibility themselves.
     */
    public int getTitleBarHeight() {
        return (titleBar != null && titleBar.getVisibility() == View.VISIBLE) ? (titleBar.getHeight()) : 0;
    }

    /**
     * 设置TitleBar的更多按钮是否可见
     */
    public void setMoreBtnVisible(boolean visibility) {
        titleBar.setMoreBtnVisibility(visibility);
    }

    public int getTitleBarVisibility() {
        return titleBar.getVisibility();
    }


    /**
     * The count is formatted through UIUtils.getDisplayCount and shown as the toolbar's
     * view-comment text.
     */
    public void setToolBarCount(int answerCount) {
        toolBar.setViewCommentText(UIUtils.getDisplayCount(answerCount));
    }


    /**
     * The fragment's back handling runs first, and closePage only runs if that did not already
     * finish the activity. Returning false hands the result of the gesture back to
     * SlideFrameLayout.
     */
    @Override
    public boolean onSlideFinish() {
        if (this.detailFragment != null && !this.interceptBack) {
            this.detailFragment.handleBackPressed();
        }
        if (!isFinishing()) {
            closePage("back_gesture");
        }
        return false;
    }

    @Override
    public void finish() {
        // Resets mActivityAnimType to 0 before every finish call, including the ones from
        // closePage and closeForAdsIntent.
        mActivityAnimType = 0;
        super.finish();
    }

    @Override
    public void onResponse(Call<SimpleApiResponse<AnswerDetailData>> call, Response<SimpleApiResponse<AnswerDetailData>> response) {
        // A late reply after the activity starts finishing, or a response with no body, is dropped
        // without changing the UI.
        if (isFinishing() || response == null || response.body() == null) {
            return;
        }
        answerDetail = response.body().data;
        // Missing data, a missing answer or a lost network connection all lead to the retry view.
        // Only a complete answer reaches showContent.
        if (answerDetail == null || answerDetail.answer == null || !NetworkUtils.isNetworkAvailable(this)) {
            this.loadingView.showRetry(new LoadFailureRetryListener(this));
        } else {
            showContent(false);
        }

        Answer answer = answerDetail != null ? answerDetail.answer : null;
        // 清空写回答后的小红点
        if (answer != null && answer.user != null) {
            // The red-dot flag is cleared only when the answer's author id matches the signed-in
            // user's id as a string, and the flag is still at its default of true.
            if (StringUtils.equal(answer.user.user_id, String.valueOf(accountManager.getUserId()))
                    && LocalSettings.getInstance().getBoolean("first_write_answer", true)) {
                clearFirstWriteFlag();
            }
        }
    }

    @Override
    public void onFailure(Call<SimpleApiResponse<AnswerDetailData>> call, Throwable t) {
        // As in onResponse, a failure that arrives while the activity is finishing is ignored, and
        // any other failure shows the retry view.
        if (isFinishing()) {
            return;
        }
        this.loadingView.showRetry(new LoadFailureRetryListener(this));
    }

    /**
     * Only runs while the activity is alive. When isPullToRefresh is false and the answer content
     * is empty or missing, it shows a retry state instead of the fragment. Otherwise it reveals
     * the bars and puts a fragment into the frame.
     */
    private void showContent(boolean isPullToRefresh) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        final boolean showIndefiniteLoading = !isPullToRefresh
                && (this.answerDetail == null || this.answerDetail.answer == null
                || TextUtils.isEmpty(answerDetail.answer.content));
        if (showIndefiniteLoading) {
            this.loadingView.showRetry(new EmptyContentRetryListener(this));
        } else {
            this.loadingView.hideLoading();

            setMoreBtnVisible(true);
            setToolBarVisible(true);
            Fragment f = this.getSupportFragmentManager().findFragmentById(R.id.frame);
            // An existing fragment in the frame is reused. A new one receives the activity's own
            // extras, with bundle_download_app_extra and group_id added first.
            if (f == null) {
                f = new AnswerDetailFragment();

                Intent intent = getIntent();
                if (intent != null) {
                    intent.putExtra("bundle_download_app_extra", downloadAppExtra);
                    intent.putExtra("group_id", groupId);

                    Bundle arg = intent.getExtras();
                    f.setArguments(arg);
                }
            }
            detailFragment = (AnswerDetailFragment) f;
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // The replace is only committed when the frame container exists.
            // commitAllowingStateLoss lets it run even after the activity has saved its state.
            if (findViewById(R.id.frame) != null) {
                transaction.replace(R.id.frame, f);
                transaction.commitAllowingStateLoss();
            }
        }
    }


    /**
     * Adds activity_trans_type 4 only when the intent's data host is "answer_detail" and its
     * component is AdsAppActivity. Every other intent passes through unchanged.
     */
    private void applyTransType(Intent intent) {
        if (intent == null) {
            return;
        }
        final Uri uri = intent.getData();
        final ComponentName componentName = intent.getComponent();
        if (uri == null || componentName == null) {
            return;
        }
        final String host = uri.getHost();
        final String className = componentName.getClassName();
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(className) && host.equals("answer_detail")) {
            if (className.equals(AdsAppActivity.class.getName())) {
                intent.putExtra("activity_trans_type", 4);
            }
        }
    }

    /**
     * Uses the same host and component match as applyTransType and finishes this page when it
     * matches.
     */
    private void closeForAdsIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final Uri uri = intent.getData();
        final ComponentName componentName = intent.getComponent();
        if (uri == null || componentName == null) {
            return;
        }
        final String host = uri.getHost();
        final String className = componentName.getClassName();
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(className) && host.equals("answer_detail")) {
            if (className.equals(AdsAppActivity.class.getName())) {
                finish();
            }
        }
    }

    /**
     * The intent is tagged before it is launched. The optional finish is posted on the root view
     * with a one-second delay, so the check happens after the new activity has started.
     */
    @Override
    public void startActivityForResult(final Intent intent, int requestCode) {
        applyTransType(intent);
        super.startActivityForResult(intent, requestCode);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeForAdsIntent(intent);
            }
        }, 1000L);
    }
}
