/*
 * Publishes an answer on a background thread. It waits on the optional latch, then checks that
 * every pending image has an uploaded URL. It rewrites the form fields to refer to the uploaded
 * images and posts them synchronously through UploadApi to the manager's edit-answer path. The
 * response body or exception goes to the manager through notifyTaskError; when an image failed to
 * upload, that call gets a null body and a null exception instead. Cancellation is checked before
 * and after waiting and again just before the call executes.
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

class AnswerPostTask extends BaseUploadTask {
    private CountDownLatch latch;

    AnswerPostTask(PublishManager publishManager, Map<String, String> extraParams,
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
        // An interrupt while waiting lands in the empty catch below, so the task ends with no post
        // and no manager notification.
        try {
            // The getCount check skips the wait when the latch is already released; otherwise
            // posting waits until it reaches zero.
            if (latch != null && latch.getCount() > 0) {
                latch.await();
            }
            if (isCancelled()) {
                return;
            }
            if (hasPendingImages()) {
                boolean allUploaded = allImagesUploaded();
                // The manager hears whether every image was uploaded before the answer is posted
                // or the error is raised.
                manager.notifyQueueReady(allUploaded);
                if (allUploaded) {
                    postAnswer();
                } else {
                    //客户端处理图片上传错误
                    WendaMonitorHelper.reportPostAnswerErrorCode(-3, 1);
                    manager.notifyTaskError(this, null, null);
                }
            } else {
                postAnswer();
            }
        } catch (InterruptedException e) {
        }
    }

    private void postAnswer() {
        if (isCancelled()) {
            return;
        }
        // When answer_type is "1", the uploaded addresses are sent as a JSON list in image_uris;
        // otherwise each local URL inside content is replaced by its uploaded address, for example
        // a content of "a.jpg text" with a.jpg mapped to an uploaded address becomes that address
        // followed by " text".
        if (isRichAnswer()) {
            putImageUris();
        } else {
            replaceContentPlaceholders();
        }

        UploadApi uploadApi = RetrofitManager.createService(manager.getHost(), UploadApi.class);
        // With no service for the host, the task stops without notifying the manager.
        if (uploadApi == null) {
            return;
        }

        Call<String> call = uploadApi.uploadFile(-1,
                manager.getEditAnswerPath(), WendaUtils.toFormData(extraParams));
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
            // Non-IO failures are wrapped in IOException so the manager always receives a single
            // exception type; on success the exception passed on is null.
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
            // URLs that are empty or have no uploaded address are left as they are in content.
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(uploadedUrls.get(url))) {
                continue;
            }
            content = content.replace(url, uploadedUrls.get(url));
        }
        extraParams.put("content", content);
    }

    private boolean isRichAnswer() {
        return StringUtils.equal(extraParams.get("answer_type"), "1");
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
        // Only images with an uploaded address appear in the list, so a partly uploaded set yields
        // a shorter JSON array.
        extraParams.put("image_uris", JsonParser.getInstance().toJson(imageUris));
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
