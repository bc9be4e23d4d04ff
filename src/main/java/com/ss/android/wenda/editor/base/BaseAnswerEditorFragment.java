/*
 * Hosts an answer editor that runs either as a WebView page driven through ZSSEditor JavaScript or
 * as a plain EditText fallback, chosen once in initData. Reads from the web editor are
 * asynchronous: each fetch method stores a StringCallback in callbacks under the JS function name,
 * evaluates that function, and handleCallback later hands the JS reply back to the stored callback
 * on the UI thread. A WeakHandler message 1, first armed by onEditorReady or setupNativeEditor,
 * saves a draft every 60 seconds through submitAnswer and re-arms itself once the HTML arrives.
 * The presenter does image compression, uploads and publishing, and reports back through the
 * EditorView methods such as showHint, showResult, onAnswerResponse and onError.
 */
package com.ss.android.wenda.editor.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.bytedance.common.util.HoneyCombV11Compat;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.utils.commonutils.FileUtils2;
import com.ss.android.answer.editor.R;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.app.WebViewTweaker;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.editor.EditorWebView;
import com.ss.android.editor.JsBridgeCallback;
import com.ss.android.editor.JsCallbackReceiver;
import com.ss.android.editor.util.EditorWebViewUtils;
import com.ss.android.wenda.base.CancellableTask;
import com.ss.android.wenda.draft.AnswerDraft;
import com.ss.android.wenda.editor.EditorBridge;
import com.ss.android.wenda.editor.EditorResourceManager;
import com.ss.android.wenda.editor.widget.ProgressDialogHelper;
import com.ss.android.wenda.editor.mode.WDAnswerRawResponse;
import com.ss.android.wenda.editor.presenter.AnswerEditorPresenter;
import com.ss.android.wenda.editor.util.EditorKeyboardUtils;
import com.ss.android.wenda.editor.view.EditorView;
import com.ss.android.wenda.api.page.ParamsMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * P is the presenter type; subclasses must supply isEditMode, getHint, isNativeEditorEnabled and
 * the two upload error handlers.
 */
public abstract class BaseAnswerEditorFragment<P extends AnswerEditorPresenter> extends AbsFragment2<P>
        implements WeakHandler.IHandler, EditorWebView.EditorListener, JsBridgeCallback, EditorView{
    private static final String TAG = "BaseAnswerEditorFragment";

    /**
     * Image ids returned by fetchImages as one string joined by "|"; getImageList splits it, and
     * an empty value gives a null list.
     */
    protected String imageIds = "";
    /**
     * Question id from the fragment arguments; showResult ignores any response whose qid differs
     * from this one.
     */
    protected String qid = "";

    /**
     * Weak handler with this fragment as its IHandler; it carries the periodic save message 1 and
     * the delayed focus and refresh runnables, and onDestroy removes message 1.
     */
    protected final WeakHandler handler = new WeakHandler(this);
    /**
     * Pending JS replies keyed by function name: at most one callback per name, so a second fetch
     * before the reply replaces the first, and handleCallback sets the entry to null once used.
     */
    protected final HashMap<String, StringCallback> callbacks = new HashMap<>(5);

    /**
     * Set in onEditorReady; until then layout changes do not refresh the JS viewport and
     * handleExit finishes without reading the content.
     */
    protected boolean isEditorReady = false;

    protected EditorBridge editorBridge;
    protected Context context;
    protected EditorWebView editorWebView;
    protected EditText editorTextView;

    /**
     * Read by setupEditor, so initData must set it before the views are built; true means every
     * fetch reads editorTextView and never touches the WebView.
     */
    protected boolean useNativeEditor = false;

    protected ProgressDialogHelper sendingDialog;
    /**
     * Created lazily in showLoading; showHint dismisses it without a null check, so it expects
     * showLoading to have run first.
     */
    protected ProgressDialogHelper loadingDialog;
    // 上传是否出错
    protected boolean hasError;

    /**
     * Last text or HTML taken from the editor or the server; written by fetchHtml and
     * fetchEditorText in native mode, by handleExit, showResult and onAnswerResponse.
     */
    protected String content = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        Bundle args = getArguments();
        if (args != null) {
            qid = args.getString("qid");
        }
        // finish() only schedules the activity's end, so the rest of the fragment lifecycle still
        // runs after this with an empty qid.
        if (StringUtils.isEmpty(qid)){
            getActivity().finish();
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.answer_editor_fragment_base;
    }

    @Override
    protected void initData() {
        // The native editor is used when the subclass enables it, or whenever the presenter
        // reports that the web editor is not loaded, which overrides the subclass flag.
        useNativeEditor = isNativeEditorEnabled();
        if (!getPresenter().checkEditorLoaded()){
            useNativeEditor = true;
        }
    }

    @Override
    protected void initViews(View parent, Bundle savedInstanceState) {
        setupEditor(parent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores text saved by onSaveInstanceState under "input_text"; only the native editor
        // keeps state this way, and an empty saved string is not applied.
        if (savedInstanceState != null && useNativeEditor && editorTextView != null) {
            String text = savedInstanceState.getString("input_text");
            if (!TextUtils.isEmpty(text)) {
                editorTextView.setText(text);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        HoneyCombV11Compat.resumeWebView(editorWebView);
    }

    /**
     * The presenter turns a toolbar type and modifier into a JS command; posting it to the WebView
     * queue runs it on the UI thread, and ExecJsRunnable checks the WebView again at run time.
     * onAnswerResponse uses type 8 with the answer HTML as modifier.
     */
    public final void onItemSelected(final int type, final String modifier) {
        if (editorWebView == null) {
            return;
        }

        String js = getPresenter().getEditorCommand(type, modifier);
        Runnable runnable = new ExecJsRunnable(js);
        editorWebView.post(runnable);
    }

    protected void setupEditor(View parent){
        if (useNativeEditor){
            setupNativeEditor(parent);
        }else {
            setupWebEditor(parent);
        }
    }

    /**
     * Steps run in order: client and listeners, the editor listener, the EditorBridge that handles
     * JS messages, and only then loadEditorHtml, which also registers the JS interface before the
     * page loads.
     */
    protected void setupWebEditor(View parent){
        editorWebView = (EditorWebView) parent.findViewById(R.id.editor_webview);

        editorWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URL loading is left to the shouldOverrideUrl hook, whose default false lets the
                // WebView load the URL itself.
                return BaseAnswerEditorFragment.this.shouldOverrideUrl(view, url);
            }
        });

        editorWebView.setBackgroundColor(getResources().getColor(R.color.ssxinmian4));
        // After each layout change, and only once the editor is ready, the page is asked to
        // recompute its visible viewport; posting defers this until the layout pass has finished.
        editorWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                editorWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isEditorReady) {
                            editorWebView.evaluateJavascript("ZSSEditor.refreshVisibleViewportSize();");
                        }
                    }
                });
            }
        });
        editorWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Returning false leaves every touch to the WebView's own handling.
                return false;
            }
        });
        editorWebView.setEditorListener(this);
        editorBridge = new EditorBridge(this, editorWebView);
        loadEditorHtml();
    }

    protected void setupNativeEditor(View parent){
        editorTextView = (EditText) parent.findViewById(R.id.editor_textview);
        editorTextView.setHint(getHint());
        // Only afterTextChanged is forwarded, to the onEditorTextChanged hook; the other two
        // callbacks are left empty.
        editorTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onEditorTextChanged(s);
            }
        });
        // setFilters replaces any filters already set, including a maxLength from the layout, so
        // input length becomes effectively unlimited.
        editorTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});
        // A new answer saves a draft with saveDraftOnError false; in edit mode the existing answer
        // is requested from the presenter instead.
        if (!isEditMode()){
            getPresenter().saveDraft(false);
        }else {
            restoreDraft();
        }
        // The native editor never receives onEditorReady, so the 60 second save timer is started
        // here.
        scheduleTimeout();
    }


    protected boolean isOfflineEditorEnabled(){
        // The downloaded editor is used only when the resource manager reports newer JS than the
        // bundled copy.
        return EditorResourceManager.getInstance().hasNewerJs();
    }

    protected void restoreDraft(){
        if (!isEditMode()){
            return;
        }
        getPresenter().fetchRawAnswer();
    }

    /**
     * 聚焦输入框
     */
    protected void focusEditor() {
        if (useNativeEditor) {
            if (editorTextView != null) {
                editorTextView.setFocusable(true);
                editorTextView.requestFocus();
            }
        } else {
            if (editorWebView != null) {
                editorWebView.setFocusable(true);
                editorWebView.requestFocus();
            }
        }
    }

    protected void requestFocusDelayed(final View view) {
        if (view == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || getActivity() == null) {
                    return;
                }
                view.requestFocusFromTouch();
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || getActivity() == null) {
                    return;
                }
                EditorKeyboardUtils.showKeyboard(getActivity());
            }
        }, 300);
    }

    protected void loadEditorHtml(){

        // Without an attached activity the asset read and resources are unavailable, so nothing is
        // loaded.
        if (!isAdded()) {
            return;
        }

        String editorRootPath = EditorResourceManager.getInstance().getJsPath();
        String baseUrl = null;
        String htmlString = null;
        if (isOfflineEditorEnabled() && !StringUtils.isEmpty(editorRootPath)) {
            baseUrl = "file://" + editorRootPath + File.separator + "editor/";
            String htmlPath = editorRootPath + "/editor/editor.html";
            try {
                htmlString = FileUtils2.readFileTextFromPath(htmlPath);
            } catch (FileNotFoundException e) {
                Logger.d(TAG, e.toString());
            }
        }

        // Falls back to the bundled asset when no path is set or the file could not be read, which
        // includes the FileNotFoundException case that leaves htmlString null.
        if (StringUtils.isEmpty(editorRootPath) || StringUtils.isEmpty(htmlString)) {
            baseUrl = "file:///android_asset/editor/";
            htmlString = EditorWebViewUtils.getHtmlFromFile(getActivity(), "editor/editor.html");
        }

        // The page calls native code through this name; onDestroyView removes the same name.
        editorWebView.addJavascriptInterface(new JsCallbackReceiver(this), "nativeCallbackHandler");

        // In night mode the attribute is inserted right after the five characters of "<body", so
        // "<body id=a>" becomes "<body class="night"  id=a>".
        if (!StringUtils.isEmpty(htmlString)) {
            StringBuilder stringBuilder = new StringBuilder(htmlString);
            int index = htmlString.indexOf("<body");
            String className = isNightMode() ? " class=\"night\" " : "";
            if (!StringUtils.isEmpty(className)) {
                htmlString = stringBuilder.insert(index + "<body".length(), className).toString();
            }
        }

        // A subclass in native editor mode with a non-empty URL gets that URL loaded instead;
        // otherwise the HTML is loaded with the chosen base URL.
        if (isNativeEditorMode() && !StringUtils.isEmpty(getEditorUrl())) {
            editorWebView.loadUrl(getEditorUrl());
        } else {
            editorWebView.loadDataWithBaseURL(baseUrl, htmlString, "text/html", "utf-8", "");
        }

        // Web content debugging is turned on only when debug logging is on.
        if (Logger.debug()) {
            enableWebDebugging(true);
        }

    }


    @SuppressLint("NewApi")
    protected final void enableWebDebugging(boolean enable) {
        // WebView.setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), so older
        // devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Logger.d(TAG, "Enabling web debugging");
            WebView.setWebContentsDebuggingEnabled(enable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent returns before super.onActivityResult, so the superclass never sees that
        // result.
        if (data == null){
            return;
        }

        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                // Request 1 is the image picker: only the first returned path is used and it must
                // be present in the list; a non-empty path goes to the presenter for compression,
                // an empty one shows a failure toast.
                case 1:
                    List<String> images = data.getStringArrayListExtra("extra_images");
                    String localImagePath = images.get(0);
                    if (StringUtils.isEmpty(localImagePath)) {
                        ToastUtils.showToast(getActivity(), R.string.answer_editor_image_insert_fail,
                                R.drawable.close_popup_textpage);
                    } else {
                        // 压缩
                        getPresenter().compressImage(localImagePath);
                    }
                    break;
                // Request 4 returns a topic or mention choice; a non-empty name is inserted as
                // type 1 when valid and -1 otherwise, without a new line.
                case 4:
                    String topicId = data.getStringExtra("id");
                    String topicName = data.getStringExtra("name");
                    String schema = data.getStringExtra("schema");
                    boolean isValid = data.getBooleanExtra("is_valid", false);
                    boolean isTopic = data.getBooleanExtra("isTopic",false);
                    if (!StringUtils.isEmpty(topicName)) {
                        setFieldContent(isValid ? 1 : -1,
                                topicId, topicName, false);
                    }

                    // For the web editor the keyboard is shown at 100 ms and the page told the
                    // keyboard is up at 300 ms, so the JS learns of it after the keyboard has
                    // begun to open.
                    if (isAdded() && !isNativeEditorEnabled() && editorWebView != null) {
                        editorWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EditorKeyboardUtils.showKeyboard(getContext(), editorWebView);
                            }
                        }, 100);

                        editorWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                editorWebView.evaluateJavascript("ZSSEditor.keyboardPopUp();");
                            }
                        }, 300);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inserts a typed entry (id and text) into the content field through JS, posted to the WebView
     * thread and skipped when the fragment is detached.
     */
    public void setFieldContent(final int type, final String id, final String content,
                                final boolean newLine) {
        if (editorWebView != null && isAdded()) {
            // 转义后放入JS单引号字符串
            final String safeId = id == null ? null : id.replace("\\", "\\\\").replace("'", "\\'");
            final String safeContent = content == null ? null : content.replace("\\", "\\\\").replace("'", "\\'");
            editorWebView.post(new Runnable() {
                @Override
                public void run() {
                    editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').setAt("
                            + type + ", '" + safeId + "', '" + safeContent + "',"
                            + (newLine ? 1 : 0) +");");
                }
            });
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The text is stored only for the native editor; the web editor's content is not kept
        // across recreation here.
        if (outState != null && useNativeEditor && editorTextView != null) {
            outState.putString("input_text", editorTextView.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from onBackspace; the JS decides whether an image next to the cursor should be
     * removed.
     */
    public void deleteImageOnBackspace() {
        if (editorWebView == null) {
            return;
        }
        editorWebView.post(new Runnable() {
            @Override
            public void run() {
                editorWebView.evaluateJavascript("ZSSEditor.deleteImageWhenPressDownBackspaceIfNecessary();");
            }
        });
    }

    public final void insertImage(final String path){
        if (editorWebView == null) {
            return;
        }
        editorWebView.post(new Runnable() {
            @Override
            public void run() {
                // The image id is the current time in milliseconds, taken when the runnable runs
                // rather than when insertImage is called.
                String imageId = String.valueOf(System.currentTimeMillis());
                editorWebView.evaluateJavascript("ZSSEditor.insertImage('" + path + "', '"
                        + imageId + "', 1);");
            }
        });
    }

    /**
     * Detached gives "" at once; in native mode the method returns without ever invoking the
     * callback, so callers must not wait for it then.
     */
    public final void fetchEnabledStyles(StringCallback callback){
        if (!isAdded()){
            callback.onResult("");
            return;
        }
        if (useNativeEditor){
            return;
        }
        callbacks.put("getEnabledStylesForCallback",callback);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (editorWebView != null){
                    editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').getEnabledStylesForCallback();");
                }
            }
        });
    }

    /**
     * Despite its name it only posts the runnable to the WebView queue; it does not check
     * isEditorReady, and it drops the runnable in native mode.
     */
    public final void runOnEditorReady(Runnable runnable) {
        if (editorWebView == null || runnable == null) {
            return;
        }
        editorWebView.post(runnable);
    }

    /**
     * Native mode answers synchronously with the EditText text and updates content; web mode
     * answers later through handleCallback on the UI thread; detached answers "".
     */
    public final void fetchHtml(final StringCallback callback){
        if (!isAdded()){
            callback.onResult("");
            return;
        }
        if (useNativeEditor){
            content = editorTextView.getText().toString();
            callback.onResult(content);
            return;
        }
        callbacks.put("getHTMLForCallback", callback);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').getHTMLForCallback();");
            }
        });
    }

    /**
     * Same flow as fetchHtml but asks the page for plain text; fetchEditorContent and showResult
     * use it.
     */
    public final void fetchEditorText(final StringCallback callback){
        if (!isAdded()){
            callback.onResult("");
            return;
        }
        if (useNativeEditor){
            content = editorTextView.getText().toString();
            callback.onResult(content);
            return;
        }
        callbacks.put("getEditorTextForCallback", callback);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').getEditorTextForCallback();");
            }
        });
    }

    /**
     * Detached or native mode answers null immediately, since only the web editor tracks inserted
     * images.
     */
    public final void fetchImages(final StringCallback callback){
        if (!isAdded() || useNativeEditor){
            callback.onResult(null);
            return;
        }
        callbacks.put("getImagesForCallback", callback);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').getImagesForCallback();");
            }
        });
    }

    /**
     * "12|34" gives [12, 34]; the bar is escaped because split takes a regex in which a bare |
     * means alternation.
     */
    protected List<String> getImageList() {
        List<String> imageList = null;
        if (!StringUtils.isEmpty(imageIds)) {
            imageList = new ArrayList<>();
            imageList.addAll(Arrays.asList(imageIds.split("\\|")));
        }
        return imageList;
    }

    /**
     * Detached or native mode answers "0" immediately without asking the page.
     */
    public final void fetchImageCount(final StringCallback callback){
        if (!isAdded() || useNativeEditor){
            callback.onResult("0");
            return;
        }
        callbacks.put("getImageCountForCallback", callback);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').getImageCountForCallback();");
            }
        });
    }

    /**
     * Answers "0" or "1" as a string; in native mode "1" means the EditText is not empty.
     */
    protected final void fetchEditorStatus(final StringCallback callback){
        if (!isAdded()){
            callback.onResult("0");
            return;
        }
        if (useNativeEditor){
            if (StringUtils.isEmpty(editorTextView.getText().toString())){
                callback.onResult(String.valueOf(0));
            }else{
                callback.onResult(String.valueOf(1));
            }
            return;
        }

        callbacks.put("getEditorStatusForCallback",callback);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "getEditorStatus start time " + System.currentTimeMillis());
                editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').getEditorStatusForCallback();");
            }
        });
    }

    /**
     * 60秒计时，在编辑模式不执行
     */
    protected void scheduleTimeout() {
        if (isEditMode()){
            return;
        }
        Message msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 1000 * 60);
    }

    /**
     * Reuses one dialog helper and hides the keyboard of whichever editor is active before
     * sending.
     */
    protected void showSendingDialog(){
        if (sendingDialog == null){
            sendingDialog = new ProgressDialogHelper();
        }
        sendingDialog.showDialog(getActivity());
        sendingDialog.setMessage(R.string.answer_editor_sending_pic);

        View view;
        if (useNativeEditor){
            view = editorTextView;
        }else{
            view = editorWebView;
        }
        if (context != null && view != null && isAdded()) {
            EditorKeyboardUtils.hideKeyboard(context, view.getWindowToken());
        }

        // When the presenter's check fails the close button is hidden; otherwise closing cancels
        // pending requests, dismisses the dialog and runs onAfterSubmit.
        if (!getPresenter().checkImagesUploaded(getImageList())) {
            sendingDialog.setCloseButtonVisibility(View.GONE);
        } else {
            sendingDialog.setCloseButtonVisibility(View.VISIBLE);
            sendingDialog.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPresenter().cancelPendingRequests();
                    dismissSendingDialog();
                    onAfterSubmit();
                }
            });
        }
    }

    protected void dismissSendingDialog(){
        // Dismissing is skipped while finishing, as the dialog's window goes away with the
        // activity.
        if (sendingDialog != null && !isFinishing()){
            sendingDialog.dismissDialog();
        }
    }
    /**
     * Empty HTML skips submitting, but the timer is re-armed either way, so saving continues until
     * onDestroy removes message 1.
     */
    public final void saveDraftPeriodically(){
        fetchHtml(new StringCallback() {
            @Override
            public void onResult(String html) {
                content = html;
                if(!StringUtils.isEmpty(content)) {
                    submitAnswer(content, null, false);
                }
                scheduleTimeout();
            }
        });
    }

    /**
     * Exit flow: a web editor that is not ready finishes at once; otherwise the HTML is read, edit
     * mode just finishes, empty content is submitted with shouldSaveOnExit and finishes, and
     * non-empty content asks for confirmation first.
     */
    public void handleExit(){
        // 编辑器未就绪，直接finish
        if (!useNativeEditor) {
            if (!isEditorReady) {
                getActivity().finish();
                return;
            }
        }
        fetchHtml(new StringCallback() {
            @Override
            public void onResult(String html) {
                // The HTML may arrive after the activity has ended, so nothing further runs then.
                if (getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                // 编辑模式
                if (isEditMode()) {
                    EditorKeyboardUtils.hideKeyboard(context);
                    getActivity().finish();
                    return;
                }

                // html为空，退出编辑界面
                content = html;
                if (StringUtils.isEmpty(content)) {
                    getPresenter().unregisterListener();

                    // With shouldSaveOnExit true, submitAnswer loads the stored draft for empty
                    // content instead of publishing.
                    final boolean saveDraftOnError = shouldSaveOnExit();
                    submitAnswer(content, null, saveDraftOnError);

                    View view;
                    if (useNativeEditor){
                        view = editorTextView;
                    }else{
                        view = editorWebView;
                    }
                    if (context != null && view != null && isAdded()) {
                        EditorKeyboardUtils.hideKeyboard(context, view.getWindowToken());
                    }
                    getActivity().finish();
                    return;
                }

                // Only the positive button submits and leaves; the negative button just closes the
                // dialog and keeps the editor open.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.answer_editor_confirm_content);
                builder.setPositiveButton(R.string.answer_editor_confirm_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        onBeforeSubmit();
                        getPresenter().unregisterListener();

                        // Image ids are read only after confirmation; in native mode fetchImages
                        // answers null at once, so imageIds becomes null.
                        fetchImages(new StringCallback() {
                            @Override
                            public void onResult(String obj) {
                                imageIds = obj;
                                boolean saveDraftOnError = shouldSaveOnExit();
                                submitAnswer(content, getImageList(), saveDraftOnError);

                                // The application context is used because the activity finishes
                                // right after this toast.
                                ToastUtils.showToast(AbsApplication.getInst(), R.string.answer_editor_quit_hint);

                                View view;
                                if (useNativeEditor){
                                    view = editorTextView;
                                }else{
                                    view = editorWebView;
                                }
                                if (context != null && view != null && isAdded()) {
                                    EditorKeyboardUtils.hideKeyboard(context, view.getWindowToken());
                                }
                                getActivity().finish();
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.answer_editor_confirm_cancel, null);
                builder.show();
            }
        });

    }


    @Override
    public void onEditorReady() {
        // The flag is set before the null check so handleExit reads content even if the WebView
        // has gone.
        isEditorReady = true;
        // webView已经销毁，不执行下面操作
        if (editorWebView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 设置日间模式
                int evaluateInt = isNightMode() ? 1 : 0;
                // The page takes a day flag, so XOR with 1 flips night mode: night gives 0, day
                // gives 1.
                editorWebView.evaluateJavascript("ZSSEditor.setDayMode(" + (evaluateInt ^ 1) + ")");
                // 可编辑
                editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').enableEditing();");
                // editorFeature配置, at艾特人, outLink外链
                editorWebView.evaluateJavascript("editorFeature={outLink:1,at:1}");

                // 编辑草稿
                if (!isEditMode()) {
                    // A new answer saves a draft, honouring shouldSaveOnExit; edit mode loads the
                    // existing answer instead.
                    final boolean saveDraftOnError = shouldSaveOnExit();
                    getPresenter().saveDraft(saveDraftOnError);
                    return;
                }
                // 编辑模式，回答内容
                restoreDraft();
            }
        });

        scheduleTimeout();

        // Focus and keyboard come up automatically only for a new answer.
        if (!isEditMode()) {
            requestFocusDelayed(useNativeEditor ? editorTextView : editorWebView);
        }
    }


    @Override
    public void onSelectionChanged(Map<String, String> params) {

    }

    @Override
    public void onStylesChanged(Map<String, Boolean> params) {

    }

    @Override
    public void onEditorStateChanged(Map<String, String> params) {
        // Every editor state change re-reads the plain text and hands it to onContentFetched.
        fetchEditorContent();
    }

    @Override
    public void onInputChanged(Map<String, String> params) {
    }

    public final void fetchEditorContent() {
        fetchEditorText(new StringCallback() {
            @Override
            public void onResult(String html) {
                // The text may arrive after the activity is gone, in which case the hook is not
                // called.
                if (isFinishing() || getActivity() == null) {
                    return;
                }
                onContentFetched(html);
            }
        });
    }

    @Override
    public final void handleCallback(Map<String, String> params) {
        String method = params.get("function");
        if (StringUtils.isEmpty(method)){
            return;
        }
        switch (method){
            case "getEnabledStylesForCallback":
            case "getHTMLForCallback":
            case "getImageCountForCallback":
            case "getImagesForCallback":
            // No fetch method here stores a callback for this name, so its lookup finds nothing
            // unless one is put in the map.
            case "getVideosForCallback":
            case "getEditorStatusForCallback":
            case "getEditorTextForCallback":
                String id = params.get("id");
                final String contents = params.get("contents");
                if (id.isEmpty() || !id.equals("zss_field_content")) {
                    break;
                }

                final StringCallback callback = callbacks.get(method);

                // The entry is cleared before dispatch, so a duplicate reply for the same method
                // finds null and is dropped.
                callbacks.put(method,null);

                if (callback != null){
                    // The callback is posted to the UI thread so it runs there whichever thread
                    // delivered the JS reply.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(contents);
                        }
                    });

                }

                break;
        }
    }

    @Override
    public final void onJsMessage(final Map<String, String> params){
        // Posting to the handler moves JS messages onto the UI thread before the EditorBridge
        // handles them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                editorBridge.handleMessage(params);
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what){
            case 1:
                saveDraftPeriodically();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The keyboard is hidden on every pause, before the WebView is paused.
        EditorKeyboardUtils.hideKeyboard(context);

        if (editorWebView != null) {
            HoneyCombV11Compat.pauseWebView(editorWebView);
            WebViewTweaker.tweakPauseIfFinishing(getActivity(), editorWebView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing message 1 stops the periodic save from firing against a destroyed fragment.
        handler.removeMessages(1);
        if (editorWebView != null) {
            WebViewTweaker.clearWebviewOnDestroy(editorWebView);
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (editorWebView != null) {
            // Matches the name added in loadEditorHtml, so the page can no longer call into this
            // fragment.
            editorWebView.removeJavascriptInterface("nativeCallbackHandler");
        }
    }

    @Override
    public void showResultWithCode(String ids, String postType, int error) {
        // Only error code -1 sets the flag; other codes leave it as it was.
        if (error == -1) {
            hasError = true;
        }
    }

    @Override
    public void setEnabledState(boolean submitting) {
        if (isFinishing()){
            return;
        }
        // Only the start of submitting matters: the close button is hidden and the message
        // switched to sending content.
        if (!submitting) {
            return;
        }

        if (sendingDialog != null) {
            sendingDialog.setCloseButtonVisibility(View.GONE);
            sendingDialog.setMessage(R.string.answer_editor_sending_content);
        }
    }

    @Override
    public void onError(CancellableTask task, String message, Throwable throwable) {
        if (isFinishing()){
            return;
        }

        // Priority 0 tasks are image uploads and 1 answer uploads; any other priority is ignored.
        if (task.getPriority() == 0) {
            onImageUploadError(message);
        } else if (task.getPriority() == 1) {
            onAnswerUploadError(message);
        }
    }

    @Override
    public void showResult(final String qid, final String response) {
        if (isFinishing()) {
            return;
        }
        if (!StringUtils.equal(qid, this.qid)) {
            return;
        }

        content = response;

        if (useNativeEditor){
            if (!TextUtils.isEmpty(content)) {
                editorTextView.setText(content);
                editorTextView.setSelection(content.length());
            }
        }else{
            // Empty content shows the hint as placeholder; otherwise the HTML is escaped by
            // EditorWebViewUtils before going into the JS string.
            if (StringUtils.isEmpty(content)) {
                editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').setPlaceholderText('" + getHint() + "');");
            } else {
                editorWebView.evaluateJavascript("ZSSEditor.getField('zss_field_content').setHTML('" + EditorWebViewUtils.escapeHtml(content) + "', true)");
            }
        }

        fetchEditorText(new StringCallback() {
            @Override
            public void onResult(String content) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                onContentFetched(content);
            }
        });
    }

    @Override
    public void onBackspace() {
        deleteImageOnBackspace();
    }

    @Override
    public void showTitle(String title) {

    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper();
        }
        loadingDialog.showDialog(getActivity());
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showHint(String imagePath) {
        //获得图片本地路径后，进行后续操作
        loadingDialog.dismissDialog();
        if (StringUtils.isEmpty(imagePath)) {
            ToastUtils.showToast(getActivity(), R.string.answer_editor_image_insert_fail,
                    R.drawable.close_popup_textpage);
        } else {
            //插入图片
            insertImage(imagePath);
            //上传
            try {
                getPresenter().uploadAnswerImage(imagePath);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setItemChecked(String name, boolean checked) {

    }

    @Override
    public void showMessage(String msg) {

    }


    @Override
    public void onAnswerResponse(WDAnswerRawResponse answerResponse) {
        // A non-zero err_no shows the server's err_tips and leaves the editor unchanged.
        if (answerResponse.err_no != 0){
            ToastUtils.showToast(getContext(),answerResponse.err_tips);
            return;
        }

        String html = answerResponse.content;
        content = html;

        if( useNativeEditor){
            if (!TextUtils.isEmpty(content)) {
                editorTextView.setText(content);
                editorTextView.setSelection(content.length());
            }
        }else{
            // The web editor gets the HTML through the presenter's type 8 command rather than
            // setHTML.
            onItemSelected(8, html);
        }

        // The 100 ms delay lets the inserted content settle before the text is re-read for
        // onContentFetched.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchEditorContent();
            }
        },100);

    }

    /**
     * @param content 输入内容
     * @param imageIds 插入过的图片id
     * @param replyOnError
     */
    protected void submitAnswer(String content, List<String> imageIds, boolean replyOnError) {

        // Empty content with replyOnError set loads the stored draft instead of publishing;
        // otherwise content and qid are sent along with a draft holding the same content.
        if (StringUtils.isEmpty(content) && replyOnError){
            getPresenter().loadDraft();
            return;
        }

        Map<String,String> params = new ParamsMap();
        params.put("content",content);
        params.put("qid",qid);

        AnswerDraft draft = new AnswerDraft();
        draft.draft = content;
        draft.qid = qid;

        try {
            getPresenter().publishAnswer(params, imageIds, replyOnError, draft);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传前的逻辑处理
     */
    protected void onBeforeSubmit() {
    }

    /**
     * 上传后的逻辑处理
     */
    protected void onAfterSubmit() {

    }

    /**
     * Default is day mode; a subclass may override it to add the night class and day flag.
     */
    protected boolean isNightMode() {
        return false;
    }

    public abstract boolean isEditMode();

    public abstract String getHint();

    protected abstract void onImageUploadError(String message);

    protected abstract void onAnswerUploadError(String message);

    /**
     * Passed as saveDraftOnError to the presenter and to submitAnswer; the default false never
     * loads the draft on exit.
     */
    protected boolean shouldSaveOnExit(){
        return false;
    }

    protected void onContentFetched(String content) {

    }

    protected void onEditorTextChanged(Editable editable) {

    }

    /**
     * Asked once in initData; true selects the EditText, though a false check from the presenter
     * can force it anyway.
     */
    public abstract boolean isNativeEditorEnabled();

    /**
     * Unlike isNativeEditorEnabled, this keeps the WebView but loads getEditorUrl instead of the
     * local HTML.
     */
    protected boolean isNativeEditorMode() {
        return false;
    }

    protected String getEditorUrl() {
        return null;
    }

    protected boolean shouldOverrideUrl(WebView webView, String url) {
        return false;
    }



    /**
     * Early exits pass "", "0" or null depending on the fetch method, so implementations must
     * accept empty and null results.
     */
    public interface StringCallback{
        void onResult(String result);
    }

    /**
     * Runs a script on the WebView, checking it at run time because it may be gone between posting
     * and running.
     */
    protected class ExecJsRunnable implements Runnable{
        String script;

        ExecJsRunnable(String script){
            this.script = script;
        }

        @Override
        public void run() {
            if (editorWebView != null) {
                editorWebView.evaluateJavascript(script);
            }
        }
    }

}
