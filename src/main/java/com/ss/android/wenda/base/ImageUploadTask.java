package com.ss.android.wenda.base;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.stack.ExceptionMonitor;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.io.FileUtils;
import com.bytedance.retrofit2.mime.TypedFile;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.retrofit2.mime.TypedString;
import com.bytedance.ttnet.http.RequestContext;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.NetUtils;
import com.ss.android.wenda.b.RetrofitManager;
import com.ss.android.wenda.utils.ImageCompressor;
import com.ss.android.wenda.utils.WendaMonitorHelper;
import com.ss.android.wenda.utils.WendaUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * 图片上传任务 Task
 */

class ImageUploadTask extends BaseUploadTask {

    private String imageUrl;
    private CountDownLatch latch;
    private boolean compress;
    private int mode;
    /**
     * Null unless setTerm was called, as for uploads queued through addUploadTask.
     */
    private String term;

    ImageUploadTask(PublishManager manager, String imageUrl, ConcurrentHashMap<String, String> uploadedUrls, CountDownLatch latch) {
        super(manager, null, null, uploadedUrls);
        this.imageUrl = imageUrl;
        this.latch = latch;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    @Override
    public int getPriority() {
        return 6;
    }

    @Override
    public void run() {
        try {
            uploadImage();
        }
        finally {
            // In finally so that a failed or early-returning upload still releases the waiting
            // submit task.
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    private void uploadImage() {
        // Already uploaded, for example by an earlier task for the same URL: success is reported
        // with the stored URL and no request is made.
        if (uploadedUrls.containsKey(imageUrl)) {
            String uploadedUrl = uploadedUrls.get(imageUrl);
            manager.notifyUploadResult(imageUrl, uploadedUrl, 0);
            return;
        }
        int statusCode = -1;
        String errorMsg = "";
        long size = 0;
        int imageType = 0;
        String imgUrl = "";
        // The label is on the try block, so break upload leaves it and continues at the status
        // check after the catch.
        upload:
        try {
            Map<String, String> extraParams = new HashMap<String, String>();
            extraParams.put("watermark", "0");

            File file = null;
            // 判断 URL 类型
            if (HttpUtils.isHttpUrl(imageUrl)) {
                String imageId = extractImageId(imageUrl);
                if (!StringUtils.isEmpty(imageId)) {
                    extraParams.put("ic_id", imageId);
                    extraParams.put("term", term);
                }
            } else if (imageUrl.startsWith("file://")) {
                file = new File(Uri.parse(imageUrl).getPath());
            } else {
                // 无效地址, 按 -1 上报
                break upload;
            }

            if (file != null && !file.exists()) {
                break upload;
            }

            // 读取参数
            if (file != null && !FileUtils.b(file) && compress) {
                file = ImageCompressor.compressImage(file.getAbsolutePath(), (float) 3);
            }
            // Size and type are used only in the error report.
            size = WendaUtils.getFileSize(file);
            imageType = FileUtils.a(file).ordinal();

            UploadApi uploadApi = RetrofitManager.createService(manager.getHost(), UploadApi.class);
            if (uploadApi == null) {
                // Returns without any result callback; run() still counts down the latch.
                return;
            }

            Map<String, TypedOutput> formParams = new LinkedHashMap<String, TypedOutput>();
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                // Null values, such as an unset term, are left out of the multipart parts but
                // remain in the plain parameter map.
                if (entry.getValue() == null) {
                    continue;
                }
                formParams.put(entry.getKey(), new TypedString(entry.getValue()));
            }

            // Without a file, an empty string part still keeps the image field in the request.
            if (file != null && file.exists()) {
                formParams.put("image", new TypedFile(null, file));
            } else {
                formParams.put("image", new TypedString(""));
            }

            RequestContext context = new RequestContext();
            context.timeout_read = 30000L;

            // The same string parameters are passed both as a map and as the multipart parts; the
            // context carries the 30000 read timeout.
            String responseStr = uploadApi.uploadMultipart(20480, manager.getUploadImagePath(), extraParams, formParams, context).execute().body();

            // 结果解析
            JSONObject jsonObj;
            // An empty body and a reply that isApiSuccess rejects both give status 16.
            if (TextUtils.isEmpty(responseStr)) {
                statusCode = 16;
            } else {
                jsonObj = new JSONObject(responseStr);
                statusCode = AbsApiThread.isApiSuccess(jsonObj) ? 0 : 16;
                if (statusCode == 0) {
                    JSONObject json = jsonObj.optJSONObject("data");
                    // A missing data object throws and is handled by the catch. A missing web_uri
                    // gives an empty URL that is still stored below, and allImagesUploaded counts
                    // an empty value as not uploaded.
                    imgUrl = json.optString("web_uri", "");
                    if (file != null && !FileUtils.b(file) && compress) {
                        file.delete();
                    }
                }
            }


        } catch (Throwable t) {
            // Any throwable, including JSON and network errors, becomes a status code through
            // NetUtils, and its message is kept for the error report.
            ExceptionMonitor.ensureNotReachHere(t);
            statusCode = NetUtils.checkApiException(AbsApplication.getInst(), t);
            errorMsg = t.getMessage();
        }

        // Both paths report the status; only failures report details, and only success records the
        // mapping.
        if (statusCode != 0) {
            WendaMonitorHelper.reportImageUploadError(mode, statusCode, errorMsg, size, imageUrl, imageType);
            WendaMonitorHelper.reportImageUploadStatus(mode, statusCode);
        } else {
            WendaMonitorHelper.reportImageUploadStatus(mode, statusCode);
            uploadedUrls.put(imageUrl, imgUrl);
        }
        // Listeners get the web URL, which is empty on failure, together with the status code.
        manager.notifyUploadResult(imageUrl, imgUrl, statusCode);
    }


}
