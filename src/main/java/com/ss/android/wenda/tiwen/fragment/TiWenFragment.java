/*
 * Drives a two-step screen for writing a question: first a title with a list of related questions,
 * then a description with attached images. Text watchers keep the presenter's length counters, the
 * description button, the count badge and the host activity's publish button in step with both
 * fields, and title edits are debounced through the handler into an association search. Submitting
 * runs through a title-duplicate check, an optional login round trip and the presenter's submit
 * call. The result comes back as JSON in onUploadFailed, where the task priority picks the post or
 * the edit handler. Image picking and preview return through onActivityResult under request codes
 * 256 and 512.
 */
package com.ss.android.wenda.tiwen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.article.common.ui.SSProgressDialog;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.router.RouterBundle;
import com.bytedance.router.SmartRouter;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.SpipeData;
import com.ss.android.account.bus.event.LoginStatusEvent;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.v2.AccountService;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.account.DialogBundles;
import com.ss.android.article.base.app.setting.WDSettingHelper;
import com.ss.android.article.common.SimpleDividerItemDecoration;
import com.ss.android.article.common.bus.event.QuestionChangeEvent;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.Image;
import com.ss.android.media.image.MediaNavigator;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.question.EditQuestionResponse;
import com.ss.android.wenda.api.entity.question.PostQuestionResponse;
import com.ss.android.wenda.api.entity.question.QuestionCheckTitleData;
import com.ss.android.wenda.api.entity.search.AssociationData;
import com.ss.android.wenda.api.entity.search.NewQuestionAssociationResponse;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.base.CancellableTask;
import com.ss.android.wenda.invitation.CubicBezierInterpolator;
import com.ss.android.wenda.tiwen.TiWenActivity;
import com.ss.android.wenda.tiwen.TiWenLogger;
import com.ss.android.wenda.tiwen.adapter.ChoosePicAdapter;
import com.ss.android.wenda.tiwen.model.QuestionDraft;
import com.ss.android.wenda.tiwen.presenter.TiWenPresenter;
import com.ss.android.wenda.tiwen.view.AssociationAdapter;
import com.ss.android.wenda.tiwen.view.TiWenView;
import com.ss.android.wenda.WendaUtils;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.annotation.NotNullable;

public class TiWenFragment extends AbsFragment2<TiWenPresenter> implements WeakHandler.IHandler, TiWenView {

    /**
     * Handler message code for the debounced association search; handleMsg treats every message as
     * this one and reads the title text from msg.obj.
     */
    private static final int MSG_SEARCH_ASSOCIATE = 1;

    /**
     * Host of the description button; it is made clickable in initViews, and the scroll layout is
     * anchored above it once the content step starts.
     */
    private LinearLayout toolBarLayout;
    private TextView addDescriptionButton;         //tiwen step1
    private EditText titleEditText;
    private ImageView deleteIcon;
    private RecyclerView associateRecyclerView; // tiwen step1

    private TextView textCountView;                //step2 count of textview;
    private View writeContentContainer;
    private EditText writeContentEditText;         //tiwen step2
    private GridView imageGridView;                       //tiwen step2
    private ScrollView scrollLayout;

    /**
     * Cast from getActivity() in initData, so this fragment only works inside a TiWenActivity;
     * later callbacks null-check it before touching views.
     */
    private TiWenActivity activity;
    /**
     * Created once in initData and always backed by associateList, which updateAssociations
     * refills in place rather than replacing.
     */
    private SimpleListAdapter<AssociationAdapter> associateAdapter;
    private ChoosePicAdapter imageAdapter;
    private ArrayList<AssociationAdapter> associateList = new ArrayList<>();

    /**
     * Which half of the form is active; the title watcher searches only in the title step, and
     * several focus and visibility rules branch on it.
     */
    public enum Step {
        STEP_WRITE_TITLE, STEP_WRITE_CONTENT
    }

    /**
     * Starting title from the router arguments or the draft; during the content step it is
     * re-synced with whatever the title field holds.
     */
    private String title;
    /**
     * Non-empty when the draft already has a question id, which makes initViews open straight on
     * the content step; a successful post also stores the returned id here.
     */
    private String questionId;
    private SSProgressDialog sendingDialog;
    /**
     * While true the clear icon opens the configured good-question link instead of clearing the
     * title; no code in this class sets it back to true once it turns false.
     */
    private boolean showDeleteIcon = true;
    /**
     * Set only by submitOrLogin when the user is logged out, and cleared by onLoginStatusChange
     * before it resumes the submission.
     */
    private boolean waitingForLogin = false; //是否在等待登录完成后继续提交
    private String gdExtJson;
    private WDSettingHelper wdSettingHelper;
    /**
     * Starts in the title step; only enterContentStep moves it on, and nothing moves it back.
     */
    private Step step = Step.STEP_WRITE_TITLE;
    private QuestionDraft draft;
    /**
     * Weak handler used for the debounced search message and for delayed work such as the image
     * chooser and the post-success finish.
     */
    private WeakHandler handler = new WeakHandler(this);
    public Resources resources;

    /**
     * Delegates to newPresenter so the presenter type can be swapped by overriding a single
     * method.
     */
    @Override
    @NonNull
    protected TiWenPresenter createPresenter(Context context) {
        return newPresenter(context);
    }

    @NonNull
    protected TiWenPresenter newPresenter(Context context) {
        return new TiWenPresenter(context);
    }

    /**
     * Both clickable views share this throttled listener, which branches on the clicked view's id.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            int id = view.getId();
            if (id == R.id.delete_icon) {
                // In the first mode the icon opens the good-question link through the app-link
                // router; once the title has had text it clears the field and immediately searches
                // with an empty query.
                if (showDeleteIcon) {
                    String url = AppLinkRouterActivity.tryConvertScheme(goodQuestionUrl);
                    AppDownloadUtils.openAdsApp(view.getContext(), url);
                } else {
                    titleEditText.setText("");
                    getPresenter().searchAssociation("", associationCallback);
                }
            } else if (id == R.id.add_description_btn) {
                // The description step only opens when the presenter accepts the title; the logged
                // value is 1 when it opened and 0 when it was refused.
                if (getPresenter().validateTitle()) {
                    TiWenLogger.logDescriptionCount(1);
                    switchToContentStep(false);
                } else {
                    TiWenLogger.logDescriptionCount(0);
                }
            }
        }
    };

    // handle change text in title input box.
    private TextWatcher titleTextWatcher = new TextWatcher() {

        // Despite its name, true means the callbacks should run; a programmatic setText sets it to
        // false so the nested callbacks it fires return early, and afterTextChanged turns it back
        // to true.
        private boolean suppressCallback = true; // 抑制回调的重入调用

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The nested onTextChanged caused by setText exits here, which avoids adding the
            // question mark a second time.
            if (!suppressCallback) {
                return;
            }
            // 整段输入的时候，自动加问号
            if (!TextUtils.isEmpty(s) && start == 0 && count == s.length()) {
                // Reached when the whole text was entered in one change, such as a paste into the
                // field. If the last character is neither the code 65311 nor '?', a full-width
                // mark is appended. Example: pasting "How to bake" gives "How to bake？", and the
                // cursor is placed at 11, just before the mark.
                if (s.charAt(s.length() - 1) != 65311 && s.charAt(s.length() - 1) != '?') {
                    StringBuilder stringBuilder = new StringBuilder(s);
                    stringBuilder.append("？");
                    suppressCallback = false;
                    titleEditText.setText(stringBuilder.toString());
                }
                titleEditText.setSelection(count);
            }
            // Keeps the icon's visibility and mode matched to the current text on every user edit.
            updateClearIcon(s.toString());
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Exits while setText is re-entering; resetting the flag here also re-enables
            // callbacks after an early exit.
            if (activity == null || s == null || !suppressCallback) {
                suppressCallback = true;
                return;
            }
            String content = s.toString();

            // 去除换行
            if (!TextUtils.isEmpty(content) && content.contains("\n")) {
                // Newlines are removed in place and the cursor is moved back by one. Example:
                // "ab\ncd" with the cursor at 5 becomes "abcd" with the cursor at min(4, 4) = 4.
                int originalSelectPosition = titleEditText.getSelectionStart();
                content = content.replaceAll("\n", "");
                suppressCallback = false;
                titleEditText.setText(content);
                titleEditText.setSelection(Math.min(content.length(), originalSelectPosition - 1));
            }

            // 更新描述按钮
            getPresenter().updateTitleLength();
            // Runs after the presenter recounts the title length, so the button color and count
            // badge read the new length.
            updateDescriptionButton();

            updateSubmitState();

            // 填充相关问题
            if (step == Step.STEP_WRITE_TITLE) {
                // Debounce: any pending search is dropped and a new one is queued 100 ms out, so a
                // burst of typing sends only the last title.
                handler.removeMessages(MSG_SEARCH_ASSOCIATE);
                Message msg = handler.obtainMessage();
                msg.what = MSG_SEARCH_ASSOCIATE;
                msg.obj = content;
                handler.sendMessageDelayed(msg, 100);
            }
            suppressCallback = true;
        }
    };

    /**
     * Returns false so the list still scrolls and handles clicks; touching it only hides the
     * keyboard.
     */
    private View.OnTouchListener recyclerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            KeyboardUtils.hideKeyboard(getContext());
            return false;
        }
    };

    /**
     * Acts only in the content step, where the clear icon and count badge follow whichever field
     * has focus; in the title step updateClearIcon handles the icon.
     */
    private View.OnFocusChangeListener titleFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (step == Step.STEP_WRITE_CONTENT) {
                if (hasFocus) {
                    updateClearIcon(getTitleText());
                    updateCountView();
                    TiWenLogger.logStep("edit_title");
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * During a drag on the title the parent is asked not to intercept, so the title box, limited
     * to about 3.5 lines in initViews, can take the move; the request is released on up or cancel.
     * Returning false leaves normal EditText handling in place.
     */
    private View.OnTouchListener titleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    titleEditText.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    titleEditText.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

            }
            return false;
        }
    };

    /**
     * Turns a search response into one AssociationAdapter per result, each given the server's
     * max_line and the current title text. An empty or missing result list clears and hides the
     * list, and failures are ignored.
     */
    private Callback<SimpleApiResponse<NewQuestionAssociationResponse>> associationCallback =
            new Callback<SimpleApiResponse<NewQuestionAssociationResponse>>() {
        @Override
        public void onResponse(Call<SimpleApiResponse<NewQuestionAssociationResponse>> call,
                               SsResponse<SimpleApiResponse<NewQuestionAssociationResponse>> response) {
            if (response == null) {
                return;
            }
            if (response.isSuccessful()) {
                NewQuestionAssociationResponse data = response.body().data;
                if (data == null) {
                    return;
                }

                List<AssociationData> associationList = data.result;
                int maxLines = data.max_line;
                List<AssociationAdapter> finalList =  new ArrayList<>();
                if (associationList != null) {
                    for (AssociationData item : associationList) {
                        AssociationAdapter single =
                                new AssociationAdapter(item, maxLines, getTitleText());
                        finalList.add(single);
                    }
                }
                updateAssociations(finalList);
            }
        }

        @Override
        public void onFailure(Call<SimpleApiResponse<NewQuestionAssociationResponse>> call,
                              Throwable t) {

        }
    };
    /**
     * Kept so onDestroyView can dismiss it if it is still showing when the view goes away.
     */
    private Dialog duplicateDialog;

    private String goodQuestionUrl;

    /**
     * Result of the duplicate-title check: a similar question opens the duplicate dialog, while no
     * match, or a failed request, goes straight on to submitOrLogin, so a failed check never
     * blocks posting.
     */
    private Callback<SimpleApiResponse<QuestionCheckTitleData>> titleCheckCallback =
            new Callback<SimpleApiResponse<QuestionCheckTitleData>>() {

                @Override
                public void onResponse(Call<SimpleApiResponse<QuestionCheckTitleData>> call,
                                       SsResponse<SimpleApiResponse<QuestionCheckTitleData>> response) {
                    // Responses that arrive after the view is gone are dropped.
                    if (response == null || !isViewValid()) {
                        return;
                    }
                    SimpleApiResponse<QuestionCheckTitleData> body = response.body();
                    if (body == null) {
                        return;
                    }

                    if (body.data != null && body.data.similar_question != null) {
                        TiWenLogger.logSameQuestionDialogShow();
                        showDuplicateDialog(body.data.similar_question);
                    } else {
                        submitOrLogin();
                    }
                }

                @Override
                public void onFailure(Call<SimpleApiResponse<QuestionCheckTitleData>> call,
                                      Throwable t) {
                    if (getActivity() == null || !isViewValid()) {
                        return;
                    }
                    submitOrLogin();
                }
            };

    /**
     * Grid clicks either preview an existing image or open the chooser from the non-image cell.
     */
    private GridView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        private boolean clickEnabled = true;

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // 防止快速重复点击
            if (!clickEnabled) {
                return;
            }
            // After a click, further clicks are ignored for 500 ms; the flag is restored by a
            // runnable posted on the clicked view.
            clickEnabled = false;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickEnabled = true;
                }
            }, 500);

            // Preview opens under request code 512, with the current image paths and the tapped
            // position, so onActivityResult can keep whichever images remain.
            if (imageAdapter.isImagePosition(position)) {
                if (view.findViewById(R.id.selected_image) instanceof ImageView) {
                    ArrayList<String> files = toLocalPaths(getPresenter().getImages());
                    MediaNavigator.openPreview(files, files, position, 3,
                            TiWenFragment.this, 512, "", 2, true, null);
                }
            } else {
                // The keyboard is hidden first, and the chooser opens 200 ms later through the
                // handler.
                KeyboardUtils.hideKeyboard(getContext());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pickImages();
                    }
                }, 200);
            }
        }
    };

    /**
     * Only afterTextChanged does work; it refreshes the content length and then the button, the
     * count badge and the publish state that depend on it.
     */
    private TextWatcher contentTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (activity == null || s == null || writeContentEditText == null) {
                return;
            }
            getPresenter().updateContentLength();
            updateDescriptionButton();
            updateSubmitState();
        }

    };

    /**
     * Shows or hides the overflow count for the description when it gains focus; updateCountView
     * reads which field currently has focus.
     */
    private View.OnFocusChangeListener contentFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                updateCountView();
            }
        }
    };

    /**
     * Removes the image from the presenter before animating the grid, then copies the presenter's
     * images into the draft so a later return to the content step restores the same set.
     */
    private ChoosePicAdapter.OnItemClickListener imageDeleteListener = new ChoosePicAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, int id) {
            Image removedImage = (Image) imageAdapter.getItem(position);
            if (removedImage == null) {
                return;
            }
            TiWenLogger.logStep("delete_pics");
            getPresenter().removeImage(removedImage);
            removeImageAt(position);
            activity.getQuestionDraft().mLargeImages = getPresenter().getImages();
        }
    };

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.tiwen_fragment;
    }

    @Override
    protected void bindViews(View view) {
        titleEditText = (EditText) view.findViewById(R.id.question_input_edittext);
        deleteIcon = (ImageView) view.findViewById(R.id.delete_icon);
        associateRecyclerView = (RecyclerView) view.findViewById(R.id.question_associate_rv);
        toolBarLayout = (LinearLayout) view.findViewById(R.id.tool_bar_layout);
        addDescriptionButton = (TextView) view.findViewById(R.id.add_description_btn);

        textCountView = (TextView) view.findViewById(R.id.text_count_tv);

        writeContentContainer = view.findViewById(R.id.write_content_container);
        writeContentEditText = (EditText) view.findViewById(R.id.write_content_edittext);
        imageGridView = (GridView) view.findViewById(R.id.add_image_gridview);
        scrollLayout = (ScrollView) view.findViewById(R.id.scroll_layout);
    }

    /**
     * Reads the starting title and an extra JSON string from the router arguments, then falls back
     * to the draft's title. The good-question link comes from the app settings, and the question
     * id is taken from the draft.
     */
    @Override
    protected void initData() {
        activity = (TiWenActivity) getActivity();
        resources = activity.getResources();
        RouterBundle bundle = SmartRouter.smartBundle(getArguments());
        if (bundle != null) {
            title = bundle.getString("title", "").trim();
            gdExtJson = bundle.optString("gd_ext_json");
        }

        AppData appData = AppData.getInstance();
        wdSettingHelper = appData.getAppSettings().getWdSettingHelper();
        goodQuestionUrl = wdSettingHelper.getPostQuestionGoodQuestionUrl();
        draft = activity.getQuestionDraft();
        if (draft != null) {
            questionId = draft.mQid;
        }
        // When the argument title is empty, the draft title is used, trimmed like the argument
        // title.
        if (StringUtils.isEmpty(title)) {
            title = draft.mTitle.trim();
        }
        // The adapter is created only if missing, so a second initData call keeps the same adapter
        // and list.
        if (associateAdapter == null) {
            associateAdapter = new SimpleListAdapter<>();
            associateAdapter.setItems(associateList);
        }
        imageAdapter = new ChoosePicAdapter();
    }

    /**
     * Sets up the title field and the association list, then enters the content step right away
     * when editing an existing question.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        titleEditText.setHint(wdSettingHelper.getPostQuestionTitlePlaceholder());
        // The title box grows to 3.5 lines plus padding. Example: a 40 px line height with 8 px
        // padding top and bottom gives 140 + 16 = 156 px.
        int maxHeight = (int) (titleEditText.getLineHeight() * 3.5);
        maxHeight += titleEditText.getPaddingTop() + titleEditText.getPaddingBottom();
        titleEditText.setMaxHeight(maxHeight);
        // With a question id the content step opens without the slide-in animation (fromInvite =
        // true), and the draft is not saved on the way in.
        if (!StringUtils.isEmpty(questionId)) {
            switchToContentStep(true);
        } else {
            updateDescriptionButton();
        }
        //extend delete_icon clickable area
        ViewUtils.extendTouchArea(deleteIcon, 10, true);
        // Making the toolbar clickable keeps taps on its empty space from reaching views behind
        // it.
        toolBarLayout.setClickable(true);
        associateRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        associateRecyclerView.setAdapter(associateAdapter);
        // Dividers are inset by the common horizontal margin, and none is drawn after the last
        // row.
        SimpleDividerItemDecoration decoration = new SimpleDividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        decoration.setDivider(getContext().getResources().getDrawable(R.drawable.divide_shape));
        decoration.setLeftMargin(getContext().getResources().getDimensionPixelSize(R.dimen.tiwen_common_horizontal_margin_padding));
        decoration.setRightMargin(getContext().getResources().getDimensionPixelSize(R.dimen.tiwen_common_horizontal_margin_padding));
        decoration.setDividerHeight(getContext().getResources().getDimensionPixelSize(R.dimen.tiwen_common_divider_height));
        decoration.setDrawBottomDivider(false);
        associateRecyclerView.addItemDecoration(decoration);
        // The keyboard opens 100 ms later, after the title field is laid out.
        activity.showInputMethodDelayed(titleEditText, 100);
    }

    @Override
    protected void initActions(View view) {
        deleteIcon.setOnClickListener(clickListener);
        addDescriptionButton.setOnClickListener(clickListener);
        titleEditText.addTextChangedListener(titleTextWatcher);
        associateRecyclerView.setOnTouchListener(recyclerTouchListener);
        titleEditText.setOnFocusChangeListener(titleFocusListener);
        titleEditText.setOnTouchListener(titleTouchListener);
    }

    /**
     * A preset title is written only in the title step. The write runs the title watcher, which
     * triggers a search, and the icon is put into clear mode right away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!StringUtils.isEmpty(title) && step == Step.STEP_WRITE_TITLE) {
            titleEditText.requestFocus();
            titleEditText.setText(title);
            showDeleteIcon = false;
            deleteIcon.setImageResource(R.drawable.deleteicon_search_nav);
        }
    }

    /**
     * Entry point for the publish action. The draft is saved through the presenter before its
     * lengths are logged, and the last-but-one log argument is 1 when both title and content are
     * valid, otherwise 0. Only valid input with an available network goes on to the duplicate
     * check.
     */
    public void submit() {
        getPresenter().saveDraft();

        // Without a draft there is nothing to log or submit.
        if (draft == null) { return; }

        if (getPresenter().validateTitle() && getPresenter().validateContent()) {
            TiWenLogger.logSubmit(/*content*/ draft.mContent == null ? 0 : draft.mContent.length(),
                    /*title*/ draft.mTitle == null ? 0 : draft.mTitle.length(), getPresenter().getImages().size(),
                    questionId, !TextUtils.isEmpty(draft.mQid) ? 1 : 0, 1, false);
            if (WendaUtils.checkNetworkAvailable(activity)) {
                checkDuplicateAndSubmit();
            }
        } else {
            TiWenLogger.logSubmit(/*content*/ draft.mContent == null ? 0 : draft.mContent.length(),
                    /*title*/ draft.mTitle == null ? 0 : draft.mTitle.length(), getPresenter().getImages().size(),
                    questionId, !TextUtils.isEmpty(draft.mQid) ? 1 : 0, 0, false);
        }
    }

    /**
     * Runs after the 100 ms debounce. Trailing question marks of either width are stripped before
     * the search, so "How？?" is searched as "How", and a title made only of marks becomes an empty
     * query.
     */
    @Override
    public void handleMsg(Message msg) {
        String title = (String) msg.obj;
        StringBuilder stringBuilder = new StringBuilder(title);
        while (!TextUtils.isEmpty(stringBuilder)
                && (stringBuilder.charAt(stringBuilder.length() - 1) == '？' || stringBuilder.charAt(stringBuilder.length() - 1) == '?')) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        getPresenter().searchAssociation(stringBuilder.toString(), associationCallback);
    }

    @Override
    public void setSubmitting(final boolean submit) {

    }

    @Override
    public void onImageUploaded(String localPath, String url, int index) {

    }

    /**
     * Despite the name, this receives the raw response string for both outcomes: priority 3 tasks
     * carry an edit response and priority 2 tasks a post response; other priorities are ignored.
     */
    @Override
    public void onUploadFailed(CancellableTask task, String type, Throwable e) {
        if (!isViewValid()) { return; }
        if (task.getPriority() == 3) {
            handleEditResponse(type);
        } else if (task.getPriority() == 2) {
            handlePostResponse(type);
        }
    }


    /**
     * Parses an edit-question reply. A null string only closes the dialog, a parse failure or a
     * non-zero err_no shows an error toast, and success needs a non-empty schema. On success it
     * toasts, logs, opens the schema and finishes the activity.
     */
    private void handleEditResponse(String type) {
        dismissSendingDialog();
        if (type == null) {
            return;
        }

        SimpleApiResponse<EditQuestionResponse> response = (SimpleApiResponse<EditQuestionResponse>) JsonParser.getInstance()
                .fromJson(type, new TypeToken<SimpleApiResponse<EditQuestionResponse>>() {
        }.getType());
        if (response == null) {
            showSendError(null);
            return;
        }
        if (response.err_no != 0) {
            showSendError(new ApiError(response.err_no, response.err_tips));
            return;
        }

        EditQuestionResponse data = response.data;
        if (data != null && !StringUtils.isEmpty(data.schema)) {
            ToastUtils.showToast(getContext(), R.string.answer_editor_send_success);
            QuestionDraft draft = activity.getQuestionDraft();
            TiWenLogger.logSucceed(/*URL count*/getPresenter().getImageUrls().size(),
                    !TextUtils.isEmpty(draft.mContent) ? 1 : 0, questionId);

            String url = AppLinkRouterActivity.tryConvertScheme(data.schema);
            AppDownloadUtils.openAdsApp(getContext(), url);
            activity.finish();
        }
    }

    /**
     * A server ApiError shows its own tips text; anything else shows the generic send-failure
     * string.
     */
    private void showSendError(Throwable e) {
        dismissSendingDialog();
        if (e instanceof ApiError) {
            ToastUtils.showToast(activity, ((ApiError) e).mErrorTips, getResources().getDrawable(R.drawable.close_popup_textpage));
        } else {
            ToastUtils.showToast(activity, R.string.question_send_fail_hint, R.drawable.close_popup_textpage);
        }
    }

    /**
     * Parses a post-question reply. Success is a non-empty qid in the data, anything else shows an
     * error. On success the qid is written to both the field and the draft, and the sending dialog
     * stays up 300 ms before the toast, the change event, the schema and the finish.
     */
    private void handlePostResponse(String type) {
        if (type == null) {
            showSendError(null);
            return;
        }

        SimpleApiResponse<PostQuestionResponse> response = (SimpleApiResponse<PostQuestionResponse>) JsonParser.getInstance()
                .fromJson(type, new TypeToken<SimpleApiResponse<PostQuestionResponse>>() {
        }.getType());
        if (response == null) {
            showSendError(null);
            return;
        }
        if (response.err_no != 0) {
            showPostError(new ApiError(response.err_no, response.err_tips));
            return;
        }

        if (response.data != null && !TextUtils.isEmpty(response.data.qid)) {
            //成功
            final PostQuestionResponse postData = response.data;
            final QuestionDraft draft = activity.getQuestionDraft();
            questionId = postData.qid;
            draft.mQid = questionId;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissSendingDialog();
                    ToastUtils.showToast(getContext(), R.string.answer_editor_send_success);
                    // The change event carries the new question id with type 0, so other screens
                    // that subscribe on the bus can refresh.
                    BusProvider.post(new QuestionChangeEvent(0, questionId));
                    TiWenLogger.logSucceed(/*URL count*/getPresenter().getImageUrls().size(),
                            !TextUtils.isEmpty(draft.mContent) ? 1 : 0, questionId);

                    String url = AppLinkRouterActivity.tryConvertScheme(postData.schema);
                    AppDownloadUtils.openAdsApp(getContext(), url);
                    activity.finish();
                }
            }, 300);
            return;
        }
        showSendError(null);
    }

    private void showPostError(Throwable e) {
        dismissSendingDialog();
        if (e instanceof ApiError) {
            ToastUtils.showToast(activity, ((ApiError) e).mErrorTips, getResources().getDrawable(R.drawable.close_popup_textpage));
        } else {
            ToastUtils.showToast(activity, R.string.question_send_fail_hint, R.drawable.close_popup_textpage);
        }
    }

    /**
     * 更新步骤1的相关问题列表
     *
     * @param list 相关问题列表
     */
    private void updateAssociations(List<AssociationAdapter> list) {
        // The adapter holds this same list, so it is cleared and refilled in place and then handed
        // back to the adapter. The view scrolls to the top, and the list is hidden when there are
        // no results.
        associateList.clear();
        associateList.addAll(list);
        associateAdapter.setItems(associateList);
        ((LinearLayoutManager) associateRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        if (list.size() > 0) {
            UIUtils.setViewVisibility(associateRecyclerView, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(associateRecyclerView, View.GONE);
        }
    }

    /**
     * 更新右侧按钮（清空or搜索）
     *
     * @param title 当前title的内容
     */
    private void updateClearIcon(String title) {
        // An empty title hides the icon. The first non-empty title switches it permanently to the
        // clear image and clear behavior.
        int visibility = StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE;
        deleteIcon.setVisibility(visibility);

        if (showDeleteIcon && !StringUtils.isEmpty(title)) {
            showDeleteIcon = false;
            deleteIcon.setImageResource(R.drawable.deleteicon_search_nav);
        }
    }

    /**
     * Returns the trimmed title, so "  Why?  " is seen as "Why?"; lengths and the duplicate check
     * use this trimmed form.
     */
    @Override
    public String getTitleText() {
        Editable etitle = titleEditText.getText();
        if (etitle != null) {
            return etitle.toString().trim();
        } else {
            return "";
        }
    }

    @Override
    public String getContentText() {
        Editable econtent = writeContentEditText.getText();
        if (econtent != null) {
            return econtent.toString().trim();
        } else {
            return "";
        }
    }

    /**
     * A logged-out user gets the login dialog, tagged for this question flow and carrying the
     * extra JSON from the arguments, and the submission resumes in onLoginStatusChange. A
     * logged-in user has the draft saved, the sending dialog shown and the question submitted
     * under the current id.
     */
    private void submitOrLogin() {
        if (!SpipeData.getInstance().isLoggedIn()) {
            waitingForLogin = true;
            AccountService accountService = ServiceManager.getService(AccountService.class);
            Bundle bundle = DialogBundles.create("title_post", "ask_question");
            bundle.putString("gd_ext_json", gdExtJson);
            accountService.showLogin(getActivity(), bundle);
        } else {
            getPresenter().saveDraft();
            showSendingDialog();
            getPresenter().submitQuestion(questionId);
        }
    }

    /**
     * In the title step the button is always visible but only gets the active color selector when
     * the presenter reports a valid title; in the content step it is hidden. Either way the count
     * badge is refreshed.
     */
    private void updateDescriptionButton() {
        // 更新描述按钮的显示状态
        boolean responseValid = getPresenter().isTitleValid();
        if (step == Step.STEP_WRITE_TITLE) {
            addDescriptionButton.setVisibility(View.VISIBLE);
            if (responseValid) {
                addDescriptionButton.setTextColor(getResources().getColorStateList(R.color.c9_selector));
            } else {
                addDescriptionButton.setTextColor(getResources().getColor(R.color.c11));
            }
        } else if (step == Step.STEP_WRITE_CONTENT){
            addDescriptionButton.setVisibility(View.GONE);
        }
        updateCountView();
    }

    /**
     * Publishing is enabled only when the presenter accepts both title and content; the check on
     * the activity type guards the cast.
     */
    private void updateSubmitState() {
        boolean submitEnabled = getPresenter().isTitleValid() && getPresenter().isContentValid();
        if (getActivity() instanceof TiWenActivity) {
            ((TiWenActivity) getActivity()).setPublishEnabled(submitEnabled);
        }
    }

    /**
     * The badge shows only the overflow of the focused field, as a negative number. Example: max
     * 40 and length 45 shows "-5", while 40 or less hides it. If neither field has focus, the
     * badge is left as it is.
     */
    private void updateCountView() {
        int maxQuestionLength = getPresenter().getMaxTitleLength();
        int maxContentLength = getPresenter().getMaxContentLength();
        if (titleEditText.hasFocus()) {
            int curLength = getPresenter().getTitleLength();
            if (curLength > maxQuestionLength) {
                textCountView.setText(String.valueOf(maxQuestionLength - curLength));
                textCountView.setVisibility(View.VISIBLE);
            } else {
                textCountView.setVisibility(View.GONE);
            }
        } else if (writeContentEditText.hasFocus()) {
            int curLength = getPresenter().getContentLength();
            if (curLength > maxContentLength) {
                textCountView.setText(String.valueOf(maxContentLength - curLength));
                textCountView.setVisibility(View.VISIBLE);
            } else {
                textCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the trimmed title, the current question id and the activity's API parameters; the
     * answer arrives in titleCheckCallback.
     */
    private void checkDuplicateAndSubmit() {
        getPresenter().checkQuestionTitle(getTitleText(), questionId, activity.getApiParam() , titleCheckCallback);
    }

    /**
     * The negative button continues: it saves and logs with the last flag set to true, then goes
     * through submitOrLogin. The positive button opens the similar question's list schema.
     */
    private void showDuplicateDialog(final Question duplicateQuestion) {
        AlertDialog.Builder builder = AccountCallbackProxy.getInstance().createDialogBuilder(activity);
        builder.setTitle(R.string.dialog_question_title);
        builder.setMessage(R.string.has_duplicate_question_hint);
        builder.setNegativeButton(R.string.dialog_question_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 继续提交
                getPresenter().saveDraft();

                // The dialog is already gone, so a missing draft just ends the flow without
                // submitting.
                if (draft == null) { return; }
                List<String> imageUrls = getPresenter().getImageUrls();
                TiWenLogger.logSubmit(/*content*/ draft.mContent == null ? 0 : draft.mContent.length(),
                        /*title*/ draft.mTitle == null ? 0 : draft.mTitle.length(), imageUrls.size(),
                        questionId, !TextUtils.isEmpty(draft.mQid) ? 1 : 0, 1, true);
                submitOrLogin();
            }
        });
        builder.setPositiveButton(R.string.dialog_question_detail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 查看重复问题
                if (duplicateQuestion == null) {
                    return;
                }
                String url = AppLinkRouterActivity.tryConvertScheme(duplicateQuestion.question_list_schema);
                AppDownloadUtils.openAdsApp(activity, url);
            }
        });
        duplicateDialog = builder.create();
        duplicateDialog.show();
    }

    /**
     * Shown only while the activity is alive and the view is valid; the same dialog object is
     * reused across submissions.
     */
    private void showSendingDialog() {
        if (activity == null || !isViewValid() || activity.isFinishing()) {
            return;
        }

        if (sendingDialog == null) {
            sendingDialog = new SSProgressDialog();
        }
        sendingDialog.show(activity);
        sendingDialog.setMessage(R.string.answer_editor_sending_pic);

        if (sendingDialog.getProgressDialog() != null) {
            // Any dismissal cancels the presenter's pending uploads, including a dismissal after a
            // success or an error.
            sendingDialog.getProgressDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 取消所有未完成的任务.
                    getPresenter().cancelUploads();
                }
            });
        }
        // The keyboard is hidden using the description field's window token.
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(writeContentEditText.getWindowToken(), 0);
        }
        // The close button appears only when there are image URLs; it cancels the uploads and
        // closes the dialog.
        if (CollectionUtils.isEmpty(getPresenter().getImageUrls())) {
            sendingDialog.setCloseBtnVisibility(View.GONE);
        } else {
            sendingDialog.setCloseBtnVisibility(View.VISIBLE);
            sendingDialog.setCloseBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().cancelUploads();
                    dismissSendingDialog();
                }
            });
        }
    }

    /**
     * Skipped when the view is no longer valid, so late callbacks do not touch a dialog whose
     * window may be gone.
     */
    private void dismissSendingDialog() {
        if (sendingDialog == null || !isViewValid()) {
            return;
        }
        sendingDialog.dismiss();
    }

    /**
     * Order matters: the step and the image adapter are set first, then the views are filled and
     * the listeners bound. The animated path runs the setup and binding again when the animation
     * ends or is cancelled.
     */
    private void switchToContentStep(boolean fromInvite) {
        enterContentStep(fromInvite);
        setupContentViews();
        bindContentListeners();
        if (!fromInvite) {
            animateContentIn();
        }
    }

    /**
     * Images saved in the draft are restored into the presenter before the grid adapter is given
     * the presenter's list.
     */
    private void enterContentStep(boolean fromInvite) {
        step = Step.STEP_WRITE_CONTENT;
        imageAdapter.setItemClickListener(imageDeleteListener);

        if (draft.mLargeImages != null && draft.mLargeImages.size() > 0) {
            getPresenter().setImages(draft.mLargeImages);
        }

        if (!fromInvite) {
            getPresenter().saveDraft();
        }

        imageAdapter.setList(getPresenter().getImages());
        imageGridView.setAdapter(imageAdapter);
        // Title is null only when neither the arguments nor the draft supplied one; then the
        // current field text is used.
        if (title == null) {
            title = getTitleText();
        }
    }

    /**
     * Moves the screen into description mode and is also re-run after the slide-in animation.
     */
    private void setupContentViews() {
        deleteIcon.setVisibility(View.GONE);
        showDeleteIcon = false;
        deleteIcon.setImageResource(R.drawable.deleteicon_search_nav);

        // A stored title refills an empty title field; otherwise the field's current text becomes
        // the stored title.
        if (!TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(getTitleText())) {
                titleEditText.setText(title);
            } else {
                title = getTitleText();
            }
        }

        // Associations are cleared and the list hidden, since only the title step shows them.
        associateList.clear();
        associateAdapter.setItems(associateList);

        UIUtils.setViewVisibility(associateRecyclerView, View.GONE);
        UIUtils.setViewVisibility(writeContentContainer, View.VISIBLE);

        String awndContentPlaceHolder = wdSettingHelper.getPostQuestionContentPlaceholder();
        writeContentEditText.setHint(awndContentPlaceHolder);
        writeContentEditText.requestFocus();
        // Draft content is restored with the cursor at its end.
        if (!StringUtils.isEmpty(draft.mContent)) {
            writeContentEditText.setText(draft.mContent);
            writeContentEditText.setSelection(draft.mContent.length());
        }

        // Both lengths are recounted before the button, the badge and the publish state are
        // refreshed.
        getPresenter().updateTitleLength();
        getPresenter().updateContentLength();
        updateDescriptionButton();
        updateSubmitState();

        // Makes the scroll area fill the parent above the toolbar, so the toolbar stays visible
        // under the growing content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.tool_bar_layout);
        scrollLayout.setLayoutParams(params);
        activity.showInputMethodDelayed(writeContentEditText, 100);
    }

    /**
     * Attaches the content-step touch, click, text and focus listeners; it is called from
     * switchToContentStep and again from the animation listener.
     */
    private void bindContentListeners() {
        imageGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The grid consumes move events, so a drag over the images does not scroll the
                // grid itself; returning false for other events keeps item clicks working.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        // Measures each gesture's speed and hides the keyboard after a fast fling; returning false
        // leaves scrolling to the ScrollView.
        scrollLayout.setOnTouchListener(new View.OnTouchListener() {
            VelocityTracker velocityTracker;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Velocity is in pixels per second. Example: a release at 250 px/s on
                        // either axis is over 200 and hides the keyboard, while 150 px/s on both
                        // axes does not.
                        velocityTracker.computeCurrentVelocity(1000);
                        int xVelocity = (int) velocityTracker.getXVelocity();
                        int yVelocity = (int) velocityTracker.getYVelocity();

                        if (Math.abs(xVelocity) > 200 || Math.abs(yVelocity) > 200) {
                            // 如果速度足够快，关闭键盘
                            KeyboardUtils.hideKeyboard(getContext());
                        }
                        // The tracker is recycled at the end of each gesture and obtained again on
                        // the next event.
                        velocityTracker.recycle();
                        velocityTracker = null;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                }
                return false;
            }
        });

        imageGridView.setOnItemClickListener(listener);
        writeContentEditText.addTextChangedListener(contentTextWatcher);

        writeContentEditText.setOnFocusChangeListener(contentFocusListener);
    }

    /**
     * Over 400 ms the container fades in while its top margin eases from the layout margin plus 10
     * dp down to the layout margin. Example: margin 0 at 3x density starts at 30 px; at animated
     * value 0.5 it is 15 px with alpha 0.5.
     */
    private void animateContentIn() {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) writeContentContainer.getLayoutParams();
        final int paddingY = params.topMargin;

        final ValueAnimator animator =ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(400);
        animator.setInterpolator(new CubicBezierInterpolator(0.14f, 1.0f, 0.34f, 1.0f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // topMargin 从 10dp 过渡到 0，同时淡入
                params.topMargin = (int) (paddingY
                        + UIUtils.dip2Px(getContext(), 10.0f) * (1.0f - (Float) animator.getAnimatedValue()));
                writeContentContainer.setLayoutParams(params);
                writeContentContainer.setAlpha((Float) animator.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancel and end restore the exact margin and full opacity before re-running the
                // view setup and listener binding.
                params.topMargin = paddingY;
                writeContentContainer.setLayoutParams(params);
                writeContentContainer.setAlpha(1);
                setupContentViews();
                bindContentListeners();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                params.topMargin = paddingY;
                writeContentContainer.setLayoutParams(params);
                writeContentContainer.setAlpha(1);
                setupContentViews();
                bindContentListeners();
            }
        });
        animator.start();
    }

    /**
     * Removing the last grid cell just reloads the adapter. Otherwise the removed cell is hidden
     * and every later cell slides left by one cell width plus the horizontal spacing. Example: a
     * 100 px cell with 8 px spacing slides 108 px over 200 ms.
     */
    private void removeImageAt(int position) {
        if (position == imageGridView.getCount() - 1) {
            imageAdapter.setList(getPresenter().getImages());
            return;
        }
        final int index = position;
        final int count = imageGridView.getCount();
        final View removedView = imageGridView.getChildAt(position);
        removedView.setAlpha(0.0f);

        int hspace;
        // The grid spacing getter needs API 16, so older devices use a fixed 8 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hspace = imageGridView.getHorizontalSpacing();
        } else {
            hspace = (int) (UIUtils.dip2Px(getContext(), 8));
        }

        final ValueAnimator animator =ValueAnimator.ofFloat(0.0f, removedView.getWidth() + hspace);
        animator.setDuration(200);
        animator.setInterpolator(new CubicBezierInterpolator(0.32f, 0.94f, 0.6f, 1.0f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (int j = index + 1; j < count; j++) {
                    imageGridView.getChildAt(j).setTranslationX(-(Float) animator.getAnimatedValue());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                removedView.setAlpha(1.0f);
                for (int j = index + 1; j < count; j++) {
                    imageGridView.getChildAt(j).setTranslationX(0);
                }
                // The adapter is refreshed from the presenter only after the slide, and
                // translations are reset first so the reloaded cells sit in place.
                imageAdapter.setList(getPresenter().getImages());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removedView.setAlpha(1.0f);
                for (int j = index + 1; j < count; j++) {
                    imageGridView.getChildAt(j).setTranslationX(0);
                }
                imageAdapter.setList(getPresenter().getImages());
            }
        });
        animator.start();

    }

    private ArrayList<String> toLocalPaths(List<Image> images) {
        // Transform Images to local paths, or urls for remote images.
        ArrayList<String> files = new ArrayList<String>();
        // Order is kept, so an index into this list matches the grid position passed to the
        // preview.
        for (Image image : images) {
            if (image.isLocal()) {
                files.add(image.local_uri);
            } else {
                files.add(image.url);
            }
        }
        return files;
    }

    /**
     * Opens the chooser under request code 256, passing 3 minus the current image count. Example:
     * one image passes 2, and the current paths are sent along as the existing selection.
     */
    private void pickImages() {
        TiWenLogger.logStep("add_pics");
        ArrayList<String> files = toLocalPaths(getPresenter().getImages());
        MediaNavigator.openChooser(this, 3 - files.size(), "wenda", files, 256);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chooser results replace the adapter's contents with the presenter's list after the new
        // local paths are added; an empty result leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 256) {
            ArrayList<String> files = data.getStringArrayListExtra("extra_images");
            if (!CollectionUtils.isEmpty(files)) {
                imageAdapter.clear();
                getPresenter().addLocalImages(files);
                imageAdapter.setList(getPresenter().getImages());
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 512) {
            // Preview results pass the returned paths to keepImages, then the grid is reloaded; a
            // null list is ignored.
            ArrayList<String> files = data.getStringArrayListExtra("extra_images");
            if (files != null) {
                getPresenter().keepImages(files);
                imageAdapter.setList(getPresenter().getImages());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bus event delivered while this fragment is registered between onCreate and onDestroy. It
     * resumes a submission only when the user is now logged in, the view is valid and a login was
     * awaited; the flag is cleared first so a repeated event does not submit twice.
     */
    @Subscriber
    private void onLoginStatusChange(@NotNullable LoginStatusEvent event) {
        if (SpipeData.getInstance().isLoggedIn() && isViewValid()) {
            if (waitingForLogin) {
                waitingForLogin = false;
                getPresenter().saveDraft();
                showSendingDialog();
                getPresenter().submitQuestion(questionId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy.
        BusProvider.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the title step brings the keyboard back, unless the related-question list
        // is showing results the user may be reading.
        if (step == Step.STEP_WRITE_TITLE) {
            if (associateRecyclerView == null || associateRecyclerView.getVisibility() == View.GONE
                    || associateAdapter == null || associateAdapter.getItemCount() == 0) {
                titleEditText.requestFocus();
                activity.showInputMethodDelayed(titleEditText, 100);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A duplicate dialog still open when the view is destroyed is dismissed here.
        if (duplicateDialog != null) {
            duplicateDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
    }
}
