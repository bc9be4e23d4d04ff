/*
 * Removes the answer draft for one question, first the local draft directory and then the server
 * copy, and then calls manager.notifyDraftError with the qid. setQid and setDraftTime must be
 * called before run, because they choose the local directory and fill the qid parameter of the
 * server request. Everything runs synchronously on the calling thread.
 */
package com.ss.android.wenda.base;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.b.RetrofitManager;
import com.ss.android.wenda.draft.AnswerDraftHelper;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.utils.WendaUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DraftDeleteTask extends BaseUploadTask {
    private String qid;
    private long draftTime;

    DraftDeleteTask(PublishManager publishManager, Map<String, String> extraParams,
                    List<String> imageUrls, ConcurrentHashMap<String, String> uploadedUrls) {
        super(publishManager, extraParams, imageUrls, uploadedUrls);
    }

    @Override
    public void run() {
        deleteDraft();
    }

    @Override
    public int getPriority() {
        return 7;
    }

    private void deleteDraft() {
        deleteLocalDraftFile(qid, draftTime);
        deleteRemoteDraft(qid);
        manager.notifyDraftError(qid);
    }

    private void deleteLocalDraftFile(String qid, long draftTime) {
        // The directory is resolved from the cache dir, the qid and the draft time; a null result
        // means there is nothing to delete locally.
        File dir = AnswerDraftHelper.getDraftDir(new AnswerDraftHelper().getCacheDir(), qid, draftTime);
        if (dir != null) {
            com.bytedance.common.utility.io.a_2.b(dir.getPath());
        }
    }

    private void deleteRemoteDraft(String qid) {
        UploadApi uploadApi = RetrofitManager.createService(manager.getHost(), UploadApi.class);
        if (uploadApi == null) {
            return;
        }
        ParamsMap paramsMap = new ParamsMap();
        paramsMap.put("qid", qid);
        // The form carries only the qid; the response is ignored and failures are only printed, so
        // the manager is notified whether or not the server delete worked.
        Call<String> call = uploadApi.uploadFile(-1, manager.getDeleteDraftPath(), WendaUtils.toFormData(paramsMap));
        try {
            call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }
}
