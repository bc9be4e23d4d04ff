/*
 * Hosts the answer editor screen, covering both writing a new answer and editing an existing one.
 * An empty answerId means a new answer; a non-empty one means edit mode, and isEditMode,
 * restoreDraft, submitAnswer and handleExit all branch on it. onCreate reads the routing
 * arguments, initData picks the native text editor or the web editor, and setupEditor builds the
 * views for that choice. Submitting runs a chain of async fetches (text, status flags, images,
 * HTML) before the presenter is called. The server's JSON reply comes back through
 * onImageUploadError or onAnswerUploadError, which route it to the matching success or failure
 * handler.
 */
package com.ss.android.wenda.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.article.common.utils.TestEnvUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.router.RouterBundle;
import com.bytedance.router.SmartRouter;
import com.google.gson.reflect.TypeToken;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.account.v2.AccountService;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.account.DialogBundles;
import com.ss.android.article.base.app.setting.WDSettingHelper;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.common.bus.event.AnswerChangeEvent;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.WendaUtils;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.answer.EditAnswerResponse;
import com.ss.android.wenda.api.entity.answer.PostAnswerResponse;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.base.PublishManager;
import com.ss.android.wenda.detail.ActivityStackManager;
import com.ss.android.wenda.editor.base.BaseAnswerEditorFragment;
import com.ss.android.wenda.editor.request.RawAnswerCallback;
import com.ss.android.wenda.editor.request.RawAnswerFetcher;
import com.ss.android.wenda.editor.mode.WDAnswerRawResponse;
import com.ss.android.wenda.editor.original.OriginalInfo;
import com.ss.android.wenda.editor.original.OriginalPermission;
import com.ss.android.wenda.editor.original.OriginalPermissionCallback;
import com.ss.android.wenda.editor.original.OriginalRequestHelper;
import com.ss.android.wenda.editor.original.OriginalUtils;
import com.ss.android.wenda.editor.original.OriginalWDAnswerRawResponse;
import com.ss.android.wenda.editor.popup.ToolbarController;
import com.ss.android.wenda.editor.presenter.AnswerEditorPresenter;
import com.ss.android.wenda.answer.editor.AnswerEditorActivity;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.widget.MyWebViewV9;

import java.lang.reflect.Type;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * 回答编辑器
 */
public class AnswerEditorFragment extends BaseAnswerEditorFragment
        implements AccountRefreshListener, SSTitleBar.TitleBarActionListener, EditorActionCallback {
    /**
     * Empty for a new answer and non-empty in edit mode. onCreate overwrites it with the "ansid"
     * argument, and every new-versus-edit decision in this class reads it.
     */
    private String answerId = "";
    /**
     * Starts as the "api_param" argument, defaulting to an empty string, then gets the
     * "write_answer" source added. It is sent with the raw-answer fetch and with both submit
     * requests.
     */
    private String apiParam;
    /**
     * Passed through to the login dialog bundle, the new-answer request and the exit logging. The
     * update request does not send it.
     */
    private String gdExtJson;
    /**
     * Set by onAccountRefresh after a successful login. onResume replays the submit and only then
     * clears the flag, so a login that finishes while the screen is paused still submits once on
     * return.
     */
    private boolean pendingRightBtnClick = false;
    /**
     * True when the "is_redirect" argument is positive. In that case initActions shows the
     * merged-question dialog instead of focusing the web editor.
     */
    private boolean redirect = false;
    private WDSettingHelper settingHelper;
    /**
     * Created when the fragment is built and handed to the presenter by createAnswerPresenter.
     */
    private PublishManager wendaService = WendaUtils.createUrlConfig();
    /**
     * Assigned before show() so the dialog's own button and key listeners can dismiss it through
     * this field.
     */
    private AlertDialog exitDialog;
    /**
     * Holds the last editor status bit flags parsed in submitWithType. The success handlers log
     * whether bit value 2 was set: flags 3 give (3 & 2) > 0, so they log 1.
     */
    private int sendFlags;
    private TextView titleView;
    private View titleLine;
    private String questionTitle;
    /**
     * Mirrors the last visibility passed to onKeyboardChanged; isEditorEnabled returns it to the
     * toolbar side.
     */
    private boolean keyboardShowing;
    /**
     * Shows loading while an existing answer is fetched, and the retryable empty state when that
     * fetch fails.
     */
    private LoadingView errorView;
    protected View placeHolderView;
    /**
     * Holds toolbar panels in place of the keyboard. Its visibility is what isPanelShowing
     * reports.
     */
    private ScrollView bottomPanel;
    /**
     * Stays null unless the inflated web editor root is a HeaderViewPager; onCursorPositionChanged
     * skips header handling when it is null.
     */
    private HeaderViewPager headerViewPager;
    private ToolbarController editorHelper;
    /**
     * Starts as an empty object so submitAnswer can read it before any server reply. setPermission
     * replaces it only with non-null values.
     */
    private OriginalPermission permissionInfo = new OriginalPermission();
    /**
     * Starts non-null so submitAnswer's isOriginal check never dereferences null. setOriginalInfo
     * replaces it only with non-null values.
     */
    private OriginalInfo originalInfo = new OriginalInfo();
    /**
     * A separate preload web view, used only by applyOriginalInfo to evaluate the default original
     * setting. The editing surface itself is the base class's editorWebView.
     */
    private MyWebViewV9 webView;

    /**
     * createPresenter delegates here. The rest of the class casts getPresenter() to
     * AnswerEditorPresenter, so an override must still return that type.
     */
    @NonNull
    protected AnswerEditorPresenter createAnswerPresenter(Context context) {
        return new AnswerEditorPresenter(context, wendaService);
    }

    @NonNull
    @Override
    protected MvpPresenter createPresenter(Context context) {
        return createAnswerPresenter(context);
    }

    @Override
    public void onEditorLoaded() {
    }

    /**
     * Both load callbacks forward only a loading on/off state to the host, and only when the host
     * is an AnswerEditorActivity.
     */
    @Override
    public void onLoadStarted(String value, boolean flag) {
        notifyActivityLoading(true);
    }

    @Override
    public void onLoadFinished(String value) {
        notifyActivityLoading(false);
    }

    /**
     * Broadcasts on the message bus that the answer for this answer id and question id changed, so
     * other screens can react.
     */
    @Override
    public void onAnswerChanged(String value) {
        BusProvider.post(new AnswerChangeEvent(this.answerId, this.qid, 3));
    }

    /**
     * Parses the post-new-answer reply as SimpleApiResponse<PostAnswerResponse>. An empty string,
     * an unparsable body, or a success with no data or no answer each lead to onPostFailed(null)
     * and the generic toast. A non-zero error code becomes an ApiError so the server's tips are
     * shown. Only a zero code with data.answer present reaches onPostSuccess.
     */
    @Override
    protected void onImageUploadError(String response) {
        if (StringUtils.isEmpty(response)) {
            onPostFailed(null);
            return;
        }

        // The anonymous TypeToken subclass captures the full nested generic type, so the parser
        // can build the inner PostAnswerResponse rather than a raw map.
        Type type = new TypeToken<SimpleApiResponse<PostAnswerResponse>>() {}.getType();
        SimpleApiResponse<PostAnswerResponse> resp =
                (SimpleApiResponse<PostAnswerResponse>) JsonParser.getInstance().fromJson(response, type);
        if (resp == null) {
            onPostFailed(null);
            return;
        }

        if (resp.getErrorCode() != 0) {
            onPostFailed(new ApiError(resp.getErrorCode(), resp.getErrorTips()));
        } else if (resp.data != null && resp.data.answer != null) {
            onPostSuccess(resp.data);
        } else {
            onPostFailed(null);
        }
    }

    /**
     * Hides the toolbar settings, removes pending what=1 messages from the shared handler, reloads
     * the draft through the presenter, logs the send, and broadcasts the new answer. The visible
     * wrap-up (dismiss dialog, toast, open the answer, finish with RESULT_OK) is then queued on
     * the handler.
     */
    private void onPostSuccess(PostAnswerResponse response) {
        if (response == null) return;

        final Answer answer = response.answer;
        editorHelper.hideSettings();
        handler.removeMessages(1);
        ((AnswerEditorPresenter) getPresenter()).loadDraft();
        // Reports 1 when the stored flags include bit value 2 and 0 otherwise. For example, flags
        // 1 report 0.
        AnswerEditorEventHelper.logSendSuccess((sendFlags & 2) > 0 ? 1 : 0, 0);

        BusProvider.post(new AnswerChangeEvent(0, answer));

        // A zero delay still defers the Runnable until the current message finishes, so the dialog
        // dismissal and activity finish come after the bookkeeping calls above have returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissSendingDialog();
                ToastUtils.showToast(NewMediaApplication.getInst(),
                        R.string.answer_editor_send_success, R.drawable.doneicon_popup_textpage);
                Activity activity = getActivity();
                // Converts the answer's schema through tryConvertScheme before opening it, so the
                // app's internal link forms are routed like other app links.
                AppDownloadUtils.openAdsApp(activity,
                        AppLinkRouterActivity.tryConvertScheme(answer.answer_schema));
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }, 0);
    }

    /**
     * Returns before any toast or dialog dismissal when the fragment is finishing. An ApiError
     * shows the server tips. Otherwise the base class's hasError flag chooses the paste-image
     * message and is reset, so only the first failure after it was set shows that text and later
     * failures show the generic send-failed toast.
     */
    private void onPostFailed(Throwable t) {
        if (isFinishing()) return;

        if (t instanceof ApiError) {
            ToastUtils.showToast(getActivity(), ((ApiError) t).mErrorTips,
                    getResources().getDrawable(R.drawable.close_popup_textpage));
        } else {
            if (hasError) {
                ToastUtils.showToast(getContext(), R.string.paste_image_error);
                hasError = false;
            } else {
                ToastUtils.showToast(getActivity(), R.string.answer_editor_send_fail,
                        R.drawable.close_popup_textpage);
            }
        }

        dismissSendingDialog();
    }

    /**
     * Parses the update-answer reply as SimpleApiResponse<EditAnswerResponse>. The branches match
     * the post path: an empty, unparsable or answer-less reply is a generic failure, a non-zero
     * code is an ApiError, and only a zero code with data.answer reaches onEditSuccess.
     */
    @Override
    protected void onAnswerUploadError(String response) {
        if (StringUtils.isEmpty(response)) {
            onEditFailed(null);
            return;
        }

        Type type = new TypeToken<SimpleApiResponse<EditAnswerResponse>>() {}.getType();
        SimpleApiResponse<EditAnswerResponse> resp =
                (SimpleApiResponse<EditAnswerResponse>) JsonParser.getInstance().fromJson(response, type);
        if (resp == null) {
            onEditFailed(null);
            return;
        }

        if (resp.getErrorCode() != 0) {
            onEditFailed(new ApiError(resp.getErrorCode(), resp.getErrorTips()));
        } else if (resp.data != null && resp.data.answer != null) {
            onEditSuccess(resp.data);
        } else {
            onEditFailed(null);
        }
    }

    /**
     * Closes the most recent activity that ActivityStackManager tracks under the WENDA_ACTIVITY
     * type, then logs the send. Unlike onPostSuccess it neither reloads the draft nor posts a
     * change event before the deferred toast and finish.
     */
    private void onEditSuccess(EditAnswerResponse response) {
        if (response == null) return;

        final Answer answer = response.answer;
        ActivityStackManager
                .finishLastActivity(ActivityStackManager.Type.WENDA_ACTIVITY);
        AnswerEditorEventHelper.logSendSuccess((sendFlags & 2) > 0 ? 1 : 0, 0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissSendingDialog();
                ToastUtils.showToast(getContext(), R.string.answer_editor_send_success,
                        R.drawable.doneicon_popup_textpage);
                Activity activity = getActivity();
                AppDownloadUtils.openAdsApp(activity,
                        AppLinkRouterActivity.tryConvertScheme(answer.answer_schema));
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
        }, 0);
    }

    /**
     * Dismisses the sending dialog before the finishing check, so the dialog is closed even when
     * the fragment is going away. Toast selection then follows the same ApiError / hasError /
     * generic order as onPostFailed.
     */
    private void onEditFailed(Throwable t) {
        dismissSendingDialog();
        if (isFinishing()) return;

        if (t instanceof ApiError) {
            ToastUtils.showToast(getContext(), ((ApiError) t).mErrorTips,
                    getResources().getDrawable(R.drawable.close_popup_textpage));
        } else {
            if (hasError) {
                ToastUtils.showToast(getContext(), R.string.paste_image_error);
                hasError = false;
            } else {
                ToastUtils.showToast(getContext(), R.string.answer_editor_send_fail,
                        R.drawable.close_popup_textpage);
            }
        }
    }

    /**
     * The context is cached here because the keyboard helpers later use this field rather than
     * calling getContext() each time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        RouterBundle routerBundle = SmartRouter.smartBundle(getArguments());
        answerId = routerBundle.getString("ansid");
        questionTitle = routerBundle.getString("qTitle");
        apiParam = routerBundle.getString("api_param", "");
        // Tags the API parameters with the "write_answer" source, so every request made with
        // apiParam carries it.
        apiParam = JsonParamUtils.addSourceParam(apiParam, null, "write_answer");
        gdExtJson = routerBundle.getString("gd_ext_json");
        redirect = routerBundle.getInt("is_redirect") > 0;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.answer_editor_fragment;
    }

    /**
     * useNativeEditor must be settled before setupEditor runs, because the ToolbarController and
     * the view-stub choice read it. The native editor is used when the settings ask for an
     * EditText, when the device is below KitKat (API 19), or when the presenter reports that the
     * web editor page is not loaded.
     */
    @Override
    protected void initData() {
        settingHelper = AppData.getInstance().getAppSettings().getWdSettingHelper();
        useNativeEditor = settingHelper.isUseEditText() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        // fall back to the native editor when the web editor is not loaded
        if (!((AnswerEditorPresenter) getPresenter()).checkEditorLoaded()) {
            useNativeEditor = true;
        }
        // The original-content permission is fetched here only for new answers. In edit mode it
        // arrives inside the raw answer handled by onAnswerResponse.
        if (!isEditMode()) {
            OriginalRequestHelper.fetchPermission(new OriginalPermissionCallback(this));
        }
    }

    /**
     * Builds the toolbar for the chosen editor mode and looks up the shared panels. With no answer
     * id there is nothing to fetch, so the error view's loading state is hidden at once; in edit
     * mode restoreDraft turns it on instead.
     */
    @Override
    protected void setupEditor(View contentView) {
        editorHelper = new ToolbarController(this, contentView, useNativeEditor);
        bottomPanel = (ScrollView) contentView.findViewById(R.id.bottom_panel_layout);
        placeHolderView = contentView.findViewById(R.id.place_holder_view);
        errorView = (LoadingView) contentView.findViewById(R.id.editor_error_view);
        webView = (MyWebViewV9)contentView.findViewById(R.id.answer_origin_preload_webview);
        if (StringUtils.isEmpty(answerId)) {
            errorView.hideLoading();
        }

        if (useNativeEditor) {
            setupNativeEditor(contentView);
        } else {
            setupWebEditor(contentView);
        }
    }

    @Override
    protected void setupNativeEditor(View contentView) {
        // The stub is inflated before super.setupNativeEditor, which receives the whole content
        // view, so the views it looks up already exist. The question title is then bound inside
        // the inflated layout.
        View inflate = ((ViewStub) contentView.findViewById(R.id.editor_textview)).inflate();
        super.setupNativeEditor(contentView);

        bindQuestionTitle(inflate);
    }

    @Override
    protected void setupWebEditor(View contentView) {
        View inflate = ((ViewStub) contentView.findViewById(R.id.editor_webview_stub)).inflate();
        // Unlike the native path, the base setup receives the inflated web layout rather than the
        // full content view.
        super.setupWebEditor(inflate);

        if (inflate instanceof HeaderViewPager) {
            headerViewPager = (HeaderViewPager) inflate;
            // Registers the web view as the pager's scrollable child, so header collapsing follows
            // the web view's scroll position.
            headerViewPager
                    .setCurrentScrollableContainer(new ScrollHelper.ScrollableViewProvider() {
                        @Override
                        public View getScrollableView() {
                            return editorWebView;
                        }
                    });
        }

        // Hides the keyboard after a fast swipe over the web editor. Returning false leaves the
        // touch event for the web view to handle as usual.
        editorWebView.setOnTouchListener(new View.OnTouchListener() {
            VelocityTracker tracker = VelocityTracker.obtain();

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tracker.addMovement(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Units of 1000 give velocities in pixels per second. A vertical fling of
                        // -850 px/s has an absolute value above 200, so the keyboard is hidden,
                        // while slow drags under 200 on both axes keep it open.
                        tracker.computeCurrentVelocity(1000);
                        int vX = (int) tracker.getXVelocity();
                        int vY = (int) tracker.getYVelocity();

                        if (Math.abs(vX) > 200 || Math.abs(vY) > 200) {
                            KeyboardUtils.hideKeyboard(getContext());
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        bindQuestionTitle(inflate);
    }

    @Override
    protected void initActions(View contentView) {
        // A redirected question first asks the user whether to accept the merge. Otherwise the web
        // editor gets a click so it starts with focus.
        if (redirect) {
            showMergedQuestionDialog();
        } else if (!useNativeEditor && editorWebView != null) {
            editorWebView.performClick();
        }
    }

    /**
     * Does nothing for a new answer. In edit mode it shows loading and requests the raw answer
     * with the tagged apiParam. The retry action in showNetworkError calls it again after a
     * failure.
     */
    @Override
    protected void restoreDraft() {
        if (StringUtils.isEmpty(answerId)) {
            return;
        }
        errorView.showLoading();
        RawAnswerFetcher.fetchRawAnswer(answerId, apiParam, new RawAnswerCallback(this));
    }

    @Override
    public boolean isEditMode() {
        return !StringUtils.isEmpty(answerId);
    }

    public boolean isTextEditMode() {
        return useNativeEditor;
    }

    @Override
    public String getHint() {
        return settingHelper.getWriteAnswerHintText();
    }

    /**
     * The accept button has no listener, so it only closes the dialog and the user stays in the
     * editor. Refusing hides the keyboard from the active editor's window, dismisses the dialog
     * and finishes the activity. A first back press, with repeat count 0, also closes and
     * finishes; it is always consumed, and tapping outside does not cancel.
     */
    private void showMergedQuestionDialog() {
        AlertDialog.Builder alertDialogBuilder =
                AppData.getInstance().buildAlertDialog(getActivity());

        alertDialogBuilder.setMessage(R.string.answer_merged_question_hint);

        alertDialogBuilder.setPositiveButton(R.string.accept_merged_question, null);

        alertDialogBuilder.setNegativeButton(R.string.refuse_merged_question,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        View editor = useNativeEditor ? editorTextView : editorWebView;
                        if (context != null && editor != null && isAdded()) {
                            KeyboardUtils.hideKeyboardFromToken(context, editor.getWindowToken());
                        }
                        exitDialog.dismiss();
                        getActivity().finish();
                    }
                });

        exitDialog = alertDialogBuilder.create();
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK
                        && keyEvent.getRepeatCount() == 0) {
                    if (getActivity() != null) {
                        exitDialog.dismiss();
                        getActivity().finish();
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
    }

    /**
     * Looks the title views up inside whichever editor layout was inflated. Both the title and its
     * divider are hidden when no question title was passed.
     */
    private void bindQuestionTitle(View contentView) {
        if (contentView == null) {
            return;
        }

        titleView = (TextView) contentView.findViewById(R.id.question_title_tv);
        titleLine = contentView.findViewById(R.id.question_title_line);
        if (TextUtils.isEmpty(questionTitle)) {
            UIUtils.setViewVisibility(titleView, View.GONE);
            UIUtils.setViewVisibility(titleLine, View.GONE);
        } else {
            titleView.setText(questionTitle);
            UIUtils.setViewVisibility(titleView, View.VISIBLE);
            UIUtils.setViewVisibility(titleLine, View.VISIBLE);
        }
    }

    /**
     * Returns when the error view was never found. Otherwise it shows an empty state whose retry
     * callback re-runs restoreDraft and reports the message as handled.
     */
    protected void showNetworkError() {
        if (errorView == null) {
            return;
        }
        errorView.showEmptyState(
                ContextCompat.getDrawable(getActivity(), R.drawable.common_five_emptypage),
                getString(R.string.network_error_text), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        restoreDraft();
                        return true;
                    }
                });
    }

    /**
     * Replaces the bottom panel's content with the new panel, sized to the stored keyboard height
     * so the panel takes exactly the space the keyboard used. It is skipped when the activity is
     * gone.
     */
    @Override
    public void attachPanelView(@NonNull View panelView) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        bottomPanel.removeAllViews();
        bottomPanel
                .setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        getKeyboardHeight()));
        bottomPanel.setVisibility(View.VISIBLE);
        bottomPanel.addView(panelView);
    }

    /**
     * Reserves keyboard-height space in the placeholder, clears and hides the bottom panel, then
     * shows the keyboard on whichever editor is active. Both the panel and the keyboard cannot be
     * shown at once.
     */
    @Override
    public void onEditorShown() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getKeyboardHeight());
        placeHolderView.setLayoutParams(params);
        bottomPanel.removeAllViews();
        bottomPanel.setVisibility(View.GONE);

        View editor = useNativeEditor ? editorTextView : editorWebView;
        if (context != null && editor != null && isAdded()) {
            KeyboardUtils.showKeyboard(context, editor);
        }
    }

    @Override
    public void onEditorHidden() {
        View editor = useNativeEditor ? editorTextView : editorWebView;
        if (context != null && editor != null && isAdded()) {
            KeyboardUtils.showKeyboard(context, editor);
        }
    }

    /**
     * ToolbarController asks for the image count before opening the chooser.
     */
    @Override
    public void setImageCallback(StringCallback callback) {
        fetchImageCount(callback);
    }

    /**
     * FontPopup asks for the enabled styles (as JSON) to mark its buttons.
     */
    @Override
    public void removeImageCallback(StringCallback callback) {
        fetchEnabledStyles(callback);
    }

    @Override
    public boolean isPanelShowing() {
        return bottomPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * On show, it saves the reported height, resizes a visible placeholder whose height differs,
     * and re-runs onEditorShown. On hide, the placeholder collapses to 0, menus are closed, and
     * the selected toolbar state is reset unless a settings item is selected.
     */
    public void onKeyboardChanged(boolean visible, int height) {
        keyboardShowing = visible;
        if (visible) {
            // save keyboard new height for next time use
            AppPreferences.getInstance()
                    .putInt("main_app_settings", "pref_key_keyboard_height", height);
            if (placeHolderView.getVisibility() == View.VISIBLE &&
                    placeHolderView.getHeight() != height) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, height);
                placeHolderView.setLayoutParams(params);
            }
            onEditorShown();
            editorHelper.clearSettingSelected();
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, 0);
            placeHolderView.setLayoutParams(params);
            editorHelper.dismissAllMenus();
            if (!editorHelper.isSettingSelected()) {
                editorHelper.resetSelectedState();
            }
        }
    }

    /**
     * Falls back to the keyboard_default_height dimension until a height has been stored.
     */
    private int getKeyboardHeight() {
        return AppPreferences.getInstance().getInt("pref_key_keyboard_height",
                getResources().getDimensionPixelSize(R.dimen.keyboard_default_height));
    }

    @Override
    public boolean isEditorEnabled() {
        return keyboardShowing;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRightBtnClick) {
            onTitleBarRightBtnClick();
            pendingRightBtnClick = false;
        }
    }

    private void notifyActivityLoading(boolean loading) {
        if (getActivity() instanceof AnswerEditorActivity) {
            ((AnswerEditorActivity) getActivity()).setLoading(loading);
        }
    }

    /**
     * Drafts are kept on exit only for a logged-in user.
     */
    @Override
    protected boolean shouldSaveOnExit() {
        return SpipeData.getInstance().isLoggedIn();
    }

    /**
     * Native editor mode here follows the debug-environment flag, independent of useNativeEditor.
     */
    @Override
    protected boolean isNativeEditorMode() {
        return TestEnvUtils.isDebugMode(getContext());
    }

    /**
     * The web editor is used whenever its page can be loaded.
     */
    @Override
    public boolean isNativeEditorEnabled() {
        return false;
    }

    @Override
    protected String getEditorUrl() {
        return AppData.getInstance().getAnswerEditorUrl();
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        handleExit();
    }

    @Override
    public void onTitleBarRightBtnClick() {
        submitAnswer();
    }

    /**
     * A logged-out user gets the keyboard hidden and a login dialog tagged with gd_ext_json, and
     * this fragment starts listening for account refresh; after a successful login onResume
     * replays the submit. A new answer submits with type 2 straight away. An edit first checks
     * authorization, then shows the original-content alert, and submits with type 1 only when the
     * alert reports a positive choice.
     */
    public void submitAnswer() {
        if (SpipeData.getInstance().isLoggedIn()) {
            if (StringUtils.isEmpty(answerId)) {
                AnswerEditorEventHelper.logSubmitClick(qid, 0);
                submitWithType(2);
            } else {
                // isOriginal() yields a string and only "1" counts. Calling equals on the literal
                // makes a null value read as false.
                final boolean isOriginal = "1".equals(originalInfo.isOriginal());
                OriginalRequestHelper.checkAuthorization(this, new Function1<Integer, Unit>() {
                    @Override
                    public Unit invoke(Integer authResult) {
                        OriginalUtils.showOriginalAlert(isOriginal, true, permissionInfo, authResult.intValue(),
                                getActivity(), new Function2<Boolean, Boolean, Unit>() {
                                    @Override
                                    public Unit invoke(Boolean positive, Boolean other) {
                                        if (positive) {
                                            AnswerEditorEventHelper.logSubmitClick(qid, 1);
                                            submitWithType(1);
                                        }
                                        return null;
                                    }
                                });
                        return null;
                    }
                });
            }
        } else {
            KeyboardUtils.hideKeyboard(context);
            SpipeData.getInstance().addAccountRefreshListener(this);
            AccountService loginService = ServiceManager.getService(AccountService.class);
            Bundle bundle = DialogBundles.create("title_post", "write_answer");
            bundle.putString("gd_ext_json", gdExtJson);
            loginService.showLogin(getActivity(), bundle);
        }
    }

    /**
     * @param type 2 posts a new answer, 1 updates the existing one
     */
    private void submitWithType(final int type) {
        // Each step runs in the previous step's callback. The text is checked first, then the
        // status flags, then the image ids and finally the HTML, and only after that is the
        // presenter called. An early return at any step means nothing is sent.
        fetchEditorText(new StringCallback() {
            @Override
            public void onResult(String value) {
                // Only non-empty text shorter than the minimum is rejected here. For example, with
                // a minimum of 10, 4 characters show the hint, while 0 characters pass on so the
                // flags check can report empty content.
                if (value.length() < settingHelper.getMinAnswerLength() && value.length() > 0) {
                    String hint;
                    // A server-provided hint is preferred; otherwise the resource text is
                    // formatted with the minimum length.
                    if (StringUtils.isEmpty(settingHelper.getMinAnswerLengthHint())) {
                        hint = String.format(getString(R.string.answer_editor_content_not_enough),
                                settingHelper.getMinAnswerLength());
                    } else {
                        hint = settingHelper.getMinAnswerLengthHint();
                    }
                    ToastUtils.showToast(getActivity(), hint,
                            getResources().getDrawable(R.drawable.close_popup_textpage));
                } else {
                    fetchEditorStatus(new StringCallback() {
                        @Override
                        public void onResult(String flags) {
                            // A non-numeric flags string leaves tFlags at 0, so it is reported as
                            // empty content, and sendFlags keeps its earlier value.
                            int tFlags = 0;
                            try {
                                tFlags = Integer.valueOf(flags);
                                sendFlags = tFlags;
                            } catch (Exception e) {
                            }
                            if (tFlags == 0) {
                                ToastUtils.showToast(getActivity(),
                                        R.string.answer_editor_content_empty_hint, R.drawable.close_popup_textpage);
                                return;
                            }

                            // bit 1: contains text, bit 2: contains images
                            if ((tFlags & 1) == 0
                                    && (tFlags & 2) > 0) {
                                ToastUtils.showToast(getActivity(),
                                        R.string.answer_editor_only_image_hint, R.drawable.close_popup_textpage);
                                return;
                            }

                            // Without a network connection the chain stops here, before the
                            // sending dialog appears, so no dialog is left open.
                            if (!WendaUtils.checkNetworkAvailable(getContext())) {
                                return;
                            }

                            showSendingDialog();
                            int imageFlag = tFlags & 2;
                            fetchImages(new StringCallback() {
                                @Override
                                public void onResult(String value) {
                                    // Stored in the base class's imageIds before the HTML fetch,
                                    // so getImageList() in the submit below uses this selection.
                                    imageIds = value;

                                    fetchHtml(new StringCallback() {
                                        @Override
                                        public void onResult(String content) {
                                            AnswerEditorFragment.this.content = content;
                                            showSendingDialog();
                                            try {
                                                // Type 2 posts with qid, forward_pgc taken from
                                                // whether the settings are visible, ban_comment
                                                // taken from whether they are enabled, and
                                                // gd_ext_json. Type 1 updates with ansid and
                                                // ban_comment only, with no forward_pgc or
                                                // gd_ext_json. Any other type sends nothing.
                                                if (type == 2) {
                                                    ParamsMap params = new ParamsMap();
                                                    params.put("qid", qid);
                                                    params.put("content", AnswerEditorFragment.this.content);
                                                    params.put("forward_pgc", String.valueOf(
                                                            editorHelper.isSettingsVisible() ? 1 : 0));
                                                    params.put("ban_comment", String.valueOf(
                                                            editorHelper.isSettingsEnabled() ? 1 : 0));
                                                    params.put("api_param", apiParam);
                                                    params.put("gd_ext_json", gdExtJson);
                                                    ((AnswerEditorPresenter) getPresenter())
                                                            .submitAnswerContent(params, getImageList());
                                                } else if (type == 1) {
                                                    ParamsMap params = new ParamsMap();
                                                    params.put("ansid", answerId);
                                                    params.put("content", AnswerEditorFragment.this.content);
                                                    params.put("api_param", apiParam);
                                                    String isBanComment = editorHelper.isSettingsEnabled() ? "1" : "0";
                                                    params.put("ban_comment", isBanComment);
                                                    ((AnswerEditorPresenter) getPresenter())
                                                            .updateAnswerContent(params, getImageList());
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * A web editor that is not ready yet leaves at once without reading its content. Otherwise the
     * HTML is read first. Edit mode always finishes without saving or asking. A new answer with
     * empty content goes to the base class's submitAnswer with no images and finishes. Non-empty
     * content asks the user to continue or quit.
     */
    @Override
    public void handleExit() {
        if (!useNativeEditor && !isEditorReady && getActivity() != null) {
            getActivity().finish();
            return;
        }
        fetchHtml(new StringCallback() {
            @Override
            public void onResult(String value) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (!StringUtils.isEmpty(answerId)) {
                    AnswerEditorEventHelper.logExit(gdExtJson);
                    KeyboardUtils.hideKeyboard(context);
                    getActivity().finish();
                    return;
                }

                content = value;
                if (StringUtils.isEmpty(content)) {

                    ((AnswerEditorPresenter) getPresenter()).unregisterListener();
                    submitAnswer(content, null, true);

                    View editor = useNativeEditor ? editorTextView : editorWebView;
                    if (context != null && editor != null && isAdded()) {
                        KeyboardUtils.hideKeyboardFromToken(context, editor.getWindowToken());
                    }

                    AnswerEditorEventHelper.logExit(gdExtJson);
                    getActivity().finish();
                } else {
                    AlertDialog.Builder alertDialogBuilder =
                            AppData.getInstance().buildAlertDialog(getActivity());

                    alertDialogBuilder.setMessage(
                            SpipeData.getInstance().isLoggedIn() ?
                                    R.string.answer_editor_confirm_content :
                                    R.string.answer_editor_confirm_content_logout);
                    alertDialogBuilder.setPositiveButton(R.string.answer_editor_confirm_continue, null);
                    alertDialogBuilder.setNegativeButton(R.string.answer_editor_confirm_quit_text,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getActivity() == null || getActivity().isFinishing()) {
                                        return;
                                    }
                                    AnswerEditorEventHelper.logExit(gdExtJson);
                                    ((AnswerEditorPresenter) getPresenter()).unregisterListener();
                                    // Image ids are fetched before the exit submit, so the saved
                                    // content carries the current images. The quit toast uses the
                                    // application context because the activity finishes right
                                    // after.
                                    fetchImages(new StringCallback() {
                                        @Override
                                        public void onResult(String value) {
                                            imageIds = value;
                                            submitAnswer(content, getImageList(), true);

                                            ToastUtils.showToast(AbsApplication.getInst(),
                                                    R.string.answer_editor_quit_hint);

                                            View editor = useNativeEditor ? editorTextView : editorWebView;
                                            if (context != null && editor != null && isAdded()) {
                                                KeyboardUtils.hideKeyboardFromToken(context, editor.getWindowToken());
                                            }

                                            getActivity().finish();
                                        }
                                    });
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.show();
                    // Centers the confirmation message by finding the dialog's standard message
                    // view; nothing happens if it is absent.
                    TextView messageTv = (TextView) alertDialog.findViewById(android.R.id.message);
                    if (messageTv != null) {
                        messageTv.setGravity(Gravity.CENTER);
                    }
                }
            }
        });
    }

    /**
     * The post button is enabled only while the fetched web editor content is non-empty;
     * onEditorTextChanged keeps the same rule for the native editor.
     */
    @Override
    protected void onContentFetched(String value) {
        super.onContentFetched(value);
        if (getActivity() instanceof AnswerEditorActivity) {
            ((AnswerEditorActivity) getActivity()).setPostEnabled(!StringUtils.isEmpty(value));
        }
    }

    @Override
    protected void onEditorTextChanged(Editable s) {
        super.onEditorTextChanged(s);
        if (getActivity() instanceof AnswerEditorActivity) {
            ((AnswerEditorActivity) getActivity()).setPostEnabled(!StringUtils.isEmpty(s.toString()));
        }
    }

    @Override
    public void onEditorStatusChanged(Map map) {
    }

    /**
     * The font menu always closes. With a collapsible header, the check waits 200 ms, then
     * estimates the space below the cursor: screen height minus the header, a fixed 44 dp, the
     * keyboard, the toolbar and the cursor's yOffset in dp. yOffset must be a numeric string.
     */
    @Override
    public void onCursorPositionChanged(final Map params) {
        editorHelper.hideFontMenu();
        if (headerViewPager != null) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null || editorWebView == null) {
                        return;
                    }

                    float visibleHeight = UIUtils.getScreenHeight(context)
                            - headerViewPager.getHeaderHeight()
                            - (int) UIUtils.dip2Px(getContext(), 44.0f)
                            - getKeyboardHeight()
                            - editorHelper.getToolbarHeight()
                            - UIUtils.dip2Px(getContext(), Float.valueOf((String) params.get("yOffset")));

                    // For example, at 3x density: 1920 - 300 header - 132 - 800 keyboard - 150
                    // toolbar - 450 (yOffset "150") = 88 px, which is at most 180 px (60 dp), so
                    // the header collapses to make room.
                    if (visibleHeight <= UIUtils.dip2Px(getContext(), 60.0f)) {
                        headerViewPager.collapseHeader();
                    }
                }
            }, 200);
        }

    }

    /**
     * Every navigation is intercepted, so the editor web view never loads a URL itself. A URL that
     * fails to parse or has no scheme is dropped. sslocal and localsdk links are converted first,
     * and every accepted URL is opened through AdsAppActivity.
     */
    @Override
    protected boolean shouldOverrideUrl(WebView webView, String url) {
        // go to open app
        Uri uri = null;
        String scheme = null;
        try {
            uri = Uri.parse(url);
            scheme = uri.getScheme();
        } catch (Exception e) {
        }

        if (uri == null || scheme == null) {
            return true;
        }

        if (scheme.equals("sslocal") || scheme.equals("localsdk")) {
            url = AppLinkRouterActivity.tryConvertScheme(url);
        }

        AdsAppActivity.startAdsAppActivity(context, url, null);
        return true;
    }

    /**
     * Broadcasts a change event with an empty answer id and drops both listeners, so no account
     * refresh or presenter result reaches the destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.post(new AnswerChangeEvent("", qid, 2));
        SpipeData.getInstance().removeAccountRefreshListener(this);
        ((AnswerEditorPresenter) getPresenter()).unregisterListener();
    }

    /**
     * Only a successful refresh while the fragment is visible and not finishing queues the submit
     * and stops listening. A failed refresh keeps the listener registered for a later attempt.
     */
    @Override
    public void onAccountRefresh(boolean success, int platform) {
        if (success) {
            if (!isFinishing() && isVisible()) {
                pendingRightBtnClick = true;
                SpipeData.getInstance().removeAccountRefreshListener(this);
            }
        }
    }

    /**
     * A non-zero err_no shows the server tips and the retryable error state. Otherwise the text
     * goes to the native editor with the cursor at its end, or is handed to the web editor through
     * onItemSelected. Content is fetched back after 100 ms and the comment-ban setting is applied;
     * the editor is shown after 200 ms; original-content data is applied when the response carries
     * it.
     */
    @Override
    public void onAnswerResponse(WDAnswerRawResponse rawResp) {
        if (rawResp.err_no != 0) {
            ToastUtils.showToast(getContext(), rawResp.err_tips);
            showNetworkError();
            return;
        }

        errorView.hideLoading();

        content = rawResp.content;
        if (useNativeEditor) {
            if (!TextUtils.isEmpty(content)) {
                editorTextView.setText(content);
                editorTextView.setSelection(content.length());
            }
        } else {
            onItemSelected(8, content);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchEditorContent();
            }
        }, 100);

        if (editorHelper != null)
            editorHelper.setSettingsEnabled(rawResp.is_ban_comment == 1);
        errorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onEditorShown();
            }
        }, 200);

        if (rawResp instanceof OriginalWDAnswerRawResponse) {
            OriginalWDAnswerRawResponse originalTmp = (OriginalWDAnswerRawResponse) rawResp;
            setPermission(originalTmp.getPermission());
            setOriginalInfo(originalTmp.getOriginalInfo());
        }
    }

    /**
     * A null permission is ignored so the default object stays in place. A non-null one is stored
     * and pushed to the toolbar through applyOriginalInfo.
     */
    public void setPermission(final OriginalPermission permission) {
        if (permission == null) {
            return;
        }
        this.permissionInfo = permission;
        applyOriginalInfo();
    }

    /**
     * A null value is ignored. A non-null one is stored and applyOriginalPermission refreshes the
     * toolbar when it marks the answer as original.
     */
    public void setOriginalInfo(final OriginalInfo originalInfo) {
        if (originalInfo == null) {
            return;
        }
        this.originalInfo = originalInfo;
        applyOriginalPermission();
    }

    /**
     * Returns before the toolbar is built, so a permission arriving that early is stored but not
     * shown by this call. Otherwise the original option's visibility is set from canShowOriginal.
     * An empty default setting stops there; a non-empty one is evaluated in the preload web view,
     * and its resulting type is passed to the toolbar.
     */
    @UiThread
    private void applyOriginalInfo() {
        if (permissionInfo == null || editorHelper == null) {
            return;
        }
        editorHelper.setSettingsVisible(permissionInfo.canShowOriginal());
        String originalDefaultSetting = "";
        if (permissionInfo.getDefaultOriginalInfo() != null) {
            originalDefaultSetting = permissionInfo.getDefaultOriginalInfo().isOriginal();
        }
        if (TextUtils.isEmpty(originalDefaultSetting)) {
            return;
        }

        OriginalUtils.setupJsWebView(webView, originalDefaultSetting, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer originalType) {
                if  (editorHelper != null) {
                    editorHelper.applyOriginalPermission(originalType.intValue(), permissionInfo);
                }
                return null;
            }
        });
    }

    /**
     * Only a value of exactly "1" refreshes the toolbar settings; any other value leaves them
     * unchanged.
     */
    private void applyOriginalPermission() {
        if (originalInfo == null) {
            return;
        }
        final String originalDefaultSetting = originalInfo.isOriginal();
        if ("1".equals(originalDefaultSetting)) {
            editorHelper.refreshSettings();
        }
    }

    @Override
    protected void bindViews(View view) {
    }
}
