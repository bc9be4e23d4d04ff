/*
 * Static helpers for the row that leads to folded answers. inflateFoldView creates the row only
 * when there is at least one answer to show. bindFoldClick makes the row visible and sets a
 * throttled click. That click opens the answer_list_more local schema for the question and logs a
 * question_fold event built from gdExtJson.
 */
package com.ss.android.wenda.list.a;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.ui.util.ViewInflater;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.R;

public class FoldAnswerUtils {


    /**
     * Returns null when parent is null or answerCount is below 1. The count is used only for this
     * check.
     */
    public static View inflateFoldView(ViewGroup parent, int answerCount) {
        if (parent == null || answerCount < 1) {
            return null;
        }


        return ViewInflater.inflate(parent, R.layout.fold_answer_layout);

    }

    public static void bindFoldClick(
            View foldView, final String qid, final String gdExtJson, final String extraJson) {
        // A null view or an empty question id leaves the view untouched and without a listener.
        if (foldView == null || TextUtils.isEmpty(qid)) {
            return;
        }

        UIUtils.setViewVisibility(foldView, View.VISIBLE);
        foldView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // enter_from in the extra JSON is replaced with "question" to form api_param,
                // which is added only when the result is non-empty. gd_ext_json is always added
                // and is also parsed to build the event parameters.
                String apiParam = JsonParamUtils.replaceEnterFrom(extraJson, "question");
                UrlBuilder builder = new UrlBuilder("sslocal://answer_list_more");
                builder.addParam("qid", qid);
                if (!TextUtils.isEmpty(apiParam)) {
                    builder.addParam("api_param", apiParam);
                }
                builder.addParam("gd_ext_json", gdExtJson);
                AdsAppActivity.startAdsAppActivity(v.getContext(), builder.build(), null);

                AppLogNewUtils.onEventV3("question_fold", StringParseUtils.parseJsonObject(gdExtJson));
            }
        });
    }

}
