/*
 * Writes an answer draft to a local JSON file and, when syncToServer is set, also posts the draft
 * fields to the manager's draft path. run waits on the latch only when syncing, calls
 * notifyDraftDeleted before saving and notifyDraftUpdated with the outcome afterwards. When
 * syncing, the reported outcome is the server's reply, not the local write; otherwise it is
 * whether the file was written. qid, draftTime and syncToServer come from setters that must be
 * called before run.
 */
package com.ss.android.wenda.base;

import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.wenda.b.RetrofitManager;
import com.ss.android.wenda.draft.AnswerDraft;
import com.ss.android.wenda.draft.AnswerDraftHelper;
import com.ss.android.wenda.utils.WendaUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

class DraftSaveTask extends BaseUploadTask {
    private CountDownLatch latch;
    private boolean syncToServer;
    private AnswerDraft draft;
    private long draftTime;
    private String qid;

    DraftSaveTask(PublishManager publishManager, Map<String, String> extraParams,
                  List<String> imageUrls, ConcurrentHashMap<String, String> uploadedUrls,
                  CountDownLatch latch, AnswerDraft draft) {
        super(publishManager, extraParams, imageUrls, uploadedUrls);
        this.latch = latch;
        this.draft = draft;
    }

    private boolean saveDraftLocally() {
        AnswerDraftHelper helper = new AnswerDraftHelper();
        File dir = AnswerDraftHelper.getDraftDir(helper.getCacheDir(), qid, draftTime);
        // Without a draft directory the local write is skipped and the result depends only on the
        // server sync.
        if (dir == null) {
            return syncToServer ? uploadDraft() : false;
        }

        // When the parent holds more than 10 entries, the entries are sorted newest first and the
        // last one, the oldest, is deleted, so 11 entries become 10; only one entry is removed per
        // save.
        if (dir.exists() && dir.getParentFile().listFiles().length > 10) {
            //目录数量大于10的时候，删除最早的草稿
            File[] files = dir.getParentFile().listFiles();
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object file, Object other) {
                    return compareFiles((File) file, (File) other);
                }

                public int compareFiles(File file, File other) {
                    // Returns 1 when the first file is older, which puts newer files first.
                    return file.lastModified() < other.lastModified() ? 1 : (file.lastModified() == other.lastModified() ? 0 : -1);
                }
            });
            com.bytedance.common.utility.io.a_2.b(files[files.length - 1].getAbsolutePath());
        }
        boolean saved = false;
        FileWriter writer = null;
        try {
            File draftFile = AnswerDraftHelper.getChildFile(dir, qid);
            if (draftFile == null) {
                // A missing draft file reports false unless syncing, in which case the upload
                // result is returned.
                return syncToServer ? uploadDraft() : saved;
            }
            writer = new FileWriter(draftFile);
            writer.write(AnswerDraft.toJson(draft));
            writer.flush();
            saved = true;
        } catch (IOException ignore) {
        } finally {
            MiscUtils.safeClose(writer);
        }
        // When syncing, the upload result replaces the outcome of the local write.
        return syncToServer ? uploadDraft() : saved;
    }

    private boolean uploadDraft() {
        if (isRichAnswer()) {
            putImageUris();
        } else {
            replaceContentPlaceholders();
        }

        UploadApi uploadApi = RetrofitManager.createService(manager.getHost(), UploadApi.class);
        if (uploadApi == null) {
            return false;
        }

        Call<String> call = uploadApi.uploadFile(-1,
                manager.getDraftPath(), WendaUtils.toFormData(extraParams));
        SsResponse<String> ssResponse;
        try {
            ssResponse = call.execute();

            // An absent response or empty body counts as a failed upload.
            if (ssResponse == null || StringUtils.isEmpty(ssResponse.body())) {
                return false;
            }

            JSONObject obj = new JSONObject(ssResponse.body());
            // optInt gives 0 when err_no is missing, so a reply without err_no is treated as
            // success.
            return obj.optInt("err_no") == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void replaceContentPlaceholders() {
        if (CollectionUtils.isEmpty(imageUrls)) {
            return;
        }
        String content = extraParams.get("content");
        for (String url : imageUrls) {
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(uploadedUrls.get(url))) {
                continue;
            }
            // Each local image URL in content is replaced by its uploaded address; entries without
            // an upload are left unchanged.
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
        // The uploaded addresses are stored as a JSON array string, skipping images that have
        // none.
        extraParams.put("image_uris", JsonParser.getInstance().toJson(imageUris));
    }

    private boolean isRichAnswer() {
        return StringUtils.equal(extraParams.get("answer_type"), "1");
    }

    @Override
    public void run() {
        // Only the server upload reads uploadedUrls, so a local-only save does not wait on the
        // latch; an interrupt while waiting skips the save and both notifications.
        try {
            if (syncToServer && latch != null && latch.getCount() > 0) {
                latch.await();
            }
            manager.notifyDraftDeleted(qid);
            boolean saved = saveDraftLocally();
            manager.notifyDraftUpdated(qid, saved);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getPriority() {
        return 5;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setSyncToServer(boolean syncToServer) {
        this.syncToServer = syncToServer;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }
}
