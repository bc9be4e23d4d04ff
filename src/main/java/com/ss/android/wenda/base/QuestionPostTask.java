/*
 * Publishes a question on a background thread. It waits on the optional latch and confirms that
 * every pending image has an uploaded address. It fills in image references in the form fields and
 * posts them synchronously through UploadApi to the manager's post-answer path. The body or
 * exception of that call is handed to manager.notifyTaskError; an incomplete image upload instead
 * produces a notifyTaskError call with null body and exception. Cancellation is checked before and
 * after the wait and right before the call executes.
 */
package com.ss.android.wenda.base;

import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.wenda.b.RetrofitManager;
import com.ss.android.wenda.utils.WendaMonitorHelper;
import com.ss.android.wenda.utils.WendaUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

class QuestionPostTask extends BaseUploadTask {
    private CountDownLatch latch;

    QuestionPostTask(PublishManager publishManager, Map<String, String> extraParams,
                     List<String> imageUrls, ConcurrentHashMap<String, String> uploadedUrls,
                     CountDownLatch latch) {
        super(publishManager, extraParams, imageUrls, uploadedUrls);
        this.latch = latch;
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        // An interrupt while waiting falls into the empty catch below, so nothing is posted and
        // the manager is not told.
        try {
            // The wait is skipped when the latch is already at zero; otherwise posting holds until
            // it is released.
            if (latch != null && latch.getCount() > 0) {
                latch.await();
            }
            if (isCancelled()) {
                return;
            }
            if (hasPendingImages()) {
                boolean allUploaded = allImagesUploaded();
                // The manager learns whether all images were uploaded before either the post or
                // the error path runs.
                manager.notifyQueueReady(allUploaded);
                if (allUploaded) {
                    postQuestion();
                } else {
                    //客户端处理图片上传错误
                    WendaMonitorHelper.reportPostAnswerErrorCode(-3, 0);
                    manager.notifyTaskError(this, null, null);
                }
            } else {
                postQuestion();
            }
        } catch (InterruptedException e) {
        }
    }

    private void postQuestion() {
        if (isCancelled()) {
            return;
        }
        // When answer_type is "1", the uploaded addresses are sent as a JSON list in image_uris;
        // otherwise the local image URLs inside content are swapped for their uploaded addresses.
        if (isRichAnswer()) {
            putImageUris();
        } else {
            replaceContentPlaceholders();
        }

        UploadApi uploadApi = RetrofitManager.createService(manager.getHost(), UploadApi.class);
        // If no service can be built for the host, the task ends without any manager notification.
        if (uploadApi == null) {
            return;
        }

        Call<String> call = uploadApi.uploadFile(-1,
                manager.getPostAnswerPath(), WendaUtils.toFormData(extraParams));
        String response = null;
        IOException exception;
        try {
            if (isCancelled()) {
                call.cancel();
                return;
            }
            SsResponse<String> ssResponse = call.execute();
            response = ssResponse != null ? ssResponse.body() : null;
            exception = null;
        } catch (IOException e) {
            exception = e;
        } catch (Exception e) {
            e.printStackTrace();
            // Other failures are wrapped in IOException so the manager receives one exception
            // type; a successful call passes a null exception.
            exception = new IOException(e);
        }
        WendaMonitorHelper.reportPostAnswerJsonError(response, exception, 0);
        manager.notifyTaskError(this, response, exception);
    }

    private void replaceContentPlaceholders() {
        if (!hasPendingImages()) {
            return;
        }
        String content = extraParams.get("content");
        for (String url : imageUrls) {
            // Empty URLs and URLs without an uploaded address are left untouched in content.
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(uploadedUrls.get(url))) {
                continue;
            }
            content = content.replace(url, uploadedUrls.get(url));
        }
        extraParams.put("content", content);
    }

    private void putImageUris() {
        if (CollectionUtils.isEmpty(imageUrls)) {
            return;
        }
        List<String> imageUris = new ArrayList<>();
        for (String url : imageUrls) {
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(uploadedUrls.get(url))) {
                continue;
            }
            imageUris.add(uploadedUrls.get(url));
        }
        // The array lists only images that have an uploaded address, in the order of imageUrls.
        extraParams.put("image_uris", JsonParser.getInstance().toJson(imageUris));
    }

    private boolean isRichAnswer() {
        return StringUtils.equal(extraParams.get("answer_type"), "1");
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
