/*
 * Backs the question-asking screen. It keeps the title and content lengths, the attached images
 * and the limits read from settings, and turns them into validation toasts, draft updates and
 * submit calls. updateTitleLength and updateContentLength must run before the validate or isValid
 * checks, because those checks read cached lengths. saveDraft must run before submitQuestion,
 * because submission reads title and content from the activity's draft. Images enter one list
 * through addLocalImages, setImages and keepImages, and getImageUrls maps that list to strings for
 * upload. Upload events arrive through listener callbacks that are registered in onCreate, removed
 * in onDestroy and passed to the view only while it is attached.
 */
package com.ss.android.wenda.tiwen.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.retrofit2.Callback;
import com.bytedance.router.SmartRouter;
import com.ss.android.article.base.app.setting.WDSettingHelper;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.Image;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.question.QuestionCheckTitleData;
import com.ss.android.wenda.api.entity.search.NewQuestionAssociationResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.WendaUtils;
import com.ss.android.wenda.base.BaseUploadTask;
import com.ss.android.wenda.base.CancellableTask;
import com.ss.android.wenda.base.PublishManager;
import com.ss.android.wenda.tiwen.TiWenActivity;
import com.ss.android.wenda.tiwen.model.QuestionDraft;
import com.ss.android.wenda.tiwen.view.TiWenView;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TiWenPresenter extends AbsMvpPresenter<TiWenView> implements PublishManager.TaskListener {
    /**
     * Limits are read once from settings in the constructor and compared against countLength
     * values, not raw character counts.
     */
    private final int maxTitleLength;
    private final int maxContentLength;
    private final int minTitleLength;
    private final int minContentLength;
    /**
     * Cached weighted lengths stay 0 until updateTitleLength or updateContentLength runs, so a
     * fresh presenter fails any positive minimum.
     */
    private int titleLength;
    private int contentLength;
    private String concernId;
    private Resources resources;
    private TiWenActivity activity;
    private PublishManager uploadManager;
    /**
     * This is the only image list. getImages returns it directly and saveDraft gives this same
     * object to the draft, so later changes show up in both places.
     */
    private final List<Image> imageList = new ArrayList<>();

    public TiWenPresenter(Context context) {
        super(context);
        // The context must be the TiWenActivity itself; any other context makes this cast throw
        // ClassCastException.
        this.activity = (TiWenActivity) context;
        this.resources = activity.getResources();
        WDSettingHelper wdSettings = AppData.inst().getAppSettings().getWdSettingHelper();
        maxTitleLength = wdSettings.getPostQuestionTitleMax();
        minTitleLength = wdSettings.getPostQuestionTitleMin();
        maxContentLength = wdSettings.getPostQuestionContentMax();
        minContentLength = wdSettings.getPostQuestionContentMin();
        uploadManager = WendaUtils.createUrlConfig();
    }

    @Override
    public void onCreate(Bundle state, Bundle arguments) {
        super.onCreate(state, arguments);
        concernId = SmartRouter.smartBundle(state).getString("");
        // Registering here pairs with the removal in onDestroy, so upload callbacks stop once the
        // screen is destroyed.
        uploadManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uploadManager.removeListener(this);
    }

    /**
     * Sends an asynchronous GET for questions similar to the typed title, carrying the activity's
     * api_param, and delivers the response to the caller's callback.
     */
    public void searchAssociation(String query, Callback<SimpleApiResponse<NewQuestionAssociationResponse>> callback) {
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("api_param", activity.getApiParam());
        params.put("title", query);
        wendaApi.sendCustomNewQuestionAssociation("GET", "/wendaapp/v2/question/association/", params, null).enqueue(callback);
    }

    /**
     * Delegates to the shared API call. The concernId argument is passed as given and shadows the
     * field set in onCreate.
     */
    public void checkQuestionTitle(String title, String wendaDomain, String concernId, Callback<SimpleApiResponse<QuestionCheckTitleData>> callback) {
        WendaApiCalls.checkQuestionTitle(title, wendaDomain, concernId, callback);
    }

    /**
     * Checks the cached title length and shows a toast with the limit that was broken.
     * isTitleValid is the same test without the toast.
     */
    public boolean validateTitle() {
        if (titleLength < minTitleLength) {
            String hint = String.format(resources.getString(R.string.tiwen_title_min_num_hint), minTitleLength);
            ToastUtils.showToast(activity, hint);
            return false;
        }
        if (titleLength > maxTitleLength) {
            String hint = String.format(resources.getString(R.string.tiwen_title_max_num_hint), maxTitleLength);
            ToastUtils.showToast(activity, hint);
            return false;
        }
        return true;
    }

    public boolean isTitleValid() {
        return minTitleLength <= titleLength && titleLength <= maxTitleLength;
    }

    public boolean validateContent() {
        if (contentLength < minContentLength) {
            String hint = String.format(resources.getString(R.string.tiwen_content_min_num_hint), minContentLength);
            ToastUtils.showToast(activity, hint);
            return false;
        }
        if (contentLength > maxContentLength) {
            String hint = String.format(resources.getString(R.string.tiwen_content_max_num_hint), maxContentLength);
            ToastUtils.showToast(activity, hint);
            return false;
        }
        // Content of valid length is still rejected when it matches the title text;
        // TextUtils.equals also counts two nulls as equal.
        if (TextUtils.equals(getMvpView().getContentText(), getMvpView().getTitleText())) {
            ToastUtils.showToast(activity, R.string.tiwen_content_same_with_question_hint);
            return false;
        }
        return true;
    }

    public boolean isContentValid() {
        return minContentLength <= contentLength && contentLength <= maxContentLength;
    }

    /**
     * Weighs text per character after removing newlines, trimming both ends and collapsing runs of
     * spaces. Codes 1 to 126 count one half and every other char counts one. Example: "ab  中\n"
     * becomes "ab 中", which gives 0.5+0.5+0.5+1 = 2.5.
     */
    public int countLength(CharSequence sequence) {
        if (sequence == null) return 0;
        String content = sequence.toString();
        content = content.replaceAll("\n", "");
        content = content.trim();
        content = content.replaceAll(" +", " ");
        double length = 0;
        for (int i = 0; i < content.length(); i++) {
            char aChar = content.charAt(i);
            if (aChar > 0 && aChar < 127) {
                length += 0.5;
            } else {
                length += 1;
            }
        }
        // Math.round rounds halves up, so 2.5 becomes 3 and a single letter (0.5) becomes 1.
        length = Math.round(length);
        return (int) length;
    }

    /**
     * Copies the view's current title and content into the activity's draft. The draft then refers
     * to this presenter's image list, not a copy of it.
     */
    public void saveDraft() {
        QuestionDraft questionDraft = activity.getQuestionDraft();
        questionDraft.mTitle = getMvpView().getTitleText();
        questionDraft.mContent = getMvpView().getContentText();
        if (imageList != null) {
            questionDraft.mLargeImages = imageList;
        }
    }

    /**
     * Returns silently when the draft is missing or the network check fails. A non-empty topicId
     * sends an edit of that question; otherwise a new question is sent with the concernId read in
     * onCreate. Both paths read title and content from the draft, so text not yet saved by
     * saveDraft is not sent.
     */
    public void submitQuestion(String topicId) {
        QuestionDraft questionDraft = activity.getQuestionDraft();
        if (questionDraft == null) {
            return;
        }
        if (!WendaUtils.checkNetworkAvailable(getContext())) {
            return;
        }
        try {
            if (!StringUtils.isEmpty(topicId)) {
                ParamsMap paramsMap = new ParamsMap();
                paramsMap.put("", topicId);
                paramsMap.put("title", activity.getQuestionDraft().mTitle);
                paramsMap.put("content", activity.getQuestionDraft().mContent);
                paramsMap.put("api_param", activity.getApiParam());
                paramsMap.put("concern_ids", "");
                uploadManager.submitEditQuestion(paramsMap, getImageUrls(), "");
            } else {
                ParamsMap paramsMap = new ParamsMap();
                paramsMap.put("title", activity.getQuestionDraft().mTitle);
                paramsMap.put("content", activity.getQuestionDraft().mContent);
                paramsMap.put("api_param", activity.getApiParam());
                paramsMap.put("concern_ids", "");
                paramsMap.put("", concernId);
                uploadManager.submitQuestion(paramsMap, getImageUrls(), "");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public List<String> getImageUrls() {
        return toImageUrls(imageList);
    }

    public void cancelUploads() {
        uploadManager.cancelAll();
    }


    /**
     * Maps each image to one string by its state. Not yet uploaded gives the local path. Uploaded
     * without the prefix gives the remote url. A uri with the prefix and no local path gives a
     * rebuilt tag. Any other image, such as one with neither uri nor local_uri, is left out, so
     * the result can be shorter than the input.
     */
    private List<String> toImageUrls(List<Image> mImages) {
        if (CollectionUtils.isEmpty(mImages)) {
            return Collections.emptyList();
        }
        List<String> imageUrls = new ArrayList<>();
        for (Image image : mImages) {
            if (StringUtils.isEmpty(image.uri) && !StringUtils.isEmpty(image.local_uri)) {
                // 尚未上传的图片, 使用本地路径
                imageUrls.add(image.local_uri);
            } else if (!StringUtils.isEmpty(image.url) && !StringUtils.isEmpty(image.uri) && !image.uri.startsWith("\\$icImage_")) {
                // 已上传的图片, 使用其url并记录到uploadManager
                imageUrls.add(image.url);
                if (uploadManager != null) {
                    uploadManager.putUploadedUrl(image.url, image.uri);
                }
            } else if (!StringUtils.isEmpty(image.uri) && image.uri.startsWith("\\$icImage_") && StringUtils.isEmpty(image.local_uri)) {
                // 带占位前缀且没有本地路径的图片, 去掉前缀后重新拼接
                imageUrls.add(BaseUploadTask.buildImageTag(image.url, image.uri.substring("\\$icImage_".length())));
            }
        }
        return imageUrls;
    }

    /**
     * Replaces the contents, not the reference, so lists already handed out by getImages or
     * saveDraft see the new images. A null argument makes addAll throw NullPointerException.
     */
    public void setImages(List<Image> images) {
        imageList.clear();
        imageList.addAll(images);
    }

    public List<Image> getImages() {
        return imageList;
    }

    /**
     * The parameter shadows the field, so this.imageList is the presenter's list. Each path
     * becomes a new Image with only local_uri set, and toImageUrls later reports it by that local
     * path.
     */
    public void addLocalImages(List<String> imageList) {
        for (String imagePath : imageList) {
            Image image = new Image();
            image.local_uri = WendaUtils.addFilePrefix(imagePath);
            this.imageList.add(image);
        }
    }

    /**
     * List.remove(Object) removes only the first matching element.
     */
    public void removeImage(Image image) {
        imageList.remove(image);
    }

    /**
     * Rebuilds the list in the order of the given paths. For each path it keeps the first image
     * whose key matches, where the key is local_uri if set and url otherwise. Images not named are
     * dropped, and a path given twice adds the same image twice.
     */
    public void keepImages(ArrayList<String> imageList) {
        List<Image> result = new ArrayList<>(imageList.size());
        for (String imagePath : imageList) {
            for (Image image: this.imageList) {
                String path = "";
                if (!StringUtils.isEmpty(image.local_uri)) {
                    path = image.local_uri;
                } else if (!StringUtils.isEmpty(image.url)) {
                    path = image.url;
                }
                if (StringUtils.equal(imagePath, path)) {
                    result.add(image);
                    break;
                }
            }
        }

        this.imageList.clear();
        this.imageList.addAll(result);
    }

    public int getMaxTitleLength() {
        return maxTitleLength;
    }

    public int getMaxContentLength() {
        return maxContentLength;
    }

    public int getTitleLength() {
        return titleLength;
    }

    public int getContentLength() {
        return contentLength;
    }

    /**
     * Must be called whenever the title text changes, because validateTitle and isTitleValid only
     * read the cached value.
     */
    public void updateTitleLength() {

        titleLength = countLength(getMvpView().getTitleText());
    }

    public void updateContentLength() {
        contentLength = countLength(getMvpView().getContentText());
    }

    /**
     * Upload events can arrive after the view is detached, so each callback passes them on only
     * while hasMvpView is true.
     */
    @Override
    public void onUploadResult(String filePath, String imageMd5, int error) {
        if (hasMvpView()) {
            getMvpView().onImageUploaded(filePath, imageMd5, error);
        }
    }

    @Override
    public void onQueueReady(boolean hasTask) {
        if (hasMvpView()) {
            getMvpView().setSubmitting(hasTask);
        }
    }

    @Override
    public void onTaskError(CancellableTask task, String imagePath, Throwable e) {
        if (hasMvpView()) {
            getMvpView().onUploadFailed(task, imagePath, e);
        }
    }

}
