/*
 * Supplies the question list. Pages are requested with WendaApi.getQuestionBrow using the cursor
 * parameters built in CursorListLoader, and the response's questions list is the list that gets
 * appended. All paging state is inherited.
 */
package com.ss.android.wenda.mine.feedlist;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.mine.QuestionListResponse;
import com.ss.android.wenda.api.network.WendaApi;

import java.util.ArrayList;
import java.util.Map;

public class QuestionListLoader extends CursorListLoader<QuestionListResponse> {
    @Override
    protected Call<SimpleApiResponse<QuestionListResponse>> fetchPage(WendaApi api, Map<String, String> params) {
        return api.getQuestionBrow(params);
    }

    @Override
    protected ArrayList<FeedCell> onDataLoaded(QuestionListResponse data) {
        return data.questions;
    }
}
