/*
 * Shows the share panel for a question and handles its author actions. showShareDialog fills the
 * first row with share platforms and the second with edit, report and delete features chosen from
 * the question's flags, then hands the dialog builder a listener. Share clicks get their content
 * lazily from QuestionShareContentBuilder. Feature clicks go to handleShareItemClick, which opens
 * the report dialog, a delete confirmation or the edit callback. The EDIT and THREAD_DELETE
 * constants are shared static objects whose icon and status change while the dialog is open and
 * are reset in the close listener.
 */
package com.ss.android.wenda.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bytedance.article.common.helper.DialogHelper;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.retrofit2.Callback;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.common.businessinterface.share.OnShareDialogCloseListener;
import com.ss.android.common.businessinterface.share.OnShareListener;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareDialogType;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.list.ui.AnswerListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuestionShareDialogHelper {

    public static void showShareDialog(final Activity activity, final Question question,
                                       final String jsonParams, final String eventName,
                                       final int shareSource, final String reportSource,
                                       final Callback<SimpleApiResponse> callback,
                                       final AnswerListFragment.EditRequestListener editListener) {
        if (question == null || activity == null || activity.isFinishing()){
            return;
        }
        ShareDialogBuilder.ShareTypeSupports shareTypeSupports = new ShareDialogBuilder.ShareTypeSupports();
        // 分享数据为空的不显示分享
        if (question.share_data != null && (question.status == 0 || question.status == 4)) {
            // Share targets appear only when share data exists and status is 0 or 4. Otherwise
            // line1 is left unset and only the feature row is offered.
            ShareType[] line1ShareTypes = {ShareType.Share.WX_TIMELINE, ShareType.Share.WX,
                    ShareType.Share.QQ, ShareType.Share.QZONE,
                    ShareType.Share.LINK, ShareType.Share.TEXT};
            shareTypeSupports.line1 = line1ShareTypes;
        }

        List<ShareType> shareTypes = new ArrayList<>();
        // 编辑 举报 删除
        if (question.show_edit > 0) {
            if (question.can_edit < 1) {
                ShareType.Feature.EDIT.mIconResId = R.drawable.editor_allshare;
                ShareType.Feature.EDIT.mStatus = true;
            }
            shareTypes.add(ShareType.Feature.EDIT);
        }
        // REPORT is listed only when can_report is positive and needs no second check on click.
        if (question.can_report > 0) {
            shareTypes.add(ShareType.Feature.REPORT);
        }
        // Delete follows the same rule as edit: show_delete lists it, and can_delete lets the
        // click open the confirmation.
        if (question.show_delete > 0) {
            if (question.can_delete < 1) {
                ShareType.Feature.THREAD_DELETE.mIconResId = R.drawable.delete_allshare;
                ShareType.Feature.THREAD_DELETE.mStatus = true;
            }
            shareTypes.add(ShareType.Feature.THREAD_DELETE);
        }
        shareTypeSupports.setLine2(shareTypes);

        // The builder is configured and shown in one chain. Share clicks and share results are
        // both logged as question_share, with the caller's parameters parsed separately for each,
        // and the dialog uses the ANSWER_LIST layout.
        new ShareDialogBuilder(activity,
                new OnShareListener() {
                    @Override
                    public boolean onItemClick(ShareContent shareContent,
                                               ShareType shareType, int style,
                                               Dialog dialog) {

                        return handleShareItemClick(shareType, question, activity, jsonParams,
                                reportSource, callback, editListener);
                    }

                    @Override
                    public ShareContent getShareContent(ShareType shareType) {
                        ShareContent sc = null;
                        // Only share platforms get content; feature items get null here and are
                        // handled through onItemClick.
                        if (shareType instanceof ShareType.Share) {
                            // A new builder is made per request, so the content matches the
                            // clicked platform; for example, WX_TIMELINE gets a weixin_moments
                            // link.
                            sc = new QuestionShareContentBuilder(
                                    (ShareType.Share) shareType, question)
                                    .setShareSource(shareSource).setEventName(eventName)
                                    .build();
                        }
                        return sc;
                    }
                })
                .withEventName(eventName)
                .withSource(shareSource)
                .withEventShareItemClick(
                        new ShareDialogBuilder.EventPoint("question_share", 0L, 0L,
                                StringParseUtils.parseJsonObject(jsonParams)))
                .withEventShareResult(
                        new ShareDialogBuilder.EventPoint("question_share", 0L, 0L,
                                StringParseUtils.parseJsonObject(jsonParams)))
                .withCancelText(activity.getString(R.string.favorite_btn_cancel))
                .withSupportShares(shareTypeSupports)
                .withDialogCloseListener(new OnShareDialogCloseListener() {
                    @Override
                    public boolean onDialogClosed(boolean cancelByClickButton) {
                        // Only a close through the cancel button is logged as
                        // question_cancel_more; the reset below runs on every close.
                        if (cancelByClickButton) {
                            AppLogNewUtils.onEventV3(
                                    "question_cancel_more",
                                    StringParseUtils.parseJsonObject(jsonParams));
                        }
                        // Restores the shared THREAD_DELETE and EDIT constants after the dialog
                        // closes.
                        ShareType.Feature.THREAD_DELETE.mIconResId = R.drawable.delete_allshare;
                        ShareType.Feature.THREAD_DELETE.mStatus = false;
                        ShareType.Feature.EDIT.mIconResId = R.drawable.editor_allshare;
                        ShareType.Feature.EDIT.mStatus = false;
                        return true;
                    }
                }).withShareDialogType(ShareDialogType.ANSWER_LIST).share();
    }

    /**
     * Returns true only for REPORT; delete, edit and share platforms all fall through to false.
     */
    private static boolean handleShareItemClick(ShareType shareType, Question question, Activity activity,
                                                 String jsonParams, String reportSource,
                                                 Callback<SimpleApiResponse> callback,
                                                 AnswerListFragment.EditRequestListener editListener) {
        if (shareType instanceof ShareType.Feature) {
            ShareType.Feature feature = (ShareType.Feature) shareType;
            // Reporting logs question_report whether or not the report dialog could open.
            if (feature == ShareType.Feature.REPORT) {
                showReportDialog(activity, question.qid, reportSource);
                AppLogNewUtils.onEventV3("question_report",
                        StringParseUtils.parseJsonObject(jsonParams));
                return true;
            } else if (feature == ShareType.Feature.THREAD_DELETE) {
                // can_delete is checked again here because the item is listed whenever show_delete
                // is positive. Only a positive value opens the confirmation.
                if (question != null && question.can_delete > 0) {
                    AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(activity);
                    builder.setMessage(R.string.delete_question_hint);
                    builder.setPositiveButton(R.string.confirm_delete_question,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete request runs only after confirmation, and its
                                    // result reaches the caller through callback.
                                    WendaApiCalls.deleteQuestion(question.qid, reportSource, callback);
                                }
                            });

                    builder.setNegativeButton(R.string.cancel_delete_question,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    ToastUtils.showToast(activity, R.string.no_delete_hint);
                }
                // The author-action event is sent on every delete click, whether the confirmation
                // opened or a toast was shown, and whether or not deletion follows. jsonParams is
                // used as its base, or an empty object when parsing gives null.
                JSONObject extra = StringParseUtils.parseJsonObject(jsonParams);
                if (extra == null) {
                    extra = new JSONObject();
                }
                try {
                    extra.put("question_id", question.qid);
                    extra.put("action", "delete_question");
                } catch (JSONException e) {
                    Logger.e(e.getMessage());
                }
                AppLogNewUtils.onEventV3("question_author_act", extra);
            } else if (feature == ShareType.Feature.EDIT) {
                // Editing needs both permission and a listener; if either is missing the user sees
                // a toast. The event below is logged either way with action edit_question.
                if (question != null && question.can_edit > 0 && editListener != null) {
                    editListener.onEditRequested();
                } else {
                    ToastUtils.showToast(activity, R.string.no_edit_hint2);
                }
                JSONObject extra = StringParseUtils.parseJsonObject(jsonParams);
                if (extra == null) {
                    extra = new JSONObject();
                }
                try {
                    extra.put("question_id", question.qid);
                    extra.put("action", "edit_question");
                } catch (JSONException e) {
                    Logger.e(e.getMessage());
                }
                AppLogNewUtils.onEventV3("question_author_act", extra);
            }
        }
        return false;
    }

    private static void showReportDialog(Activity activity, String qid, String enterFrom) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An empty question id shows nothing, since the report model needs the id parsed to a long
        // as its group id.
        if (!TextUtils.isEmpty(qid)) {
            DialogHelper dialogHelper = new DialogHelper(activity);
            ReportModel reportModel = new ReportModel();
            reportModel.setReportType(6);
            reportModel.setGroupId(StringParseUtils.parseLong(qid));
            reportModel.setEnterFrom(enterFrom);
            dialogHelper.setShowResultToast(true);
            dialogHelper.showDialog(reportModel);
        }
    }
}
