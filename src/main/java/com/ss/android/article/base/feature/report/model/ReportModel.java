package com.ss.android.article.base.feature.report.model;

import android.text.TextUtils;

import com.ss.android.wenda.api.entity.feed.FilterWord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What is being reported and how the report dialog ended.
 * <p>
 * The report type says what the target is (for example 1 comment, 5 answer, 6 question); it picks
 * the reasons offered and the request the report is sent with.
 * The group id is the id of the reported content. The source says where the report was started.
 * The finish action is 1 when the dialog was confirmed and 2 when it was closed otherwise; the
 * dialog type is 1 for the dislike dialog and 2 for the report dialog.
 */
public class ReportModel {
    private int mReportType;
    private long mGroupId;
    private long mItemId;
    private long mCommentId;
    private long mUserId;
    private long mUpdateId;
    private long mPostId;
    private long mAdId;
    private int mAggrType;
    private int mTargetType;
    private String mVideoId;
    private int mSource;
    private int mDialogType;
    private int mFinishAction;
    private boolean mDetailMid;
    private String mWendaExtra;
    private String mEnterFrom;
    private JSONObject mEventParams;
    private List<FilterWord> mFilterWords;
    private String mDialogData;

    public int getReportType() {
        return mReportType;
    }

    public void setReportType(int reportType) {
        mReportType = reportType;
    }

    /**
     * Same as setReportType: the type of the reported item.
     */
    public void setType(int type) {
        mReportType = type;
    }

    public int getItemType() {
        return mReportType;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(long groupId) {
        mGroupId = groupId;
    }

    /**
     * The id of the reported content, kept as its group id.
     */
    public void setReportId(long reportId) {
        mGroupId = reportId;
    }

    public long getItemId() {
        return mItemId;
    }

    public long getCommentId() {
        return mCommentId;
    }

    public void setCommentId(long commentId) {
        mCommentId = commentId;
    }

    /**
     * A reply is reported as the comment it is.
     */
    public void setReplyId(long replyId) {
        mCommentId = replyId;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getUpdateId() {
        return mUpdateId;
    }

    public void setUpdateId(long updateId) {
        mUpdateId = updateId;
    }

    public long getPostId() {
        return mPostId;
    }

    public long getAdId() {
        return mAdId;
    }

    public int getAggrType() {
        return mAggrType;
    }

    public int getTargetType() {
        return mTargetType;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public int getSource() {
        return mSource;
    }

    public void setSource(int source) {
        mSource = source;
    }

    public void setReportSource(int source) {
        mSource = source;
    }

    public void setReportFrom(int source) {
        mSource = source;
    }

    public int getDialogType() {
        return mDialogType;
    }

    public void setActionType(int dialogType) {
        mDialogType = dialogType;
    }

    public int getFinishAction() {
        return mFinishAction;
    }

    public void setResultAction(int finishAction) {
        mFinishAction = finishAction;
    }

    public void setCloseType(int finishAction) {
        mFinishAction = finishAction;
    }

    public boolean isDetailMid() {
        return mDetailMid;
    }

    /**
     * The wenda api params the report is sent with.
     */
    public void setReportContent(String wendaExtra) {
        mWendaExtra = wendaExtra;
    }

    public void setEnterFrom(String enterFrom) {
        mEnterFrom = enterFrom;
    }

    /**
     * The api params, with enter_from set when one was given.
     */
    public String getWendaExtra() {
        if (TextUtils.isEmpty(mEnterFrom)) {
            return mWendaExtra;
        }
        JSONObject json;
        try {
            json = TextUtils.isEmpty(mWendaExtra) ? new JSONObject() : new JSONObject(mWendaExtra);
            json.put("enter_from", mEnterFrom);
        } catch (JSONException e) {
            return mWendaExtra;
        }
        return json.toString();
    }

    public JSONObject getEventParams() {
        return mEventParams;
    }

    public void setExtraParams(JSONObject eventParams) {
        mEventParams = eventParams;
    }

    public List<FilterWord> getFilterWords() {
        return mFilterWords;
    }

    public String getDialogData() {
        return mDialogData;
    }

    /**
     * Identifies the reported target, so that the reasons picked for it are found again.
     */
    public String getKey() {
        return mReportType + "_" + mGroupId + "_" + mItemId + "_" + mCommentId + "_" + mUserId + "_" + mUpdateId;
    }

    public String getReportKey() {
        return getKey();
    }
}
