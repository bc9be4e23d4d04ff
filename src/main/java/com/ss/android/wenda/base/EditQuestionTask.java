/*
 * Sends an edited question once its images are uploaded. PublishManager.submitEditQuestion creates
 * it with a latch that each queued image upload task counts down. run() waits on that latch,
 * checks the shared uploaded-URL map and tells listeners whether every image is ready. It then
 * posts the form to the edit-question path, with the uploaded URLs joined into pic_list, and
 * returns the result through the manager's notifyTaskError.
 */
package com.ss.android.wenda.base;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.wenda.b.RetrofitManager;
import com.ss.android.wenda.utils.WendaMonitorHelper;
import com.ss.android.wenda.utils.WendaUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 修改问题
 */

class EditQuestionTask extends BaseUploadTask {

    /**
     * Null when no image needed uploading; otherwise its count equals the number of image tasks
     * queued just before this task.
     */
    private CountDownLatch latch;

    EditQuestionTask(PublishManager manager, Map<String, String> extraParams, List<String> imageUrls, ConcurrentHashMap<String, String> uploadedUrls, CountDownLatch latch) {
        super(manager, extraParams, imageUrls, uploadedUrls);
        this.latch = latch;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        try {
            if (latch != null && latch.getCount() > 0) {
                latch.await();
            }

            // Checked again after waiting, since cancel() may arrive while the latch is blocking.
            if (isCancelled()) {
                return;
            }

            // With only plain web URLs or no images there is nothing to check, so the request goes
            // out without an onQueueReady callback.
            if (!hasPendingImages()) {
                sendRequest();
                return;
            }

            boolean isAllImagesReady = allImagesUploaded();
            manager.notifyQueueReady(isAllImagesReady);
            if (isAllImagesReady) {
                sendRequest();
            } else {
                // The final argument here is 1, where PostQuestionTask passes 0. The listener gets
                // the error with no message and no throwable.
                WendaMonitorHelper.reportPostQuestionErrorCode(-3, 1);
                manager.notifyTaskError(this, null, null);
            }

        } catch (InterruptedException e) {
        }
    }

    private void sendRequest() {
        UploadApi uploadApi = RetrofitManager.createService(manager.getHost(), UploadApi.class);

        // Without a service the task ends quietly and no listener is told.
        if (uploadApi == null) {
            return;
        }

        // Must run before toFormData so that pic_list is part of the sent form.
        buildPicList();
        Call<String> call = uploadApi.uploadFile(-1, manager.getEditQuestionPath(), WendaUtils.toFormData(extraParams));
        IOException exception = null;
        String responseBody = null;
        try {
            // Cancelled after the call was built: the call is cancelled and nothing is reported.
            if (isCancelled()) {
                call.cancel();
                return;
            }
            SsResponse<String> result = call.execute();
            if (result != null) {
                responseBody = result.body();
            }
        }  catch (IOException e) {
            exception = e;
        } catch (Exception e) {
            e.printStackTrace();
            exception = new IOException(e);
        }
        // Success and failure both go through notifyTaskError. Listeners tell them apart by
        // responseBody and exception; a non-IO exception is wrapped in an IOException.
        WendaMonitorHelper.reportPostQuestionJsonError(responseBody, exception, 1);
        manager.notifyTaskError(this, responseBody, exception);
    }

    /**
     * Joins the uploaded web URLs in imageUrls order with commas and skips URLs that have no
     * entry: two mapped images give "u1,u2", and none gives an empty value. It writes into the
     * extraParams map passed at construction.
     */
    private void buildPicList() {
        if (CollectionUtils.isEmpty(this.imageUrls) || this.uploadedUrls == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String originUrl : this.imageUrls) {
            String webUrl = this.uploadedUrls.get(originUrl);
            if (StringUtils.isEmpty(webUrl)) {
                continue;
            }
            builder.append(webUrl).append(",");
        }
        this.extraParams.put("pic_list", builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "");
    }
}
