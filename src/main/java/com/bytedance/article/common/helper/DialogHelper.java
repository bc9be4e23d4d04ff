/*
 * Shows a report dialog through a lazily created ReportHelper and, when the dialog reports it is
 * finished, turns the selection for the model's report key into bus events, toasts and network
 * submissions. onReportFinished posts a ReportStatusEvent, reads the selection state, delta and
 * counts from the helper, then branches on the state: some states toast, and one state submits by
 * item type. The three submit methods build report types from the helper's summary and chosen
 * items, stop when nothing is selected, and enqueue an asynchronous request whose response toasts
 * when showResultToast is set. The Activity is held weakly, and every toast checks that it is
 * still present.
 */
package com.bytedance.article.common.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.google.gson.JsonObject;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.report.ReportApi;
import com.ss.android.article.base.feature.report.event.ReportFinishEvent;
import com.ss.android.article.base.feature.report.event.ReportStatusEvent;
import com.ss.android.article.base.feature.report.callback.ReportCallback;
import com.ss.android.newmedia.activity.social.ReportItem;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.feed.FilterWord;
import com.ss.android.wenda.api.network.WendaApiCalls;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DialogHelper implements ReportCallback {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ITEM_HAS {
    }

    /**
     * A weak reference, so pending request callbacks do not keep the Activity alive; each toast
     * checks get() first.
     */
    protected WeakReference<Activity> mActivityRef;
    /**
     * Created on the first showDialog while the Activity is alive and reused afterwards.
     * onReportFinished and the submit methods query it by report key.
     */
    private ReportHelper dislikeDialog;

    /**
     * Gates the success toasts, and also steers item type 0: when true, state 2 submits it; when
     * false with dialog type 2, a report_finish event is posted instead.
     */
    private boolean showResultToast = true;

    public DialogHelper(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }


    public void setShowResultToast(boolean showResultToast) {
        this.showResultToast = showResultToast;
    }

    /**
     * Returns silently when there is no helper and the Activity is gone. The listener is set again
     * on every call before the model is bound.
     */
    public void showDialog(ReportModel reportModel) {
        if (dislikeDialog == null && mActivityRef != null && mActivityRef.get() != null) {
            dislikeDialog = new ReportHelper(mActivityRef.get());
        }
        if (dislikeDialog == null) {
            return;
        }
        dislikeDialog.setReportListener(this);
        dislikeDialog.bindReportModel(reportModel);
    }

    @Override
    public void onReportFinished(ReportModel model) {
        int selectionState = 5;
        if (dislikeDialog != null) {
            // The status event carries true only when the helper returns a non-empty list of
            // selected words.
            List<FilterWord> selectedWords = dislikeDialog.takeSelectedWords(model.getReportKey(), false);
            if (selectedWords == null || selectedWords.isEmpty()) {
                BusProvider.post(new ReportStatusEvent(model.getReportKey(), false));
            } else {
                BusProvider.post(new ReportStatusEvent(model.getReportKey(), true));
            }
        } else {
            BusProvider.post(new ReportStatusEvent(model.getReportKey(), false));
        }
        // confirmStatus picks the dislike_finish labels, while invalidStatus picks the
        // report_finish labels.
        int confirmStatus = (dislikeDialog != null && dislikeDialog.hasSelection(model.getReportKey()))
                ? 1 : 0;
        int invalidStatus = (dislikeDialog != null && dislikeDialog.hasPendingSelection(model.getReportKey()))
                ? 1 : 0;
        // Without a helper, both count and selectedCount are 0.
        int count = (dislikeDialog == null) ? 0 : dislikeDialog.getSelectionDelta(model.getReportKey());
        int selectedCount = (dislikeDialog == null) ? 0 : dislikeDialog.getSelectedCount(model.getReportKey
                ());

        if (dislikeDialog == null) {
            // 5 matches no branch below, so without a helper there is no toast and no submission.
            selectionState = 5;
        } else {
            selectionState = dislikeDialog.getSelectionState(model.getReportKey());
        }

        if (selectionState == 3) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                ToastUtils.showToast(mActivityRef.get(), R.string
                        .dislike_dialog_done_with_report_tips, R.drawable.doneicon_popup_textpage);
            }
        } else if (selectionState == 1) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                ToastUtils.showToast(mActivityRef.get(), R.string.dislike_dialog_done_tips,
                        R.drawable.doneicon_popup_textpage);
            }
        } else if (selectionState == 2) {
            if (model.getItemType() == 1) {// 评论
                submitCommentReport(model);
            } else if (model.getItemType() == 4) {//举报
                submitReportJson(model);
            } else if (model.getItemType() == 2) {//举报
                submitReportJson(model);
            } else if (model.getItemType() == 0 && showResultToast) {//举报
                submitReportJson(model);
            } else if (model.getItemType() == 5 || model.getItemType() == 6) {// 问答
                submitWendaReport(model);
            } else {
                if (mActivityRef != null && mActivityRef.get() != null) {
                    ToastUtils.showToast(mActivityRef.get(), R.string.report_dialog_done_tips,
                            R.drawable.doneicon_popup_textpage);
                }
            }
        } else if (selectionState == 4) {
            if (mActivityRef != null && mActivityRef.get() != null) {
                ToastUtils.showToast(mActivityRef.get(), R.string.dislike_report_change_tips,
                        R.drawable.doneicon_popup_textpage);
            }
        }
        // Finish action 1 gives the confirm labels and 2 gives the click_shadow_click labels; any
        // other action posts nothing.
        if (model.getDialogType() == 1) {
            if (model.getFinishAction() == 1) {
                BusProvider.post(new ReportFinishEvent(model.getGroupId(), model.getItemId(), "dislike_finish",
                        confirmStatus != 0 ? "confirm_with_reason" : "confirm_invalid", count,
                        selectedCount));
            } else if (model.getFinishAction() == 2) {
                BusProvider.post(new ReportFinishEvent(model.getGroupId(), model.getItemId(), "dislike_finish",
                        confirmStatus != 0 ? "click_shadow_click_with_reason" :
                                "click_shadow_click_invalid",
                        count, selectedCount));
            }
        } else if (model.getDialogType() == 2 && model.getItemType() == 0 && !showResultToast) {
            if (model.getFinishAction() == 1) {
                BusProvider.post(new ReportFinishEvent(
                        model.getGroupId(), model.getItemId(), "report_finish",
                        invalidStatus != 0 ? "confirm_with_reason" : "confirm_invalid",
                        count, selectedCount, model.isDetailMid() ? "detail_mid" : "detail_more"));
            } else if (model.getFinishAction() == 2) {
                BusProvider.post(new ReportFinishEvent(
                        model.getGroupId(), model.getItemId(), "report_finish",
                        invalidStatus != 0 ? "click_shadow_click_with_reason" : "click_shadow_click_invalid",
                        count, selectedCount, model.isDetailMid() ? "detail_mid" : "detail_more"));
            }
        } else if (model.getItemType() == 1 && model.getDialogType() == 2 && model.getFinishAction() == 1
                && model.getSource() == 2) {
            AppLogNewUtils.onEventV3("comment_report_confirm", model.getEventParams());
        }
    }

    /**
     * Requires a positive user id. Example: summary "spam" with chosen items of types 3 and 7
     * gives report_type "0,3,7"; with no summary and no items, the method returns before any
     * request.
     */
    private void submitCommentReport(ReportModel reportModel) {
        if (reportModel == null) {
            return;
        }
        if (reportModel.getUserId() <= 0) {
            return;
        }

        ReportApi reportService = RetrofitUtils.b("http://ib.service.example",
                ReportApi.class);

        String selectionSummary = null;
        if (dislikeDialog != null) {
            selectionSummary = dislikeDialog.getSelectionSummary(reportModel.getReportKey(), true);
        }

        String strCategory = "";
        if (!TextUtils.isEmpty(selectionSummary)) {
            // A leading 0 marks that a free-text summary is present.
            strCategory = "0";
        }

        List<ReportItem> reportTypeList = null;
        if (dislikeDialog != null) {
            reportTypeList = dislikeDialog.getReportItems(reportModel.getReportKey(), true);
            if (reportTypeList != null && !reportTypeList.isEmpty()) {
                for (ReportItem info : reportTypeList) {
                    // A comma is added only once strCategory is non-empty, so the list has no
                    // leading separator.
                    if (!TextUtils.isEmpty(strCategory)) {
                        strCategory = strCategory + "," + info.type;
                    } else {
                        strCategory = strCategory + info.type;
                    }
                }
            }
        }

        if (TextUtils.isEmpty(strCategory)) {
            return;
        }

        // Optional ids are sent only when positive; source and user_id are always sent.
        Map<String, String> params = new HashMap<String, String>();
        if(reportModel.getCommentId() > 0)
        {
            params.put("comment_id", String.valueOf(reportModel.getCommentId()));
        }
        if(reportModel.getGroupId() > 0)
        {
            params.put("group_id", String.valueOf(reportModel.getGroupId()));
        }
        if (selectionSummary != null && !selectionSummary.isEmpty()) {
            params.put("report_content", selectionSummary);
        }
        if (!TextUtils.isEmpty(strCategory)) {
            params.put("report_type", strCategory);
        }
        if(reportModel.getUpdateId() > 0)
        {
            params.put("update_id", String.valueOf(reportModel.getUpdateId()));
        }
        params.put("source", String.valueOf(reportModel.getSource()));
        params.put("user_id", String.valueOf(reportModel.getUserId()));
        if (reportModel.getPostId() > 0) {
            params.put("post_id", String.valueOf(reportModel.getPostId()));
        }
        if (reportModel.getTargetType() > 0) {
            params.put("target_type", String.valueOf(reportModel.getTargetType()));
        }

        reportService.reportComment(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                // Only a response shows the done toast, and only when the Activity is still alive
                // and showResultToast is set.
                if (mActivityRef != null && mActivityRef.get() != null && showResultToast) {
                    ToastUtils.showToast(mActivityRef.get(), R.string.report_dialog_done_tips);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Requires a positive group id and builds report_type the same way as submitCommentReport, but
     * sends it in a JSON body.
     */
    private void submitReportJson(ReportModel reportModel) {
        if (reportModel == null) {
            return;
        }
        if (reportModel.getGroupId() <= 0) {
            return;
        }

        ReportApi reportService = RetrofitUtils.b("http://ib.service.example",
                ReportApi.class);

        String selectionSummary = null;
        if (dislikeDialog != null) {
            selectionSummary = dislikeDialog.getSelectionSummary(reportModel.getReportKey(), true);
        }

        String strCategory = "";
        if (!TextUtils.isEmpty(selectionSummary)) {
            strCategory = "0";
        }

        List<ReportItem> reportTypeList = null;
        if (dislikeDialog != null) {
            reportTypeList = dislikeDialog.getReportItems(reportModel.getReportKey(), true);
            if (reportTypeList != null && !reportTypeList.isEmpty()) {
                for (ReportItem info : reportTypeList) {
                    if (!TextUtils.isEmpty(strCategory)) {
                        strCategory = strCategory + "," + info.type;
                    } else {
                        strCategory = strCategory + info.type;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(strCategory)) {
            return;
        }

        // Any throwable while building or enqueueing is caught and dropped, so onReportFinished
        // continues without a toast.
        try {
            JsonObject jsonObject = new JsonObject();
            if (reportModel.getGroupId() > 0) {
                jsonObject.addProperty("group_id", reportModel.getGroupId());
            }
            if (reportModel.getItemId() > 0) {
                jsonObject.addProperty("item_id", reportModel.getItemId());
            }
            if (!TextUtils.isEmpty(reportModel.getVideoId())) {
                jsonObject.addProperty("video_id", reportModel.getVideoId());
            }
            // aggr_type and ad_id are always sent, unlike the optional ids above.
            jsonObject.addProperty("aggr_type", reportModel.getAggrType());
            jsonObject.addProperty("ad_id", reportModel.getAdId());
            if (selectionSummary != null && !selectionSummary.isEmpty()) {
                jsonObject.addProperty("report_content", selectionSummary);
            }
            if (!TextUtils.isEmpty(strCategory)) {
                jsonObject.addProperty("report_type", strCategory);
            }
            if (reportModel.getTargetType() > 0) {
                jsonObject.addProperty("target_type", reportModel.getTargetType());
            }

            Call<String> reportJson ;
            // A non-empty video id sends the body to reportVideo instead of reportItem.
            if (!TextUtils.isEmpty(reportModel.getVideoId())) {
                reportJson = reportService.reportVideo(jsonObject);
            } else {
                reportJson = reportService.reportItem(jsonObject);
            }

            reportJson.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, SsResponse<String> response) {
                    if (mActivityRef != null && mActivityRef.get() != null && showResultToast) {
                        ToastUtils.showToast(mActivityRef.get(), R.string.report_dialog_done_tips);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Throwable t) {
        }

    }

    /**
     * Public, so it can be called without going through onReportFinished. Item type 6 maps to API
     * type 1 and type 5 to type 2; any other type returns without a request.
     */
    public void submitWendaReport(ReportModel reportModel) {
        if (reportModel == null) {
            return;
        }
        if (reportModel.getGroupId() <= 0) {
            return;
        }
        int type = -1;
        if (reportModel.getItemType() == 6) {
            type = 1;
        } else if (reportModel.getItemType() == 5) {
            type = 2;
        }
        if (type == -1) {
            return;
        }

        String selectionSummary = null;
        if (dislikeDialog != null) {
            selectionSummary = dislikeDialog.getSelectionSummary(reportModel.getReportKey(), true);
        }

        // Unlike the other submit methods, the types go out as a JSON array string: a summary plus
        // an item of type 3 gives "[0,3]".
        JSONArray reportTypeList = new JSONArray();
        if (!TextUtils.isEmpty(selectionSummary)) {
            reportTypeList.put(0);
        }

        List<ReportItem> reportTypes = null;
        if (dislikeDialog != null) {
            reportTypes = dislikeDialog.getReportItems(reportModel.getReportKey(), true);

            if (reportTypes != null && !reportTypes.isEmpty()) {
                for (ReportItem info : reportTypes) {
                    reportTypeList.put(info.type);
                }
            }
        }
        // With no summary and no chosen items, no request is made.
        if (reportTypeList.length() == 0) {
            return;
        }

        WendaApiCalls.reportContent(type, String.valueOf(reportModel.getGroupId()), reportTypeList
                .toString(), selectionSummary, reportModel.getWendaExtra(), new Callback<SimpleApiResponse>() {
            @Override
            public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse>
                    response) {
                if (mActivityRef != null && mActivityRef.get() != null && showResultToast) {
                    ToastUtils.showToast(mActivityRef.get(), R.string.report_dialog_done_tips);
                }
            }

            @Override
            public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
            }
        });
    }

}
