/*
 * Drives the answer editor screen. It forwards draft, publish and image upload requests to a
 * shared PublishManager and relays that manager's task and draft callbacks to the attached
 * EditorView. It also compresses picked images on a background task, checks that the editor HTML
 * can be read, builds the JavaScript commands the editor page runs, and fetches an existing
 * answer's raw content. The ids and API parameter restored in onCreate key most of these requests,
 * so onCreate must run first, and every callback checks that a view is still attached before using
 * it.
 */
package com.ss.android.wenda.editor.presenter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.io.FileUtils;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.frameworks.plugin.PluginApplication;
import com.bytedance.frameworks.plugin.util.AssetManagerUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.editor.util.EditorWebViewUtils;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.b.RetrofitManager;
import com.ss.android.wenda.base.CancellableTask;
import com.ss.android.wenda.base.PublishManager;
import com.ss.android.wenda.base.UploadApi;
import com.ss.android.wenda.draft.AnswerDraft;
import com.ss.android.wenda.draft.AnswerDraftHelper;
import com.ss.android.wenda.editor.mode.WDAnswerRawResponse;
import com.ss.android.wenda.editor.view.EditorView;
import com.ss.android.wenda.utils.ImageCompressor;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.utils.WendaUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回答编辑器的Presenter
 */
public class AnswerEditorPresenter extends AbsMvpPresenter<EditorView> implements PublishManager.DraftListener, PublishManager.TaskListener {

    /**
     * Shared publish service; onCreate registers this presenter with it both as a task listener
     * and as the draft listener.
     */
    private final PublishManager service;

    private String questionId = "";

    private String answerId = "";

    /**
     * Paired with questionId as the draft key for saving, deleting and submitting drafts and for
     * naming compressed image files.
     */
    private long draftId = 0;

    private String apiParam;

    private QuestionInteractor questionInteractor;

    private AnswerInfoInteractor infoInteractor;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public AnswerEditorPresenter(Context context, PublishManager service) {
        // Each interactor keeps its own copy of the ids it reads in its own onCreate, separate
        // from this presenter's fields.
        super(context);
        this.service = service;
        this.infoInteractor = new AnswerInfoInteractor(context);
        this.questionInteractor = new QuestionInteractor(context);
        addInteractor(infoInteractor);
        addInteractor(questionInteractor);
    }

    /**
     * 创建流程
     *
     * @param savedInstanceState
     * @param extras
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Bundle extras) {
        super.onCreate(savedInstanceState, extras);
        // Values are restored only from savedInstanceState, and extras are not read here. Without
        // saved state, questionId and answerId stay empty and apiParam stays null. The
        // write_answer source is added to apiParam after it is read.
        if (savedInstanceState != null) {
            questionId = savedInstanceState.getString("qid");
            answerId = savedInstanceState.getString("ansid");
            apiParam = savedInstanceState.getString("api_param", "");
            apiParam = JsonParamUtils.addSourceParam(apiParam, null, "write_answer");
        }
        // addListener adds this as a task listener, and setListener installs it as the draft
        // listener; unregisterListener later clears only the draft listener.
        service.addListener((PublishManager.TaskListener) this);
        service.setListener((PublishManager.DraftListener) this);
    }

    /**
     * 释放流程
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 保存草稿
     *
     * @param allowSync 是否允许同步
     */
    public void saveDraft(boolean allowSync) {
        this.service.queueDraftSave(questionId, draftId, allowSync);
    }

    /**
     * 发布答案
     *
     * @param paramsMap   参数键值对
     * @param imageUrls   图片URL
     * @param allowSync   是否允许同步
     * @param currentDraft current draft
     * @throws InterruptedException
     */
    public void publishAnswer(Map<String, String> paramsMap, List<String> imageUrls, boolean allowSync, AnswerDraft currentDraft) throws InterruptedException {
        this.service.submitDraft(paramsMap, imageUrls, questionId, allowSync, draftId, currentDraft);
    }

    public void loadDraft() {
        // Queues deletion of the draft keyed by questionId and draftId through the service.
        this.service.queueDraftDelete(questionId, draftId);
    }

    /**
     * 提交答案内容
     *
     * @param paramsMap 参数键值对
     * @param imageUrls 图片URL
     * @throws InterruptedException 中断异常
     */
    public void submitAnswerContent(Map<String, String> paramsMap, List<String> imageUrls) throws InterruptedException {
        service.submitAnswer(paramsMap, imageUrls, false);
    }

    /**
     * 更新答案内容
     *
     * @param paramsMap 参数键值对
     * @param imageUrls 图片URL
     * @throws InterruptedException 中断异常
     */
    public void updateAnswerContent(Map<String, String> paramsMap, List<String> imageUrls) throws InterruptedException {
        service.queueAnswer(paramsMap, imageUrls, false);
    }

    /**
     * 上传编辑器图片
     *
     * @param path 图片路径
     * @throws InterruptedException 线程异常
     */
    public void uploadAnswerImage(String path) throws InterruptedException {
        service.addUploadTask(path, 2, null, false);
    }

    public void unregisterListener() {
        service.setListener((PublishManager.DraftListener) null);
    }

    /**
     * 检查图片是否上传
     *
     * @param urls 图片URL
     * @return 是否成功
     */
    public boolean checkImagesUploaded(List<String> urls) {
        // Returns the service's hasUnuploadedImages result for these urls without change.
        return service.hasUnuploadedImages(urls);
    }

    /**
     * 取消所有请求
     */
    public void cancelPendingRequests() {
        service.cancelAll();
    }

    public void compressImage(String path) {
        // A new task is made for each call, because an AsyncTask instance can be executed only
        // once.
        CompressImageTask task = new CompressImageTask();
        task.execute(path);
    }

    /**
     * 检查编辑器是否已经加载
     */
    public boolean checkEditorLoaded() {
        // A context that is not an Activity gives false without any report.
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) getContext();
        String html = EditorWebViewUtils.getHtmlFromFile(activity, "editor/editor.html");
        // When editor.html cannot be read, the asset paths seen by the activity, its resources,
        // its application and the plugin application are collected and reported with status 1
        // under wendaLoadH5, then false is returned. A JSONException skips the remaining keys but
        // the report is still sent.
        if (html == null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("activityAssets", AssetManagerUtils.getAssetPaths(activity.getAssets()));
                jsonObject.put("activityResAssets", AssetManagerUtils.getAssetPaths(activity.getResources().getAssets()));
                jsonObject.put("applicationAssets", AssetManagerUtils.getAssetPaths(activity.getApplication().getAssets()));
                jsonObject.put("pluginApplicationAssets", AssetManagerUtils.getAssetPaths(PluginApplication.getAppContext().getAssets()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MonitorToutiao.monitorStatusRate("wendaLoadH5", 1, jsonObject);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps a toolbar type from 1 to 10 to the JavaScript call the editor page runs; any other type
     * gives an empty string, never null. Only type 8 uses query, which passes through escapeHtml
     * before it is placed inside the single-quoted setHTML argument.
     */
    @NonNull
    public String getEditorCommand(int type, String query) {
        String command = "";
        switch (type) {
            case 1:
                command = "ZSSEditor.setBold();";
                break;
            case 2:
                command = "ZSSEditor.setUnderline();";
                break;
            case 3:
                command = "ZSSEditor.setBlockQuote();";
                break;
            case 4:
                command = "ZSSEditor.setH1();";
                break;
            case 5:
                command = "ZSSEditor.setOrderedList();";
                break;
            case 6:
                command = "ZSSEditor.setUnorderedList ();";
                break;
            case 7:
                command = "ZSSEditor.insertHr();";
                break;
            case 8:
                command = "ZSSEditor.getField('zss_field_content').setHTML('" + EditorWebViewUtils.escapeHtml(query)
                        + "', true);";
                break;
            case 9:
                command = "ZSSEditor.insertLink();";
                break;
            case 10:
                command = "ZSSEditor.getEnabledStyles();";
                break;
            default:
                break;
        }
        return command;
    }

    /**
     * 获取答案内容
     */
    public void fetchRawAnswer() {
        // An empty answerId means there is no answer to load, so no request is sent.
        if (StringUtils.isEmpty(answerId)) {
            return;
        }

        ParamsMap params = new ParamsMap();
        params.put("ansid", answerId);
        params.put("api_param", apiParam);

        // Posts ansid and api_param as form data to /wenda/v1/answer/raw/ and handles the reply
        // asynchronously.
        RetrofitManager
                .createService("http://api.example", UploadApi.class)
                .uploadFile(-1, "/wenda/v1/answer/raw/", WendaUtils.toFormData(params))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, SsResponse<String> response) {
                        // A null response ends here without any view update.
                        if (response == null) {
                            return;
                        }
                        if (!hasMvpView()) {
                            return;
                        }
                        // A body that does not parse into WDAnswerRawResponse is handled as a
                        // failure, which hides the loading indicator.
                        WDAnswerRawResponse answerRawResponse = JsonParser.getInstance().fromJson(response.body(), WDAnswerRawResponse.class);
                        if (answerRawResponse == null) {
                            onFailure(call, null);
                            return;
                        }
                        getMvpView().onAnswerResponse(answerRawResponse);

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (hasMvpView()) {
                            getMvpView().hideLoading();
                        }
                    }

                });
    }

    /**
     * These listener callbacks only forward to the view and do nothing once it has been detached.
     */
    @Override
    public void onUploadResult(String key, String url, int resultCode) {
        if (hasMvpView()) {
            getMvpView().showResultWithCode(key, url, resultCode);
        }
    }

    @Override
    public void onQueueReady(boolean ready) {
        if (hasMvpView()) {
            getMvpView().setEnabledState(ready);
        }
    }

    @Override
    public void onTaskError(CancellableTask task, String err, Throwable ex) {
        if (hasMvpView()) {
            getMvpView().onError(task, err, ex);
        }
    }

    @Override
    public void onDraftSaved(String message, AnswerDraft param) {
        if (hasMvpView()) {
            // A null draft is shown as an empty string.
            getMvpView().showResult(message, param != null ? param.draft : "");
        }
    }

    @Override
    public void onDraftDeleted(String param) {
        if (hasMvpView()) {
            getMvpView().showMessage(param);
        }
    }

    @Override
    public void onDraftUpdated(String param, boolean isUpdate) {
        if (hasMvpView()) {
            getMvpView().setItemChecked(param, isUpdate);
        }
    }

    @Override
    public void onDraftError(String error) {
        if (hasMvpView()) {
            getMvpView().showTitle(error);
        }
    }

    /**
     * 压缩图片
     */
    private class CompressImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (hasMvpView()) {
                getMvpView().showLoading();
            }
        }

        @Override
        protected String doInBackground(String... voids) {

            // Only the first path is used.
            String imagePath = voids[0];

            try {
                AnswerDraftHelper imgDraftHelper = new AnswerDraftHelper();
                // The output file comes from the question, the draft and the source path. A
                // missing source file or a null output file skips the work and returns null.
                File compressOutFile = imgDraftHelper.getDraftFile(questionId, draftId, imagePath);
                File file = new File(imagePath);

                if (file.exists() && compressOutFile != null) {

                    long startTime = System.currentTimeMillis();
                    boolean isGif = FileUtils.isGif(file);
                    boolean result;

                    // GIFs are copied byte for byte; other images go through ImageCompressor with
                    // factor 3.0F, and a null result counts as failure.
                    if (isGif) {
                        result = FileUtils.copyFile(imagePath, compressOutFile.getParent(), compressOutFile.getName());
                    } else {
                        result = ImageCompressor.compressImageToPath(file.getAbsolutePath(),
                                compressOutFile.getAbsolutePath(), 3.0F) != null;
                    }

                    Logger.d("AnswerEditorPresenter", "compress time : " + (System.currentTimeMillis() - startTime));

                    // Gives the output's file URI string on success and null otherwise; any
                    // exception also gives null.
                    return result ? Uri.fromFile(compressOutFile).toString() : null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread and passes the result, which may be null, to the view's
            // showHint.
            onImageReady(s);
        }

        protected void onImageReady(String path) {
            if (hasMvpView()) {
                getMvpView().showHint(path);
            }
        }
    }

}
