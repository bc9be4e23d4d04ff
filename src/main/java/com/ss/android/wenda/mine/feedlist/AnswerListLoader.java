/*
 * Supplies the answer list. Each page is requested with WendaApi.getMyAnswerBrow using the cursor
 * parameters CursorListLoader prepares, and the answers field of the response becomes the cells
 * that are appended.
 */
package com.ss.android.wenda.mine.feedlist;

import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.mine.AnswerListResponse;
import com.ss.android.wenda.api.network.WendaApi;

import java.util.ArrayList;
import java.util.Map;

public class AnswerListLoader extends CursorListLoader<AnswerListResponse> {

    @Override
    protected Call<SimpleApiResponse<AnswerListResponse>> fetchPage(WendaApi api,
                                                                    Map<String, String> params) {
        return api.getMyAnswerBrow(params);
    }

    @Override
    protected ArrayList<FeedCell> onDataLoaded(AnswerListResponse data) {
        return data.answers;
    }

    // resets the cursor so the next request starts from the first page
    public void requestCache() {
        // total and the cells already loaded are left as they are.
        cursor = 0;
    }
}
