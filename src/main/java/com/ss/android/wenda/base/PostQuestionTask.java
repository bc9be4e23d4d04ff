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
 * 提交问题
 */

class PostQuestionTask extends BaseUploadTask {

    /**
     * Sends the post-question form after all image uploads sharing this latch have counted down.
     */
    private CountDownLatch latch;

    PostQuestionTask(PublishManager manager, Map<String, String> extraParams, List<String> imageUrls, ConcurrentHashMap<String, String> uploadedUrls, CountDownLatch latch) {
        super(manager, extraParams, imageUrls, uploadedUrls);
        this.latch = latch;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public void run() {
        if (isCancelled()) {
            return;
        }
        try {
            // A null latch means every image was already remote or cached.
            if (latch != null && latch.getCount() > 0) {
                // Uploads precede this task in the FIFO queue, so a single worker never waits
                // here.
                latch.await();
            }

            // Checked again because cancel() may have been called during the wait.
            if (isCancelled()) {
                return;
            }

            // Nothing local to upload, so send straight away.
            if (!hasPendingImages()) {
                sendRequest();
                return;
            }

            boolean isAllImagesReady = allImagesUploaded();
            manager.notifyQueueReady(isAllImagesReady);
            if (isAllImagesReady) {
                sendRequest();
            } else {
                // -3: images missing. The final 0 marks the post flow, as opposed to 1 for edit.
                WendaMonitorHelper.reportPostQuestionErrorCode(-3, 0);
                manager.notifyTaskError(this, null, null);
            }

        } catch (InterruptedException e) {
        }
    }

    private void sendRequest() {
        UploadApi uploadApi = RetrofitManager.createService(manager.getHost(), UploadApi.class);

        if (uploadApi == null) {
            return;
        }

        // Writes pic_list into extraParams first, because the form data is built from that map.
        buildPicList();
        Call<String> call = uploadApi.uploadFile(-1, manager.getPostQuestionPath(), WendaUtils.toFormData(extraParams));
        IOException exception = null;
        String responseBody = null;
        try {
            if (isCancelled()) {
                call.cancel();
                // No listener is notified on this cancel path.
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
        // Reached on both success and failure. The listener inspects responseBody and exception to
        // decide.
        WendaMonitorHelper.reportPostQuestionJsonError(responseBody, exception, 0);
        manager.notifyTaskError(this, responseBody, exception);
    }

    private void buildPicList() {
        if (CollectionUtils.isEmpty(this.imageUrls) || this.uploadedUrls == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String originUrl : this.imageUrls) {
            String webUrl = this.uploadedUrls.get(originUrl);
            // Skips originals that have no uploaded URI.
            if (StringUtils.isEmpty(webUrl)) {
                continue;
            }
            builder.append(webUrl).append(",");
        }
        // Joins with commas and removes the last one, e.g. "x,y,". becomes "x,y".
        this.extraParams.put("pic_list", builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "");
    }
}
