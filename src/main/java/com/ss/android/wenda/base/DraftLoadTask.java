/*
 * Loads the saved answer draft for a question and hands it to the manager through
 * notifyDraftSaved. When fromServer is set, fetchServerDraft first posts the qid synchronously and
 * parses the reply. The local file, found from the cache dir, qid and draftTime, is then compared
 * with the server copy by modification time, and the newer one wins. The setters must be called
 * before run, which does all the work on the calling thread.
 */
package com.ss.android.wenda.base;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.services.serialization.api.JsonSerializer;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.wenda.b.RetrofitManager;
import com.ss.android.wenda.draft.AnswerDraft;
import com.ss.android.wenda.draft.AnswerDraftHelper;
import com.ss.android.wenda.draft.WDFetchAnswerDraftResponse;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.utils.WendaUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DraftLoadTask extends BaseUploadTask {
    private String qid;
    //是否从服务器上加载草稿
    private boolean fromServer;
    private long draftTime;

    DraftLoadTask(PublishManager publishManager, Map<String, String> extraParams,
                  List<String> imageUrls, ConcurrentHashMap<String, String> uploadedUrls) {
        super(publishManager, extraParams, imageUrls, uploadedUrls);
    }

    @Override
    public void run() {
        loadDraft();
    }

    @Override
    public int getPriority() {
        return 4;
    }

    private void loadDraft() {
        AnswerDraftHelper helper = new AnswerDraftHelper();
        AnswerDraft serverDraft = fetchServerDraft(qid, fromServer);
        File dir = AnswerDraftHelper.getDraftDir(helper.getCacheDir(), qid, draftTime);
        File draftFile = AnswerDraftHelper.getChildFile(dir, qid);
        // With no local directory or file, the server draft is passed on as is, which is null when
        // fromServer is false or the fetch failed.
        if (dir == null || draftFile == null) {
            //没有本地草稿文件，只使用服务器草稿
            manager.notifyDraftSaved(qid, serverDraft);
            return;
        }
        // The file time in milliseconds is divided by 1000 before comparing with modify_time, so
        // 5000 ms becomes 5; when the two times are equal the local file wins.
        long localDraftTime = draftFile.lastModified() / 1000;
        AnswerDraft draft;
        if (serverDraft == null || serverDraft.modify_time <= localDraftTime) {
            String draftStr = "";
            FileReader reader = null;
            try {
                reader = new FileReader(draftFile);
                StringBuilder builder = new StringBuilder();
                char[] buf = new char[1024];
                // Reads in chunks of 1024 characters until read stops returning characters; if an
                // IOException occurs, draftStr keeps its initial value and that is what fromJson
                // receives.
                for (int len = reader.read(buf); len > 0; len = reader.read(buf)) {
                    builder.append(buf, 0, len);
                }
                draftStr = builder.toString();
            } catch (IOException ignore) {
            } finally {
                MiscUtils.safeClose(reader);
            }
            draft = AnswerDraft.fromJson(draftStr);
        } else {
            //服务器回复草稿
            draft = serverDraft;
        }
        manager.notifyDraftSaved(qid, draft);
    }

    //和服务器同步拉取草稿
    private AnswerDraft fetchServerDraft(String qid, boolean fromServer) {
        // No network call is made unless the task was set to load from the server.
        if (!fromServer) {
            return null;
        }

        UploadApi uploadApi = RetrofitManager.createService(manager.getHost(), UploadApi.class);
        SsResponse<String> ssResponse;
        if (uploadApi == null) {
            return null;
        }
        ParamsMap paramsMap = new ParamsMap();
        paramsMap.put("qid", qid);
        Call<String> call = uploadApi.uploadFile(-1,
                manager.getFetchDraftPath(), WendaUtils.toFormData(paramsMap));
        try {
            ssResponse = call.execute();
            JsonSerializer serializer = ServiceManager.getService(JsonSerializer.class);
            if (serializer != null) {
                WDFetchAnswerDraftResponse response = serializer.fromJson(ssResponse.body(),
                        WDFetchAnswerDraftResponse.class);

                // Only err_no 0 yields the draft; in debug builds any other reply throws
                // IllegalArgumentException, which the generic catch below prints, so null is still
                // returned.
                if (response != null && response.err_no == 0) {
                    return response.answer;
                } else if (Logger.debug()) {
                    throw new IllegalArgumentException("Server fetch answer draft error");
                }
            }
        } catch (IOException e) {
            // Network errors are printed only in debug builds and the method returns null.
            if (Logger.debug()) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setFromServer(boolean fromServer) {
        this.fromServer = fromServer;
    }

    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }
}
